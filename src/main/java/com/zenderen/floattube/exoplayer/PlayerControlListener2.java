/*
 * Receives the previous and next taps from MyExoPlayerView.
 */
package com.zenderen.floattube.exoplayer;

/** Called by MyExoPlayerView's previous / next controls. */
public interface PlayerControlListener2 {

    void onNext();

    void onPrevious();
}
