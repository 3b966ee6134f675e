/*
 * Drives the floating player end to end under Robolectric: a tap on a trending row in MainActivity
 * leaves a start intent for YouTubeViewService, and startService builds that service by hand from
 * the intent. It then stores the service, its window and the player view in fields that every
 * later step reads, so each test must call tapTrendingRow before touching them. The tests then
 * click controls in that window, send broadcasts and key events, and check the player state, the
 * window's layout parameters and the activities and services it starts. stepUntil moves the main
 * looper's clock forward so videos play to their end without real waiting.
 */
package com.zenderen.floattube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView;
import com.zenderen.floattube.activity.FullScreenPlayerActivity;
import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.entity.PlayingVideoList;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.exoplayer.ExoPlayerStarter;
import com.zenderen.floattube.fragment.playtube.HistoryFragment;
import com.zenderen.floattube.player.BackButtonAwareLinearLayout;
import com.zenderen.floattube.player.YouTubeViewService;
import com.zenderen.floattube.utils.PlaybackSettings;
import com.zenderen.playtube.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class YouTubePlayerTest extends AppTestBase {
    // The first rows of the trending playlist in the stand-in server's catalog.
    private static final String ROW0 = "Thf4VucSmEH", ROW1 = "Udl7dXTPyLs", ROW2 = "WzpF1qH6Yyt", ROW3 = "WB8dWKnHfDN";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow lists every view added as a window, the activity's own included; floatWindows
     * filters that list.
     */
    private final WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    /**
     * These three stay null until startService runs.
     */
    private ServiceController<YouTubeViewService> service;
    private View window;
    private YouTubePlayerView player;

    /**
     * Both switches go back to off after every test, since a test may turn one on (the second test
     * sets pause-on-screen-off) and the next test must not start with it.
     */
    @After
    public void resetSettings() {
        PlaybackSettings.setRepeatOne(false);
        PlaybackSettings.setPauseOnScreenOff(false);
    }

    /**
     * One session runs through row 1, Next, auto-advance, repeat-one, the expanded tabs, a
     * playlist pick, full screen, close, and finally the history tab, whose rows must reflect
     * every video played.
     */
    @Test
    public void tapOnTrendingRowPlaysTheListInTheFloatingWindow() throws Exception {
        // Makes Settings.canDrawOverlays report that the app is allowed to add overlay windows.
        ShadowSettings.setCanDrawOverlays(true);
        PlaybackSettings.setRepeatOne(false);
        // The country given here changes the mode: with vn the download button is shown below,
        // while the second test's us hides it.
        final MainActivity activity = launch("vn");
        tapTrendingRow(activity, 1);
        // Exactly one floating window exists, and it is the one startService picked.
        assertEquals(Arrays.asList(window), floatWindows());
        assertEquals(View.VISIBLE, window.findViewById(R.id.downloadBtn).getVisibility());
        // Loading and starting the video are not immediate, so this polls instead of asserting at
        // once.
        waitFor(() -> ROW1.equals(player.getVideoId()) && player.isPlaying());

        // Next moves one entry down the list, from ROW1 to ROW2.
        button(player, "Next").performClick();
        assertEquals(ROW2, player.getVideoId());
        stepUntil(() -> ROW3.equals(player.getVideoId()));       // the end of ROW2 plays the next
        // One click switches repeat to repeat-one, which the icon check confirms.
        window.findViewById(R.id.repeatBtn).performClick();
        assertEquals(GoogleMaterial.Icon.gmd_repeat_one, ((IconicsImageView) window.findViewById(R.id.repeatBtn)).getIcon().getIcon());
        float[] last = {0};                                       // the end of ROW3 restarts it
        // A restart shows as the current second dropping below the previous sample, for example
        // 200 then 0; the one-element array carries the previous sample between lambda calls.
        stepUntil(() -> { float now = player.getCurrentSecond(), before = last[0]; last[0] = now; return now < before; });
        // With repeat-one on, the same video plays again instead of the list moving past its last
        // row.
        assertTrue(ROW3.equals(player.getVideoId()) && player.isPlaying());

        window.findViewById(R.id.expandWindow).performClick();
        assertExpanded(true);
        ((TabLayout) window.findViewById(R.id.tabLayout)).getTabAt(1).select();   // the related page
        RecyclerView related = window.findViewById(R.id.pageTwoRecyclerView);
        // The related rows arrive asynchronously, so the count is polled.
        waitFor(() -> related.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Chiptune Adventure Mix", "Chiptune Boss Battle Mix", "Lo-Fi Study Mix"),
                titles(related, R.id.title));
        ((TabLayout) window.findViewById(R.id.tabLayout)).getTabAt(0).select();   // now playlist
        RecyclerView playlist = window.findViewById(R.id.pageOneRecyclerView);
        playlist.scrollToPosition(0);                             // it showed the playing row
        // A holder exists only after the list has laid out the row, so this waits for it.
        waitFor(() -> playlist.findViewHolderForAdapterPosition(0) != null);
        View first = playlist.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Forest Rain Ambient Mix", ((TextView) first.findViewById(R.id.title)).getText().toString());
        first.performClick();                                     // a tap plays that entry
        // The tap leaves a new start intent; it is handed to the live service as a second command
        // (start id 2), and that command switches the video to ROW0.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(ROW0, player.getVideoId());

        button(player, "Full screen").performClick();
        // The full-screen button starts FullScreenPlayerActivity and hides the window's toolbar
        // while it runs.
        Intent full = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenPlayerActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(View.GONE, window.findViewById(R.id.toolbar).getVisibility());
        ActivityController<FullScreenPlayerActivity> fullScreen = Robolectric.buildActivity(FullScreenPlayerActivity.class, full).setup();
        fullScreen.get().onBackPressed();
        // Back both finishes the activity and takes the player out of full screen.
        assertTrue(fullScreen.get().isFinishing() && !player.isFullScreen());
        fullScreen.destroy();
        assertExpanded(true);                                      // back to the earlier state
        // backBtn collapses the expanded window.
        window.findViewById(R.id.backBtn).performClick();
        assertExpanded(false);

        window.findViewById(R.id.closeBtn).performClick();
        // Close makes the service call stopSelf; Robolectric does not destroy a stopped service on
        // its own, so the test destroys it, after which no floating window is left.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(floatWindows().isEmpty());

        // History lists the four videos in reverse order of play: ROW0 (Forest Rain, picked last),
        // then ROW3, ROW2 and ROW1.
        activity.findViewById(R.id.tab_recent).performClick();
        waitFor(() -> history(activity) != null && history(activity).getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("Forest Rain Ambient Mix", "Pixel Garden Retro Mix", "Workshop Focus Mix", "Late Night Jazz Mix"),
                titles(history(activity), R.id.textView));
    }

    @Test
    public void screenOffPausesOnlyWithTheSettingBackKeyCollapsesDragMovesLocalPlayerStopsIt() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        PlaybackSettings.setPauseOnScreenOff(true);
        tapTrendingRow(launch("us"), 0);
        // With us the download button is gone.
        assertEquals(View.GONE, window.findViewById(R.id.downloadBtn).getVisibility());   // online mode
        waitFor(() -> player.isPlaying());

        // With the setting on, screen-off pauses the video and unlock (user present) resumes it.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertFalse(player.isPlaying());
        broadcast(Intent.ACTION_USER_PRESENT);
        assertTrue(player.isPlaying());
        PlaybackSettings.setPauseOnScreenOff(false);
        // Turning the setting off first keeps the video playing through the next screen-off.
        broadcast(Intent.ACTION_SCREEN_OFF);                         // without the setting: plays on
        assertTrue(player.isPlaying());

        window.findViewById(R.id.expandWindow).performClick();
        broadcast(Intent.ACTION_SCREEN_ON);                          // the screen comes back: collapsed
        assertExpanded(false);
        window.findViewById(R.id.expandWindow).performClick();
        // Back arrives as a down and up pair, as a real key press would; afterwards the expanded
        // window is collapsed.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertExpanded(false);

        View bar = ((ViewGroup) window.findViewById(R.id.topLayout)).getChildAt(1);   // drag by the bar
        // The point is the middle of the bar.
        float x = bar.getLeft() + bar.getWidth() / 2f, y = bar.getHeight() / 2f;
        // After the drag, the window's layout position equals the drag target (30, 40).
        drag(window, x, y, 30, 40);
        assertEquals(Arrays.asList(30, 40), Arrays.asList(((WindowManager.LayoutParams) window.getLayoutParams()).x,
                ((WindowManager.LayoutParams) window.getLayoutParams()).y));
        window.findViewById(R.id.expandWindow).performClick();   // the expanded window stays whole
        drag(window, 5, ((View) player.getParent()).getTop() + 5, 30, 40);   // on the video, above its controls
        assertExpanded(true);
        window.findViewById(R.id.openAppBtn).performClick();
        // The open-app button starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Starting the ExoPlayer path, even with an empty list, makes the floating service stop
        // itself.
        ExoPlayerStarter.startPlayer(app, new PlayingVideoList(new ArrayList<VideoItem>(), 0));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    private void tapTrendingRow(MainActivity activity, int row) throws Exception {
        // The trending list appears only after loading, so both the list and its row are polled
        // before the click.
        waitFor(() -> activity.findViewById(R.id.recyclerView) != null);
        final RecyclerView rows = activity.findViewById(R.id.recyclerView);
        waitFor(() -> rows.findViewHolderForAdapterPosition(row) != null);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        startService();
    }

    /** Plays the system's part: creates the service PlayerStarter asked for and hands it the intent. */
    private void startService() throws Exception {
        // Each call takes the next recorded start intent from the queue, so this one is the intent
        // the row tap left.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(YouTubeViewService.class.getName(), intent.getComponent().getClassName());
        // create runs onCreate, then startCommand delivers the intent with flags 0 and start id 1.
        service = Robolectric.buildService(YouTubeViewService.class, intent).create().startCommand(0, 1);
        // The first filtered window is taken, so exactly one floating window is expected here.
        window = floatWindows().get(0);
        player = window.findViewById(R.id.youTubePlayerView);
    }

    /** The player windows added through WindowManager (the activity's own windows are there too). */
    private List<View> floatWindows() {
        // removeIf acts on this copy, not on the shadow's own list.
        List<View> windows = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        windows.removeIf(view -> !(view instanceof BackButtonAwareLinearLayout));
        return windows;
    }

    /**
     * Expanded means toolbar shown, top bar hidden and full width; collapsed means the opposite,
     * with a width truncated from ratio times screen width, for example 0.6 × 480 px = 288.
     */
    private void assertExpanded(boolean expanded) {
        assertEquals(expanded ? View.VISIBLE : View.GONE, window.findViewById(R.id.toolbar).getVisibility());
        assertEquals(expanded ? View.GONE : View.VISIBLE, window.findViewById(R.id.topLayout).getVisibility());
        int width = expanded ? WindowManager.LayoutParams.MATCH_PARENT
                : (int) (PlaybackSettings.getPlayerSizeRatio() * app.getResources().getDisplayMetrics().widthPixels);
        assertEquals(width, window.getLayoutParams().width);
    }

    /** Steps the main looper clock a minute at a time (the video lengths come in asynchronously). */
    private static void stepUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds of real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the looper clock forward a minute, so a few-minute video ends within
            // a few passes; the short sleep lets other threads deliver their results.
            ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
            Thread.sleep(20);
        }
    }

    /** A control of the player view stand-in, found by its label. */
    private static View button(View player, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Matching is case-insensitive on contained text, so the first view whose text contains
        // the label wins; if none does, get(0) throws.
        player.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The rows' titles as the user reads them, scrolling down the list. */
    private static List<String> titles(RecyclerView list, int titleId) throws Exception {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            final int row = i;
            // RecyclerView only binds rows near the visible area, so each row is scrolled to and
            // awaited before its title is read.
            list.scrollToPosition(row);
            waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
            titles.add(((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    private static RecyclerView history(MainActivity activity) {
        // The history list sits in a child fragment of the main fragment, tagged with its class
        // name.
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        Fragment history = main.getChildFragmentManager().findFragmentByTag(HistoryFragment.class.getName());
        // Returns null until that fragment and its view exist, so callers can poll it with
        // waitFor.
        return history == null || history.getView() == null ? null : history.getView().findViewById(R.id.recyclerView);
    }
}
