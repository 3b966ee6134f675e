/*
 * Carries one download's video details and download state. It serves both as the row that
 * DownloadVideoDao reads and writes and as a Serializable object that can be passed around whole.
 * The fourteen-argument constructor takes the fields in column order, which is how
 * DownloadVideoDao.readEntity builds an item from a cursor row. The getters and setters are what
 * its bindValues methods and the in-place readEntity use.
 */
package com.zenderen.floattube.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;

import java.io.Serializable;

/**
 * One download, kept in the DOWNLOAD_ITEM table (DownloadVideoDao). The id is the video id.
 * Status: 1 waiting, 2 in progress (progress in percent), 3 done (filePath set), 4 download failed,
 * 5 no stream found, 6 deleted.
 */
@Entity
public class DownloadItem implements Serializable {
    /**
     * Fixed version number for Java serialization; changing it makes items serialized earlier
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key column ID; a null id means the DAO's hasKey treats the item as unkeyed.
     */
    @Id
    private String id;
    private String title;
    private String uploader;
    private String thumbnailUrl;
    private String uploadDate;
    private String channelUrl;
    /**
     * Stored as a NOT NULL column like the other primitives, so an unset count is saved as 0.
     */
    private long viewCount;
    private String durationText;
    private int status;
    /**
     * Saved with every write, so it keeps its last value after the status moves on.
     */
    private int progress;
    private String fileName;
    private String filePath;
    private int taskId;
    /**
     * Ordering value for the download list, which is read with the largest value first.
     */
    private long sortKey;

    @Keep
    public DownloadItem(String id, String title, String uploader, String thumbnailUrl, String uploadDate,
                        String channelUrl, long viewCount, String durationText, int status, int progress,
                        String fileName, String filePath, int taskId, long sortKey) {
        this.id = id;
        this.title = title;
        this.uploader = uploader;
        this.thumbnailUrl = thumbnailUrl;
        this.uploadDate = uploadDate;
        this.channelUrl = channelUrl;
        this.viewCount = viewCount;
        this.durationText = durationText;
        this.status = status;
        this.progress = progress;
        this.fileName = fileName;
        this.filePath = filePath;
        this.taskId = taskId;
        this.sortKey = sortKey;
    }

    /**
     * For items filled by setters afterwards; the id stays null until setId is called.
     */
    @Keep
    public DownloadItem() {
    }

    /**
     * A downloaded video plays from its file.
     */
    public String getPlaybackUrl() {
        // Null until a download finishes and filePath is set.
        return filePath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUploader() {
        return uploader;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public void setChannelUrl(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public long getSortKey() {
        return sortKey;
    }

    public void setSortKey(long sortKey) {
        this.sortKey = sortKey;
    }
}
