/*
 * Starts local playback of a PlayingVideoList in ExoPlayerViewService, but only after making sure
 * overlays may be drawn. Otherwise it only broadcasts a permission request and starts nothing.
 */
package com.zenderen.floattube.exoplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.zenderen.floattube.entity.PlayingVideoList;
import com.zenderen.floattube.event.StopServiceEvent;

import org.greenrobot.eventbus.EventBus;

public class ExoPlayerStarter {

    /**
     * The caller has to call again after the permission is granted; nothing here retries.
     */
    public static void startPlayer(Context context, PlayingVideoList list) {
        // From API 23 the overlay window needs the draw-over-apps permission. Without it, a
        // broadcast asks the UI to request it and no service is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            // LocalBroadcastManager delivers only to receivers registered in this app's process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_REQUEST_OVERLAY_PERMISSION"));
        } else {
            // A running YouTube (or stream) player stops before the local player starts.
            EventBus.getDefault().post(new StopServiceEvent());
            Intent intent = new Intent(context, ExoPlayerViewService.class);
            intent.putExtra("KEY_PLAYING_VIDEO_LIST", list);
            intent.setAction("ACTION_PLAY_VIDEO_LIST");
            // If the service is already running, Android delivers this intent to the running
            // instance instead of creating a new one.
            context.startService(intent);
        }
    }
}
