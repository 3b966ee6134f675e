// Stand-in for the ExoPlayer 2.4 API (com.google.android.exoplayer2; the served 2.19 has another API):
// makes the stand-in player.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        // Both arguments are ignored, unlike ExoPlayer, which selects tracks through the selector.
        return new SimpleExoPlayer();
    }
}
