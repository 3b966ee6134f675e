// Stand-in for the YouTube player view fork (com.pierfrancescosoffritti.youtubeplayer, not served):
// told when the loaded video has played to its end.
package com.pierfrancescosoffritti.youtubeplayer;

public interface PlayerStateListener {

    void onPlayerStopped();
}
