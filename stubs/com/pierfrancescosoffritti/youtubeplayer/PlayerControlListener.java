// Stand-in for the YouTube player view fork (com.pierfrancescosoffritti.youtubeplayer, not served):
// called by the player's own next / back / fast forward / fast backward buttons.
package com.pierfrancescosoffritti.youtubeplayer;

public interface PlayerControlListener {

    void onNextVideo();

    void onBackVideo();

    void onFastForward();

    void onFastBackward();
}
