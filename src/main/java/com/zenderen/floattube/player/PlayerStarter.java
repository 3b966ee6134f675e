/*
 * Starts overlay playback of a video list, or asks for the overlay permission first, and posts the
 * bus events that announce a new start or a size change. On Android M and later without
 * draw-over-apps permission, startPlayer only sends a local ACTION_REQUEST_OVERLAY_PERMISSION
 * broadcast and starts nothing.
 */
package com.zenderen.floattube.player;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.entity.PlayingVideoList;
import com.zenderen.floattube.event.PlayerResetEvent;
import com.zenderen.floattube.event.WindowSizeChangedEvent;

import org.greenrobot.eventbus.EventBus;

public class PlayerStarter {

    public static void startPlayer(Context context, PlayingVideoList list) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_REQUEST_OVERLAY_PERMISSION"));
        } else {
            // PlayerResetEvent is posted before startService is called.
            notifyServiceStarting();
            Intent intent;
            // Lollipop and later play through YouTubeViewService, and older versions use
            // ExoStreamViewService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent = new Intent(context, YouTubeViewService.class);
            } else {
                intent = new Intent(context, ExoStreamViewService.class);
            }
            // This extra key and action are the strings YouTubeViewService.onStartCommand reads.
            intent.putExtra("KEY_PLAYING_VIDEO_LIST", list);
            intent.setAction("ACTION_PLAY_VIDEO_LIST");
            context.startService(intent);

            // Only a MainActivity caller gets showAdIfNeeded; other contexts just start the
            // service.
            if (context instanceof MainActivity) {
                ((MainActivity)context).showAdIfNeeded();
            }
        }
    }

    public static void notifyWindowSizeChanged() {
        EventBus.getDefault().post(new WindowSizeChangedEvent());
    }

    public static void notifyServiceStarting() {
        EventBus.getDefault().post(new PlayerResetEvent());
    }
}
