/*
 * Saves a played video to the VideoItem table and then asks, by local broadcast, for the history
 * list to reload. The saved row is a fresh VideoItem, not the caller's object.
 */
package com.zenderen.floattube.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenderen.floattube.db.DatabaseHelper;
import com.zenderen.floattube.entity.VideoItem;

/**
 * Records played videos in the history table.
 */
public class PlaybackHistory {

    /**
     * Stores a copy of the video with the watch time in viewCount, the field the history is sorted
     * by (one row per video id), then asks the history tab to reload. The copy leaves the caller's
     * item as it is.
     */
    public static void add(Context context, VideoItem item) {
        // Only the last argument differs from the source item: the current time in milliseconds
        // instead of its viewCount.
        VideoItem row = new VideoItem(item.getId(), item.getTitle(), item.getUploader(), item.getThumbnailUrl(),
                item.getDescription(), item.getUploadDate(), item.getChannelUrl(), item.getCategory(),
                item.getDuration(), item.getPosition(), item.getTimestamp(), System.currentTimeMillis());
        // An existing row with the same id is replaced completely, so a replay also overwrites the
        // title, position and other fields with the current values.
        DatabaseHelper.getInstance(context).getSession().getVideoItemDao().insertOrReplace(row);
        // The broadcast is local and carries no data. Receivers reload the whole table.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_RELOAD_HISTORY"));
    }
}
