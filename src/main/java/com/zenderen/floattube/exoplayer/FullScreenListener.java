/*
 * Callback pair that MyExoPlayerView fires when its full-screen state changes.
 */
package com.zenderen.floattube.exoplayer;

/** Told when MyExoPlayerView enters or leaves full screen. */
public interface FullScreenListener {

    void onEnterFullScreen();

    void onExitFullScreen();
}
