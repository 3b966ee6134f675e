/*
 * Runs a YouTube download through a chain of callbacks. The first download overload builds a
 * DownloadItem from a VideoItem, and the second resets it to waiting. StreamExtractor then lists
 * the streams, findBestStream picks one, and FileDownloader fetches it into the download folder.
 * Every step ends in updateStatus, which saves or deletes the row and broadcasts it. All callbacks
 * share the same DownloadItem object, so a deletion that sets status 6 is visible to every pending
 * callback, and each one returns early on it.
 */
package com.zenderen.floattube.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.common.lib.utils.PermissionUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.zenderen.floattube.db.DatabaseHelper;
import com.zenderen.floattube.entity.DownloadItem;
import com.zenderen.floattube.entity.DownloadVideoDao;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.utils.FileUtils;

import java.io.File;

import media.extract.youtube.StreamExtractor;
import media.extract.youtube.StreamFile;
import media.extract.youtube.VideoMeta;

/**
 * Downloads YouTube videos into the download folder. Each download is a DownloadItem row; every
 * change of it is saved and broadcast as ACTION_UPDATE_DOWNLOAD_STATUS with KEY_DOWNLOAD_VIDEO.
 * Status: 1 waiting, 2 in progress, 3 done, 4 download failed, 5 no stream found, 6 deleted.
 */
public class DownloadHelper {

    /**
     * Without storage permission only asks for it. Otherwise adds the video to the downloads and
     * starts its download.
     */
    public static void download(Context context, VideoItem video) {
        // Nothing is queued in this case. The caller has to start the download again after the
        // permission is granted.
        if (!PermissionUtils.hasPermissions(context, PermissionUtils.STORAGE_PERMISSIONS)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_REQUEST_STORAGE_PERMISSION"));
            return;
        }

        // Same field pairing as the video rows: channel = uploadDate, duration text = channelUrl.
        DownloadItem item = new DownloadItem();
        item.setId(video.getId());
        item.setTitle(video.getTitle());
        item.setUploader(video.getUploadDate());
        item.setThumbnailUrl(video.getThumbnailUrl());
        item.setDurationText(video.getChannelUrl());
        item.setUploadDate(video.getUploadDate());
        item.setChannelUrl(video.getChannelUrl());
        item.setViewCount(video.getViewCount());
        // The current time in milliseconds serves as the sort key, so newer downloads get larger
        // keys.
        item.setSortKey(System.currentTimeMillis());
        // Example: the title "Song: Live?" with id "abc" becomes the file name "Song_ Live_.mp4".
        item.setFileName(toFileName(video.getTitle(), video.getId()) + ".mp4");
        download(context, item);
    }

    /**
     * Starts (again) the download of a row: back to waiting, then stream extraction and download.
     * A row deleted meanwhile (status 6) is left alone, so a late callback does not bring it back.
     */
    public static void download(Context context, final DownloadItem item) {
        // The callbacks outlive the caller, so they keep the application context instead of a
        // possibly short-lived one.
        final Context appContext = context.getApplicationContext();
        // Clearing progress and path before status 1 means a restarted download is not broadcast
        // with the old values.
        item.setProgress(0);
        item.setFilePath(null);
        updateStatus(appContext, item, 1);

        new StreamExtractor(appContext) {
            @Override
            public void onExtractionComplete(SparseArray<StreamFile> files, VideoMeta meta) {
                // Extraction can finish after the user deleted the row. Returning here keeps
                // updateStatus from inserting it again.
                if (item.getStatus() == 6) return;
                StreamFile stream = findBestStream(files);
                if (stream == null) {
                    updateStatus(appContext, item, 5);
                } else {
                    startDownload(appContext, item, stream.getUrl());
                }
            }
        }.extract("https://www.youtube.com/watch?v=" + item.getId(), false, false);
    }

    /**
     * Sets the status, saves the row (status 6 deletes it) and broadcasts the change.
     */
    public static void updateStatus(Context context, DownloadItem item, int status) {
        // The status is set before saving, so the stored row and the broadcast item always agree.
        item.setStatus(status);
        DownloadVideoDao dao = DatabaseHelper.getInstance(context).getSession().getDownloadVideoDao();
        if (status == 6) {
            // Deleting the row still broadcasts below, so listeners learn about the removal
            // through the same action.
            dao.delete(item);
        } else {
            dao.insertOrReplace(item);
        }
        Intent intent = new Intent("ACTION_UPDATE_DOWNLOAD_STATUS");
        intent.putExtra("KEY_DOWNLOAD_VIDEO", item);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The mp4 stream with a picture of the best quality (the first of equals), or null.
     */
    private static StreamFile findBestStream(SparseArray<StreamFile> files) {
        StreamFile best = null;
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                StreamFile file = files.valueAt(i);
                // Only a strictly higher quality replaces the current best, so ties keep the first
                // match. Example: qualities 360, 720, 720 keep the first 720 stream.
                if ("mp4".equals(file.getFormat().getExtension()) && file.getFormat().getHeight() > 0
                        && (best == null || file.getFormat().getQuality() > best.getFormat().getQuality())) {
                    best = file;
                }
            }
        }
        return best;
    }

    private static void startDownload(final Context context, final DownloadItem item, String url) {
        String folder = FileUtils.getDownloadFolder();
        // The result is ignored. mkdirs returns false when the folder already exists, and setPath
        // uses it either way.
        new File(folder).mkdirs();

        // Callbacks come on the main thread.
        int taskId = FileDownloader.getImpl().create(url)
                .setPath(folder + File.separator + item.getFileName())
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        if (item.getStatus() == 6) return;
                        // The 100L forces long arithmetic, because soFarBytes * 100 would overflow
                        // int past about 21 MB. Example: 50 of 200 bytes gives 25. An unknown
                        // total (0 or less) shows 0.
                        item.setProgress(totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0);
                        updateStatus(context, item, 2);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        if (item.getStatus() == 6) return;
                        item.setProgress(100);
                        // The stored path comes from the task itself, so it is where the file
                        // actually ended up.
                        item.setFilePath(task.getTargetFilePath());
                        updateStatus(context, item, 3);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        if (item.getStatus() == 6) return;
                        updateStatus(context, item, 4);
                    }
                }).start();
        // The task id is saved after start() and without a broadcast. Listeners see it only with
        // the next status change.
        item.setTaskId(taskId);
        DatabaseHelper.getInstance(context).getSession().getDownloadVideoDao().insertOrReplace(item);
    }

    /**
     * The title without the characters file systems refuse, short enough for a file name; the
     * video id when nothing is left.
     */
    private static String toFileName(String title, String id) {
        // Replaces \ / : * ? " < > | and control characters with underscores, then trims
        // surrounding spaces.
        String name = title == null ? "" : title.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        if (name.length() > 60) {
            // The name is trimmed again after the cut, so a space at position 60 does not end up
            // at the end of the file name.
            name = name.substring(0, 60).trim();
        }
        // A title that is null, empty or all spaces falls back to the id.
        return TextUtils.isEmpty(name) ? id : name;
    }
}
