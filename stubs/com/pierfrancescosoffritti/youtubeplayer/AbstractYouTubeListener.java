// Stand-in for the YouTube player view fork (com.pierfrancescosoffritti.youtubeplayer, not served):
// the listener given to YouTubePlayerView.initialize.
package com.pierfrancescosoffritti.youtubeplayer;

/**
 * Only onReady is here, while the library's listener also hears state, error, time and duration
 * events.
 */
public abstract class AbstractYouTubeListener {

    /** Called on the main looper once the player can load videos. */
    public void onReady() {
    }
}
