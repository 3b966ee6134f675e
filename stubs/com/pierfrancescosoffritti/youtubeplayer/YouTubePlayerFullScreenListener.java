// Stand-in for the YouTube player view fork (com.pierfrancescosoffritti.youtubeplayer, not served):
// told when the player enters or leaves full screen.
package com.pierfrancescosoffritti.youtubeplayer;

public interface YouTubePlayerFullScreenListener {

    void onYouTubePlayerEnterFullScreen();

    void onYouTubePlayerExitFullScreen();
}
