/*
 * Holds the metadata and stream addresses of one video as a mutable, serializable value object.
 * The four constructors fill different subsets of fields. The long one sets descriptive data and
 * numeric counters but no stream addresses. The six-argument one and the DownloadItem one set
 * playbackUrl among others. The empty one leaves every field null or zero. Every field except
 * playbackUrl, audioUrl and videoUrl also has a setter, so those three are fixed once the object
 * is built.
 */
package com.zenderen.floattube.entity;

import java.io.Serializable;

public class VideoItem implements Serializable {
    private String id;
    private String title;
    private String uploader;
    private String thumbnailUrl;
    private String uploadDate;
    private String description;
    private String channelUrl;
    private String category;
    private String playbackUrl;
    private String audioUrl;
    private String videoUrl;
    private long viewCount;
    private long duration;
    private long position;
    private long timestamp;

    /**
     * Construct a {@link VideoItem}.
     *
     * @param uid          the identifier of this item
     * @param title        the title of the video
     * @param uploader     the channel that uploaded this video
     * @param thumbnailUrl the URL of the video's thumbnail
     * @param description  the video description
     * @param uploadDate   when the video was uploaded
     * @param channelUrl   the URL of the channel that uploaded the video
     * @param duration     the length of the video
     * @param viewCount    the number of times this video was viewed
     */
    public VideoItem(String uid, String title, String uploader, String thumbnailUrl, String description, String uploadDate,
                     String channelUrl, String category, long duration, long position, long timestamp, long viewCount) {
        // Besides the documented values, category, position and timestamp are stored as given.
        // playbackUrl, audioUrl and videoUrl stay null, and no setter can fill playbackUrl later.
        // An item built here is therefore skipped by a player that refuses items with an empty
        // playback URL.
        this.id = uid;
        this.title = title;
        this.uploader = uploader;
        this.thumbnailUrl = thumbnailUrl;
        this.description = description;
        this.uploadDate = uploadDate;
        this.channelUrl = channelUrl;
        this.category = category;
        this.duration = duration;
        this.position = position;
        this.timestamp = timestamp;
        this.viewCount = viewCount;
    }

    /**
     * All references stay null and all longs stay zero until the setters fill them.
     */
    public VideoItem() {

    }

    /**
     * Copies the arguments into id, audioUrl, title, thumbnailUrl, playbackUrl, videoUrl and
     * channelUrl in that order. The single filePath value goes into both thumbnailUrl and
     * playbackUrl. Uploader, description, upload date, category and every numeric field keep their
     * defaults.
     */
    public VideoItem(String id, String resolution, String title,
                     String filePath, String displayName, String durationText) {
        this.id = id;
        this.audioUrl = resolution;
        this.title = title;
        this.thumbnailUrl = filePath;
        this.playbackUrl = filePath;
        this.videoUrl = displayName;
        this.channelUrl = durationText;
    }

    /**
     * Copies seven values from the download entry, including playbackUrl. Uploader, description,
     * category, duration, position and timestamp keep their defaults of null or zero.
     */
    public VideoItem(DownloadItem item) {
        this.id = item.getId();
        this.title = item.getTitle();
        this.thumbnailUrl = item.getThumbnailUrl();
        this.uploadDate = item.getUploadDate();
        this.channelUrl = item.getChannelUrl();
        this.viewCount = item.getViewCount();
        this.playbackUrl = item.getPlaybackUrl();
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }


    /**
     * Only the six-argument and DownloadItem constructors give this a value; the other two
     * constructors leave it null.
     */
    public String getPlaybackUrl() {
        return playbackUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
