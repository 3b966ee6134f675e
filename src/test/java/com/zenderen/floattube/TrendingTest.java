/*
 * Checks the trending list in PlayTube mode against the JSON catalog that the server serves: each
 * row's title, channel, view count, date and duration. It also covers paging in steps of 20 up to
 * the playlist's end, tap-to-play, pull-to-refresh and the empty state when the server is down.
 * playlist puts the catalog's videos in playlist order, so row i is compared with the i-th id. The
 * second test serves a 230-entry playlist by restarting the server with a rewritten catalog, and
 * checks that loading more stops at 200 rows.
 */
package com.zenderen.floattube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.entity.PlayingVideoList;
import com.zenderen.floattube.fragment.playtube.TrendingVideoFragment;
import com.zenderen.playtube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrendingTest extends AppTestBase {

    private static JsonObject catalog() throws Exception {
        // The path is relative to the working directory, the same catalog file the server reads by
        // default.
        return new JsonParser().parse(new FileReader("stubs/standin/catalog.json")).getAsJsonObject();
    }

    private static JsonArray playlistIds(JsonObject catalog) {
        // Both tests use this one playlist; the second test rewrites its videoIds.
        return catalog.getAsJsonObject("playlists").getAsJsonObject("PL55713C70BA91BD6E").getAsJsonArray("videoIds");
    }

    /** The playlist's videos from the stand-in server's catalog, in playlist order. */
    private static List<JsonObject> playlist() throws Exception {
        JsonObject catalog = catalog();
        Map<String, JsonObject> byId = new HashMap<>();
        // Indexing by id lets the playlist's id order pick the entries; an id with no matching
        // video gives a null entry.
        for (JsonElement v : catalog.getAsJsonArray("videos")) byId.put(v.getAsJsonObject().get("id").getAsString(), v.getAsJsonObject());
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : playlistIds(catalog)) list.add(byId.get(id.getAsString()));
        return list;
    }

    /** Scrolls the row into view and checks what it shows against the catalog entry. */
    private static void checkRow(RecyclerView list, int position, JsonObject video) throws Exception {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(video.get("title").getAsString(), text(row, R.id.textView));
        assertEquals(video.get("channel").getAsString(), text(row, R.id.channelName));
        // %,d groups with the default locale, e.g. 1234567 gives "1,234,567 views".
        assertEquals(String.format("%,d views", video.get("viewCount").getAsLong()), text(row, R.id.viewCount));
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM)
                .format(Date.from(Instant.parse(video.get("publishedAt").getAsString()))), text(row, R.id.publishDate));
        int s = video.get("durationSeconds").getAsInt();
        // Over an hour shows h:mm:ss, otherwise m:ss: 3725 s gives "1:02:05", and 200 s gives
        // "3:20".
        assertEquals(s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
                : String.format("%d:%02d", s / 60, s % 60), text(row, R.id.video_duration));
    }

    @Test
    public void playlistPagesRefreshesAndPlaysFromTheTappedRow() throws Exception {
        final MainActivity activity = launch("vn");
        waitFor(() -> activity.findViewById(R.id.recyclerView) != null);
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<JsonObject> videos = playlist();

        // The first page: 20 rows, each with its own video's details and cover image.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        for (int i = 0; i < 20; i++) checkRow(list, i, videos.get(i));
        list.scrollToPosition(0);
        // The first row is checked again for its cover image, which arrives after the text.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && ((ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView)).getDrawable() != null);

        // Scrolling to the end loads the rest of the playlist, and nothing more once it ended.
        list.scrollToPosition(19);
        // Scrolling to row 19 asks for the next page; the playlist ends after 26 entries.
        waitFor(() -> list.getAdapter().getItemCount() == 26);
        for (int i = 20; i < 26; i++) checkRow(list, i, videos.get(i));
        list.scrollToPosition(25);
        // After scrolling to the last row, settle runs any further request, and the count must
        // stay at 26.
        settle();
        assertEquals(26, list.getAdapter().getItemCount());

        // A tap plays the whole list from that row.
        ShadowSettings.setCanDrawOverlays(true);
        // The overlay permission is allowed first, so the tap goes on to playing.
        PlayingVideoList playing = tapToPlay(list, 22);
        assertEquals(26, playing.getVideoList().size());
        assertEquals(22, playing.getCurrentPosition());
        assertEquals(videos.get(22).get("id").getAsString(), playing.getCurrentVideo().getId());

        // Pull to refresh shows the first page once and stops the spinner.
        TrendingVideoFragment trending = find(activity.getSupportFragmentManager(), TrendingVideoFragment.class);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        // onRefresh is called directly, with the spinner already on as a pull would leave it.
        trending.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        settle();
        // Twenty rows after the refresh shows the first page replaced the list rather than being
        // appended to it.
        assertEquals(20, list.getAdapter().getItemCount());
        checkRow(list, 0, videos.get(0));

        // With the server down a refresh shows the no-result text.
        server.stop();
        // With the server stopped, the refresh must end with the no-result text visible, the
        // spinner off and the list empty.
        swipe.setRefreshing(true);
        trending.onRefresh();
        waitFor(() -> activity.findViewById(R.id.no_result_text).getVisibility() == View.VISIBLE);
        assertTrue(!swipe.isRefreshing());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void loadMoreStopsAt200Rows() throws Exception {
        // A playlist of 230 entries (the catalog's videos over again) served in place of the usual one.
        JsonObject catalog = catalog();
        JsonArray ids = playlistIds(catalog), longer = new JsonArray();
        // Cycles the ids, so with 26 of them entry 26 is the first id again, until there are 230.
        for (int i = 0; i < 230; i++) longer.add(ids.get(i % ids.size()));
        catalog.getAsJsonObject("playlists").getAsJsonObject("PL55713C70BA91BD6E").add("videoIds", longer);
        File file = File.createTempFile("catalog", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), catalog.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        // The property is set only around start and cleared in finally, so the rewritten catalog
        // applies to this restart only.
        System.setProperty("playtube.catalog", file.getPath());
        try {
            server = StandInServer.start();
        } finally {
            System.clearProperty("playtube.catalog");
        }
        // The app is pointed at the restarted server before launching.
        server.applyToApp();

        final MainActivity activity = launch("vn");
        waitFor(() -> activity.findViewById(R.id.recyclerView) != null);
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Each pass waits for n rows, then scrolls to row n-1 to ask for the next page: 20, 40 and
        // so on to 200. settle then shows that no more load although 230 entries exist.
        for (int n = 20; n <= 200; n += 20) {
            final int rows = n;
            waitFor(() -> list.getAdapter().getItemCount() == rows);
            list.scrollToPosition(n - 1);
        }
        settle();
        assertEquals(200, list.getAdapter().getItemCount());
    }
}
