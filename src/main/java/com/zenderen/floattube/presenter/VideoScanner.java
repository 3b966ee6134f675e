/*
 * Queries MediaStore's external files table for video entries, newest first, and groups them by
 * parent directory. Each row becomes a VideoItem with a formatted duration, placed in a
 * VideoFolder for its directory. Folders that compare equal through indexOf are merged, so the
 * list holds one entry per folder in order of first appearance. The cursor is closed on both the
 * normal and the error path, and an exception returns the folders built so far.
 */
package com.zenderen.floattube.presenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.zenderen.floattube.entity.VideoFolder;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.utils.FileUtils;

import org.apache.commons.io.FilenameUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoScanner {
    private Context context;

    public VideoScanner(Context c) {
        context = c;
    }

    /**
     * Method to fetch all video in device and save to object. At the end, return a list of all VideFolder
     * @return - A list of VideoFolder contain all videos in device
     */
    public List<VideoFolder> scanVideos() {
        List<VideoFolder> list = new ArrayList<VideoFolder>();

        Uri uri;
        // Restricts rows to the video media type.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        // Sorts by the date_added column in descending order.
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";

        Cursor cursor;
        uri = MediaStore.Files.getContentUri("external");
        cursor = context.getContentResolver().query(uri, null, selection, null, sortOrder);

        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // getColumnIndex returns -1 for an absent column; the same indexes are looked
                    // up again on each row.
                    final int colIndex_id = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                    final int colIndex_resolution = cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);
                    final int colIndex_title = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                    final int colIndex_data = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                    final int colIndex_display_name = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
                    final int colIndex_duration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);

                    // Get filepath
                    String path = cursor.getString(colIndex_data);

                    // Rows without a file path are skipped.
                    if (!TextUtils.isEmpty(path)) {
                        // Create new VideoFolder
                        String folderName = FilenameUtils.getFullPathNoEndSeparator(path);
                        // A one-video folder is built for every row and merged below if an equal
                        // folder is already listed.
                        VideoFolder videoFolder = new VideoFolder(folderName, path);

                        // Get other information from cursor
                        String duration = FileUtils.formatDuration(cursor.getInt(colIndex_duration));

                        // Create new VideoItem
                        VideoItem item = new VideoItem(cursor.getString(colIndex_id),
                                cursor.getString(colIndex_resolution), cursor.getString(colIndex_title),
                                path, cursor.getString(colIndex_display_name), duration);

                        // Add video to found VideoFolder
                        videoFolder.getVideos().add(item);

                        // Add video into list
                        int index = list.indexOf(videoFolder);
                        // When two videos share a directory, the second row's folder matches the
                        // first, so its one video is appended and no new folder is added.
                        if (index != -1) {
                            list.get(index).getVideos().addAll(videoFolder.getVideos());
                        } else {
                            list.add(videoFolder);
                        }
                    }
                }
            }
            closeCursor(cursor);
        } catch (Exception e) {
            closeCursor(cursor);
            e.printStackTrace();
        }

        // Empty when the query returned no cursor or no video rows.
        return list;
    }

    /**
     * A close failure is logged, not thrown, so it never hides the scan result.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                Log.e("tmessages", e.toString());
            }
        }
    }
}
