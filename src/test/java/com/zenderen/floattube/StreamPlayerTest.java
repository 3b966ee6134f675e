/*
 * Starts ExoStreamViewService the way PlayerStarter does, with ACTION_PLAY_VIDEO_LIST and a
 * PlayingVideoList of two videos fetched through YouTubeConnector, then works its floating window.
 * start must run first in each test: it waits for ApiKeyManager, builds the service, and stores
 * the newest window and its ExoPlayer in the fields the helpers read. The stream the service
 * picked is read back from its "PlayTube" log lines, so playback checks combine player state,
 * duration and the logged url. The tests cover stream choice, next, previous and repeat, a missing
 * stream list, and the window's states, dragging, screen broadcasts and close.
 */
package com.zenderen.floattube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.common.lib.utils.Logger;
import com.common.lib.utils.PermissionUtils;
import com.zenderen.floattube.activity.FullScreenPlayerActivity;
import com.zenderen.floattube.adapter.PlayerPagerAdapter;
import com.zenderen.floattube.adapter.RelatedVideoAdapter;
import com.zenderen.floattube.db.DatabaseHelper;
import com.zenderen.floattube.entity.PlayingVideoList;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.entity.VideoItemDao;
import com.zenderen.floattube.event.FinishFullScreenEvent;
import com.zenderen.floattube.exoplayer.MyExoPlayerView;
import com.zenderen.floattube.player.ExoStreamViewService;
import com.zenderen.floattube.presenter.ApiKeyManager;
import com.zenderen.floattube.presenter.YouTubeConnector;
import com.zenderen.floattube.utils.PlaybackSettings;
import com.zenderen.playtube.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** ExoStreamViewService, the player PlayerStarter picks below API 21, started with PlayerStarter's intent. */
@RunWith(RobolectricTestRunner.class)
public class StreamPlayerTest extends AppTestBase {
    /**
     * The durations in the comments are the seconds that waitForPlaying checks against the player.
     */
    private static final String FIRST = "ENcKHVmDGAk";  // 200 s in the catalog
    private static final String SECOND = "XeHH2fdeeTF"; // 512 s

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These fields are set by start; the last test replaces controller with a second service.
     */
    private ServiceController<ExoStreamViewService> controller;
    private View window;
    private SimpleExoPlayer player;

    private void start() throws Exception {
        // Without logging, chosenStream would find no url and every playback wait would time out.
        Logger.enabled = true; // the service logs the stream it chose
        // A one-element array lets the lambda set a flag that waitFor can poll.
        final boolean[] keyReady = {false}; // the app's main screen starts the key manager first
        ApiKeyManager.getInstance().start(() -> keyReady[0] = true);
        waitFor(() -> keyReady[0]);
        List<VideoItem> videos = new YouTubeConnector().fetchVideoDetails(Arrays.asList(FIRST, SECOND));
        Intent intent = new Intent(app, ExoStreamViewService.class).setAction("ACTION_PLAY_VIDEO_LIST")
                .putExtra("KEY_PLAYING_VIDEO_LIST", new PlayingVideoList(videos, 0));
        // startCommand(0, 1) delivers the intent with no flags and start id 1, as a first start
        // would.
        controller = Robolectric.buildService(ExoStreamViewService.class, intent).create().startCommand(0, 1);
        List<View> views = windowManager().getViews();
        // The service's window is the most recently added view, so the last one is taken.
        window = views.get(views.size() - 1);
        player = ((MyExoPlayerView) window.findViewById(R.id.exoStreamView)).getPlayer();
    }

    private ShadowWindowManagerImpl windowManager() {
        return Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
    }

