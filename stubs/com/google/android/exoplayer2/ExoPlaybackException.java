// Stand-in for the ExoPlayer 2.4 API (com.google.android.exoplayer2; the served 2.19 has another API):
// the error reported to EventListener.onPlayerError.
package com.google.android.exoplayer2;

/**
 * Only a cause here; ExoPlayer's exception also records whether the error came from the source or
 * a renderer, or was unexpected.
 */
public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
