// Stand-in for the ExoPlayer 2.4 API (com.google.android.exoplayer2; the served 2.19 has another API):
// only its Factory is used; the stand-in plays the one track of a source.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {

        /**
         * The meter is ignored, while ExoPlayer's factory uses it to pick bitrates.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
