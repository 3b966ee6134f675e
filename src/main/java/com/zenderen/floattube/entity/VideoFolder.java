/*
 * Groups device videos under one folder path. Callers fill the list from getVideos and remove
 * entries from it directly. The thumbnail comes from the first listed video, or from the path
 * given at construction while the list is empty. Equality and hashing use only the path, so a
 * lookup with a new folder for the same path finds the existing one.
 */
package com.zenderen.floattube.entity;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder holding device videos. Two folders are equal when their paths are, so VideoScanner
 * can find the folder a video belongs to with indexOf.
 */
public class VideoFolder {
    private String path;
    private String firstVideoPath;
    /**
     * This is the live list: getVideos returns it uncopied, and callers add and remove videos
     * through it.
     */
    private List<VideoItem> videos = new ArrayList<>();

    public VideoFolder(String folderPath, String firstVideoPath) {
        this.path = folderPath;
        this.firstVideoPath = firstVideoPath;
    }

    public String getPath() {
        return path;
    }

    /**
     * The last segment of the folder path, e.g. "Camera" for /sdcard/DCIM/Camera.
     */
    public String getName() {
        return new File(path).getName();
    }

    public List<VideoItem> getVideos() {
        return videos;
    }

    /**
     * The file path of the first video (a local video's playback url), which Glide loads as a
     * video frame.
     */
    public String getThumbnailUrl() {
        // Until any video is added, the path passed to the constructor stands in for the
        // thumbnail. Afterwards the first video in the list wins, even if it differs from that
        // path.
        return videos.isEmpty() ? firstVideoPath : videos.get(0).getPlaybackUrl();
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null paths as equal. hashCode returns 0 for null, which
        // keeps the two methods consistent.
        return o instanceof VideoFolder && TextUtils.equals(path, ((VideoFolder) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
