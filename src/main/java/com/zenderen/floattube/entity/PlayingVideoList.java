/*
 * Holds a playback queue: a fixed list of videos and a cursor into it. The cursor moves one step
 * at a time through getNextVideo and getPreviousVideo, and setCurrentPosition can jump it
 * anywhere. The current video is always read from the cursor's position. The list is never changed
 * after construction, so only the cursor changes.
 */
package com.zenderen.floattube.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The list a player plays and the index of the current video. Sent to the player services as an
 * intent extra, so the list is copied into an ArrayList (the caller's may be a sub list).
 */
public class PlayingVideoList implements Serializable {
    private List<VideoItem> videoList;
    private int currentPosition;

    public PlayingVideoList(List<VideoItem> videoList, int position) {
        this.videoList = new ArrayList<>(videoList);
        // The position is stored unchecked. A value outside 0..size-1 only fails later, in
        // getCurrentVideo.
        this.currentPosition = position;
    }

    public VideoItem getCurrentVideo() {
        // Throws IndexOutOfBoundsException if the position is outside the list. This happens with
        // an empty list or a bad position given to the constructor or setCurrentPosition.
        return videoList.get(currentPosition);
    }

    /**
     * Moves to the next video and returns it; returns null at the end, the position unchanged.
     */
    public VideoItem getNextVideo() {
        // Example with 3 videos at position 2: 2 + 1 >= 3, so the call returns null and the
        // position stays at the last video.
        if (currentPosition + 1 >= videoList.size()) {
            return null;
        }
        currentPosition++;
        return videoList.get(currentPosition);
    }

    /**
     * Moves to the previous video and returns it; returns null at the start, the position unchanged.
     */
    public VideoItem getPreviousVideo() {
        if (currentPosition <= 0) {
            return null;
        }
        currentPosition--;
        return videoList.get(currentPosition);
    }

    public List<VideoItem> getVideoList() {
        return videoList;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        // Like the constructor, this does no range check. The next getCurrentVideo is where a bad
        // value shows up.
        this.currentPosition = currentPosition;
    }
}
