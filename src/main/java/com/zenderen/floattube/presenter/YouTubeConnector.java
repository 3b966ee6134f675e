/*
 * Wraps the YouTube Data API client for query search, related search, a fixed playlist and detail
 * lookups, each sending ApiKeyManager's current key. One pageToken is shared by the paged methods:
 * each call sends the current token and stores the next, so repeated calls walk through pages
 * until resetPageToken. Failed calls return null. Failures in the playlist and detail calls also
 * make ApiKeyManager fetch a new key.
 */
package com.zenderen.floattube.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.common.lib.utils.Logger;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.utils.FormatUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class YouTubeConnector {

    /**
     * Built once in the constructor and reused for every request.
     */
    private YouTube youtube;
    /**
     * Null means the first page; shared by every paged method, so mixing them on one instance
     * mixes their pages.
     */
    private String pageToken = null;

    public YouTubeConnector() {
        // The root URL comes from the playtube.api.root system property when set; the request
        // initializer adds nothing to requests.
        youtube = new YouTube.Builder(
                new NetHttpTransport(),
                new JacksonFactory(),
                new HttpRequestInitializer() {
                    public void initialize(HttpRequest hr) throws IOException {
                    }
                }).setRootUrl(System.getProperty("playtube.api.root", YouTube.DEFAULT_ROOT_URL))
                .setApplicationName("Video Player").build();
    }
    /**
     * Returns up to 20 video ids per page, or null on IOException.
     */
    public List<String> searchVideos(String query) {
        List<String> videoIds = null;
        try {
            YouTube.Search.List search = youtube.search().list("id");
            search.setKey(ApiKeyManager.getInstance().getApiKey());

            search.setType("video");
            // The field mask limits the response to video ids and the next page token.
            search.setFields("items(id/videoId),nextPageToken");
            search.setQ(query);
            search.setMaxResults(20L);
            // An empty token is not sent, so the first page is returned.
            if (!TextUtils.isEmpty(pageToken)) {
                search.setPageToken(pageToken);
            }
            // Call the API.
            SearchListResponse searchResponse = search.execute();
            List<SearchResult> searchResultList = searchResponse.getItems();
            // On the last page nextPageToken is null, so the following call starts from the first
            // page again.
            pageToken = searchResponse.getNextPageToken();

            videoIds = new ArrayList<String>();
            for (SearchResult result : searchResultList) {
                videoIds.add(result.getId().getVideoId());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return videoIds;
    }

    /**
     * Like searchVideos but asks for videos related to the given id, 10 per page, with no field
     * mask and the current token always passed.
     */
    public List<String> searchRelated(final String relatedVideoId) {
        List<String> videoIds = null;
        try {
            YouTube.Search.List search = youtube.search().list("id");
            search.setKey(ApiKeyManager.getInstance().getApiKey());
            search.setType("video");
            search.setRelatedToVideoId(relatedVideoId);
            search.setMaxResults(10L);
            search.setPageToken(pageToken);
            // Call the API.
            SearchListResponse searchResponse = search.execute();
            List<SearchResult> searchResultList = searchResponse.getItems();
            pageToken = searchResponse.getNextPageToken();

            videoIds = new ArrayList<String>();
            for (SearchResult result: searchResultList) {
                videoIds.add(result.getId().getVideoId());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return  videoIds;
    }

    /**
     * Asks for 20 items of a fixed playlist, then their details in a second request. Any exception
     * here asks ApiKeyManager for a new key and returns null.
     */
    public List<VideoItem> fetchPlaylistVideos() {
        List<VideoItem> result = null;
        try {
            YouTube.PlaylistItems.List playListItemRequest = youtube.playlistItems().list("snippet, contentDetails");
            playListItemRequest.setKey(ApiKeyManager.getInstance().getApiKey());
            playListItemRequest.setPlaylistId("PL55713C70BA91BD6E");
            playListItemRequest.setMaxResults(20L);
            playListItemRequest.setPageToken(pageToken);

            PlaylistItemListResponse playListItemListResponse = playListItemRequest.execute();
            pageToken = playListItemListResponse.getNextPageToken();

            List<PlaylistItem> items = playListItemListResponse.getItems();
            List<String> videoIds = new ArrayList<>();
            for (PlaylistItem item : items) {
                videoIds.add(item.getContentDetails().getVideoId());
            }
            // Detail failures are handled inside fetchVideoDetails, which may itself return null.
            result = fetchVideoDetails(videoIds);
        } catch (Exception e) {
            Log.e("Connector", "Change Key");
            ApiKeyManager.getInstance().refreshKey();
            e.printStackTrace();
        }
        return result;
    }

    /**
     * One videos.list call covers every id, joined by FormatUtils.join; the result keeps the API's
     * order.
     */
    public List<VideoItem> fetchVideoDetails(List<String> ids) {
        List<VideoItem> result = null;
        try {
            YouTube.Videos.List videoRequest = youtube.videos().list("snippet,contentDetails,statistics");
            videoRequest.setKey(ApiKeyManager.getInstance().getApiKey());
            videoRequest.setId(FormatUtils.join(ids));
            VideoListResponse listResponse = videoRequest.execute();

            // get list of Video
            List<Video> videoList = listResponse.getItems();

            result = new ArrayList<>();
            for (Video video : videoList) {
                VideoItem item = new VideoItem();
                // A video that fails to map is still added, possibly half filled, so 20 returned
                // videos always give 20 items.
                try {
                    fillVideoInfo(item, video);
                    result.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Debug
                    Logger.error("Null Pointer at " + videoList.indexOf(video));
                    result.add(item);
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here; other exceptions thrown before the loop reach the
            // caller.
            e.printStackTrace();
            Log.e("Connector", "Change Key");
            ApiKeyManager.getInstance().refreshKey();
        }
        return result;
    }

    /**
     * Copies snippet, content details and statistics into the given item and returns that same
     * item. A missing part, such as a null like count, throws, which the loop in fetchVideoDetails
     * catches.
     */
    public static VideoItem fillVideoInfo(VideoItem videoItem, Video video) {
        videoItem.setId(video.getId());
        videoItem.setTitle(video.getSnippet().getTitle());
        videoItem.setUploadDate(video.getSnippet().getChannelTitle());
        videoItem.setUploader(video.getSnippet().getDescription());
        videoItem.setThumbnailUrl(video.getSnippet().getThumbnails().getMedium().getUrl());
        // Uses the maxres thumbnail URL when the video has one, otherwise the high one.
        videoItem.setDescription(video.getSnippet().getThumbnails().getMaxres() != null?
                video.getSnippet().getThumbnails().getMaxres().getUrl()
                : video.getSnippet().getThumbnails().getHigh().getUrl());
        videoItem.setChannelUrl(FormatUtils.formatDuration(video.getContentDetails().getDuration()));
        videoItem.setCategory(FormatUtils.formatDate(video.getSnippet().getPublishedAt()));
        videoItem.setDuration(video.getStatistics().getViewCount().longValue());
        videoItem.setPosition(video.getStatistics().getLikeCount().longValue());
        videoItem.setTimestamp(video.getStatistics().getDislikeCount().longValue());
        return videoItem;
    }

    /**
     * The next paged request after this starts from the first page.
     */
    public void resetPageToken() {
        pageToken = null;
    }
}