    /** The last stream url the service chose (its log line: height, fps, quality, url). */
    private static String chosenStream() {
        String url = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayTube")) {
            // Only log messages containing "/media/" are stream urls; the last one wins, so it
            // follows each new pick, and the result is null when none was logged.
            if (item.msg.contains("/media/")) url = item.msg;
        }
        return url;
    }

    /** Waits until the player is READY on the 720 mp4 of the video's /streams list (itag 22). */
    private void waitForPlaying(String id, long seconds) throws Exception {
        final String url = "720 30 720 " + server.baseUrl() + "media/" + id + "/22.mp4";
        // getDuration is in milliseconds, so 200 s must read 200000; the url check ties the ready
        // state to the 720 mp4 stream and no other.
        waitFor(() -> player.getPlaybackState() == ExoPlayer.STATE_READY && player.getPlayWhenReady()
                && player.getDuration() == seconds * 1000 && url.equals(chosenStream()));
    }

    private void tap(int id) { window.findViewById(id).performClick(); }

    private int visibility(int id) { return window.findViewById(id).getVisibility(); }

    /** The collapsed bar and the expanded bar. */
    private void assertBars(int top, int toolbar) {
        assertEquals(top, visibility(R.id.topLayout));
        assertEquals(toolbar, visibility(R.id.toolbar));
    }

    @Test
    public void playsBestMp4OfEachVideoFillsPagesAndHistory() throws Exception {
        // Repeat-one is switched off so that the end of the first video moves on to the second.
        PlaybackSettings.setRepeatOne(false);
        start();
        waitForPlaying(FIRST, 200);

        PlayerPagerAdapter pages = (PlayerPagerAdapter) ((ViewPager) window.findViewById(R.id.viewPager)).getAdapter();
        RecyclerView nowPlaying = pages.getPageOne().findViewById(R.id.pageOneRecyclerView);
        // Page one lists exactly the two queued videos.
        assertEquals(2, nowPlaying.getAdapter().getItemCount());
        final RelatedVideoAdapter related = (RelatedVideoAdapter) ((RecyclerView) pages.getPageTwo()
                .findViewById(R.id.pageTwoRecyclerView)).getAdapter();
        // The related list loads asynchronously, so the test waits until it has more than one item
        // and a non-null first item.
        waitFor(() -> related.getItemCount() > 1 && related.getItems().get(0) != null);

        tap(R.id.myExoNextBtn);
        waitForPlaying(SECOND, 512);
        List<String> history = new ArrayList<>(); // what the recent tab lists, newest first
        // Sorting descending by ViewCount gives the recent tab's newest-first order, so SECOND,
        // played last, must come first.
        for (VideoItem item : DatabaseHelper.getInstance(app).getSession().getVideoItemDao()
                .queryBuilder().orderDesc(VideoItemDao.Properties.ViewCount).list()) history.add(item.getId());
        assertEquals(Arrays.asList(SECOND, FIRST), history);

        // At the end of a video the next one plays.
        tap(R.id.myExoPreviousBtn);
        waitForPlaying(FIRST, 200);
        // 201 s is one second past FIRST's 200 s length, so it ends and SECOND starts.
        ShadowLooper.idleMainLooper(201, TimeUnit.SECONDS);
        waitForPlaying(SECOND, 512);

        // With repeat-one the video restarts instead.
        tap(R.id.repeatBtn);
        assertTrue(PlaybackSettings.isRepeatOne());
        // The log count before the loop lets the test prove that no stream was picked again.
        int logs = ShadowLog.getLogsForTag("PlayTube").size();
        // Idles the remaining time plus 500 ms: at 10000 ms of 512000 ms that is 502500 ms. With
        // repeat-one the position has to wrap to 500 ms or less.
        ShadowLooper.idleMainLooper(player.getDuration() - player.getCurrentPosition() + 500, TimeUnit.MILLISECONDS);
        assertEquals(ExoPlayer.STATE_READY, player.getPlaybackState());
        assertTrue(player.getCurrentPosition() <= 500);
        assertEquals(logs, ShadowLog.getLogsForTag("PlayTube").size()); // no new extraction
    }

    @Test
    public void missingStreamListPreparesNothing() throws Exception {
        // The stream list is fetched from a path under "none/" on the server, which yields no
        // list.
        System.setProperty("playtube.stream.url", server.baseUrl() + "none/");
        // PlayTube mode and the storage grant are what let the download button show and work.
        PlaybackSettings.setPlayTubeMode(true);
        shadowOf(app).grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        start();
        // Idles in 50 ms steps for one real second, giving a failing request time to finish; the
        // player must still be IDLE and no url may be logged.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(ExoPlayer.STATE_IDLE, player.getPlaybackState());
        assertEquals(null, chosenStream());

        // PlayTube mode's download button downloads the current video (a failed row here).
        assertEquals(View.VISIBLE, visibility(R.id.downloadBtn));
        tap(R.id.downloadBtn);
        // Tapping download must leave a download row keyed by the current video's id.
        assertEquals(FIRST, DatabaseHelper.getInstance(app).getSession().getDownloadVideoDao().load(FIRST).getId());

        // Points the app at the server's usual urls again, so the next video can load its streams.
        server.applyToApp();
        tap(R.id.myExoNextBtn);
        waitForPlaying(SECOND, 512);
    }

    @Test
    public void windowStatesDragScreenEventsAndClose() throws Exception {
        // Online mode hides the download button, and pause-on-screen-off is enabled for the
        // broadcast checks below.
        PlaybackSettings.setPlayTubeMode(false);
        PlaybackSettings.setPauseOnScreenOff(true);
        start();
        assertEquals(View.GONE, visibility(R.id.downloadBtn));
        assertBars(View.VISIBLE, View.GONE);

        // Dragging moves the collapsed window by the finger's travel.
        int x = ((WindowManager.LayoutParams) window.getLayoutParams()).x;
        // A 40 px horizontal drag must add exactly 40 to the window's x.
        drag(window, 100, 100, 40, 0);
        assertEquals(x + 40, ((WindowManager.LayoutParams) window.getLayoutParams()).x);

        tap(R.id.expandWindow);
        assertBars(View.GONE, View.VISIBLE);
        drag(window, 100, 100, 40, 0);
        // When expanded, the window fills the width and ignores dragging.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.getLayoutParams().width);  // not dragged

        // Full screen hides both bars and opens the full-screen activity; its finish returns to expanded.
        tap(R.id.myExoFullScreenBtn);
        assertBars(View.GONE, View.GONE);
        assertEquals(FullScreenPlayerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The finish event is posted straight on the default EventBus instead of running the
        // full-screen activity.
        EventBus.getDefault().post(new FinishFullScreenEvent());
        assertBars(View.GONE, View.VISIBLE);

        // Screen off pauses, unlock resumes, screen on leaves full screen collapsed.
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Screen off pauses because pause-on-screen-off was enabled at the start of this test.
        assertFalse(player.getPlayWhenReady());
        broadcast(Intent.ACTION_USER_PRESENT);
        assertTrue(player.getPlayWhenReady());
        tap(R.id.myExoFullScreenBtn);
        // Screen on while in full screen falls back to the collapsed bar, and the window no longer
        // fills the width.
        broadcast(Intent.ACTION_SCREEN_ON);
        assertBars(View.VISIBLE, View.GONE);
        assertFalse(window.getLayoutParams().width == WindowManager.LayoutParams.MATCH_PARENT);

        // Close: the service stops itself, and once destroyed its window is gone.
        tap(R.id.closeBtn);
        // Close only stops the service; its window disappears once the service is destroyed.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertFalse(windowManager().getViews().contains(window));

        // A window that has played nothing yet: the screen going off and on leaves it be.
        controller = Robolectric.buildService(ExoStreamViewService.class).create();
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_USER_PRESENT);
        controller.destroy();
    }
}
