/*
 * Drives the local player end to end under Robolectric: finished downloads are database rows
 * pointing at tiny mp4 files in a temporary folder, a row of the download tab is tapped, and the
 * test itself creates the player service from the intent that tap started, since Robolectric
 * records service starts without running them. The floating window is then found among the window
 * manager's roots by its player view and kept in a field that every helper reads. Each check waits
 * until the window's title, its list highlight and the player's state agree, so
 * openFromDownloadTab must run before any helper that touches the window or the player.
 */
package com.zenderen.floattube;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.zenderen.floattube.activity.FullScreenPlayerActivity;
import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.db.DatabaseHelper;
import com.zenderen.floattube.entity.DownloadItem;
import com.zenderen.floattube.entity.PlayingVideoList;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.exoplayer.ExoPlayerStarter;
import com.zenderen.floattube.exoplayer.ExoPlayerViewService;
import com.zenderen.floattube.exoplayer.MyExoPlayerView;
import com.zenderen.floattube.fragment.playtube.DownloadFragment;
import com.zenderen.floattube.fragment.playtube.TrendingVideoFragment;
import com.zenderen.floattube.utils.PlaybackSettings;
import com.zenderen.playtube.R;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.io.*;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPlayerTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private File folder;
    /**
     * Launched by the first openFromDownloadTab call and reused by later ones, so a second opening
     * in the same test taps the same download tab again.
     */
    private MainActivity activity;
    /**
     * Replaced by each opening; the tests destroy it themselves, because the service lifecycle
     * only advances when the test drives it.
     */
    private ServiceController<ExoPlayerViewService> service;
    /**
     * Root view of the floating window that holds the player view, set by openFromDownloadTab and
     * null when no root has that view.
     */
    private View window;

    @Before
    public void setUpDevice() throws Exception {
        // Lets the app draw its overlay window, and starts every test with repeat-one off so that
        // the first tap on the repeat button turns it on.
        ShadowSettings.setCanDrawOverlays(true);
        PlaybackSettings.setRepeatOne(false);
        // A fresh folder per test keeps the mp4 files of one test out of another.
        folder = Files.createTempDirectory("downloads").toFile();
    }

    @Test
    public void aFinishedDownloadPlaysInTheWindowWithItsListAndEveryControlWorks() throws Exception {
        // Alpha lasts only 2 seconds so its end is reached during the test; the sort keys 3, 2, 1
        // match the order the test expects to play: Alpha, then Bravo, then Charlie.
        downloaded("a", "Alpha", 2, 3);
        downloaded("b", "Bravo", 30, 2);
        downloaded("c", "Charlie", 30, 1);
        openFromDownloadTab("Alpha");
        assertShown(R.id.topLayout);                                    // collapsed
        assertPlaying("Alpha", false);
        window.findViewById(R.id.repeatBtn).performClick();             // repeat one
        // Waiting 2.5 seconds passes Alpha's 2-second end; with repeat-one on, Alpha must still be
        // current with its position back under 2000 ms instead of having moved on.
        long end = SystemClock.uptimeMillis() + 2500;
        waitFor(() -> SystemClock.uptimeMillis() > end);
        assertPlaying("Alpha", false);
        assertTrue(player().getCurrentPosition() < 2000);              // started again
        // The second tap turns repeat-one off again, so Alpha's next end moves on to Bravo.
        window.findViewById(R.id.repeatBtn).performClick();
        assertPlaying("Bravo", false);                                  // at the end of Alpha

        window.findViewById(R.id.expandWindow).performClick();
        assertShown(R.id.toolbar, R.id.myExoTitle);
        // The drag starts 5 px inside the top of the player's parent; the window must keep its
        // MATCH_PARENT width, showing that the drag did not move it.
        drag(window, 5, ((View) window.findViewById(R.id.simpleExoPlayerView).getParent()).getTop() + 5, 30, 40);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.getLayoutParams().width);  // not dragged
        assertPlaying("Bravo", true);
        window.findViewById(R.id.myExoNextBtn).performClick();
        assertPlaying("Charlie", true);
        tapListRow("Alpha");
        assertPlaying("Alpha", true);

        // Full screen is an activity, and Robolectric only records its start, so the test builds
        // it from that intent and presses back on it to return to the expanded window.
        window.findViewById(R.id.myExoFullScreenBtn).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertShown(R.id.myExoTitle);                                   // neither bar
        FullScreenPlayerActivity full = Robolectric.buildActivity(FullScreenPlayerActivity.class, intent).setup().get();
        full.onBackPressed();
        assertTrue(full.isFinishing());
        assertShown(R.id.toolbar, R.id.myExoTitle);                     // expanded again
        window.findViewById(R.id.backBtn).performClick();
        assertShown(R.id.topLayout);
        window.findViewById(R.id.closeBtn).performClick();
        // Close makes the service stop itself; destroying the controller then runs the teardown,
        // after which no window root may still hold the player view.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(WindowManagerGlobal.getInstance().getWindowViews().stream()
                .noneMatch(root -> root.findViewById(R.id.simpleExoPlayerView) != null));

        openFromDownloadTab("Bravo");
        assertEquals("Bravo", ((TextView) window.findViewById(R.id.videoTitle)).getText().toString());
        // With Bravo open in the window, playing a trending online video from the explore tab must
        // stop the local player service.
        activity.findViewById(R.id.tab_explore).performClick();         // a YouTube video closes it
        DownloadTest.rows(activity, TrendingVideoFragment.class).getChildAt(0).performClick();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void itemsWithoutAFileAreSkipped() throws Exception {
        downloaded("a", "Alpha", 30, 3);
        // A row whose path argument is null, so no file stands behind it; Alpha is 30 seconds long
        // here so it keeps playing through the whole test.
        DatabaseHelper.getInstance(app).getSession().getDownloadVideoDao().insert(
                new DownloadItem("b", "Bravo", "", "", "", "", 0, "", 2, 50, "b.mp4", null, 0, 2));
        downloaded("c", "Charlie", 30, 1);
        openFromDownloadTab("Alpha");
        window.findViewById(R.id.expandWindow).performClick();
        assertPlaying("Alpha", true);
        // Tapping the fileless Bravo row leaves Alpha playing, and next from Alpha jumps over
        // Bravo to Charlie.
        tapListRow("Bravo");
        assertPlaying("Alpha", true);
        window.findViewById(R.id.myExoNextBtn).performClick();
        assertPlaying("Charlie", true);
        service.destroy();

        // A list of only a fileless item makes no player: the screen going off and on leaves it be.
        PlaybackSettings.setPauseOnScreenOff(true);
        ExoPlayerStarter.startPlayer(app, new PlayingVideoList(Arrays.asList(new VideoItem()), 0));
        // Built from the started intent as in openFromDownloadTab, so the screen broadcasts below
        // reach a service that has no player.
        service = Robolectric.buildService(ExoPlayerViewService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_USER_PRESENT);
        // Reset so the setting does not carry over into other tests.
        PlaybackSettings.setPauseOnScreenOff(false);
        service.destroy();
    }

    /** A finished download whose file is a tiny mp4 of that length (the media contract: ftyp, moov/mvhd). */
    private void downloaded(String id, String title, int seconds, long sortKey) throws Exception {
        // Box sizes include their own 8-byte header: ftyp is 16 bytes (size, type, brand, minor
        // version), mvhd is 28 (header, 12 bytes, timescale, duration), and moov is 8 + 28 = 36
        // because it wraps only mvhd.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(16);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeInt(8 + 28);
        out.writeBytes("moov");
        out.writeInt(28);
        out.writeBytes("mvhd");
        out.write(new byte[12]);                                        // version, flags, creation, modification
        out.writeInt(1000);                                             // timescale
        // With a timescale of 1000 the duration is in milliseconds, so 2 seconds is written as
        // 2000.
        out.writeInt(seconds * 1000);                                   // duration
        File file = new File(folder, id + ".mp4");
        FileUtils.writeByteArrayToFile(file, bytes.toByteArray());
        DatabaseHelper.getInstance(app).getSession().getDownloadVideoDao().insert(new DownloadItem(
                id, title, "", "", "", "", 0, "", 3, 100, file.getName(), file.getPath(), 0, sortKey));
    }

    /** Taps a row of the download tab and plays the system's part: creates the service it starts. */
    private void openFromDownloadTab(String title) throws Exception {
        // Later calls skip the launch and only switch to the download tab of the existing
        // activity.
        if (activity == null) activity = launch("vn");
        activity.findViewById(R.id.tab_download).performClick();
        RecyclerView downloads = DownloadTest.rows(activity, DownloadFragment.class);
        // Download rows load asynchronously, so the test waits until the row with that title is
        // laid out before tapping it.
        waitFor(() -> row(downloads, title) != null);
        row(downloads, title).performClick();
        // The tap only records a service start; the test checks that it targets
        // ExoPlayerViewService, then runs create and onStartCommand itself.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ExoPlayerViewService.class.getName(), intent.getComponent().getClassName());
        service = Robolectric.buildService(ExoPlayerViewService.class, intent).create().startCommand(0, 1);
        // Cleared before the scan so a window from an earlier opening is never kept; if several
        // roots held the player view, the last one would win.
        window = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.simpleExoPlayerView) != null) window = root;
        }
    }

    /** The row of a list (the download tab's or the window's) with that title, or null. */
    private static View row(RecyclerView list, String title) {
        // Download-tab rows show their title in textView and the window's list rows in title, so
        // each row tries textView first and falls back to title.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.textView);
            if (text == null) text = list.getChildAt(i).findViewById(R.id.title);
            if (title.equals(text.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Every playback check reads state through this player, the one held by the window's player
     * view.
     */
    private SimpleExoPlayer player() {
        return ((MyExoPlayerView) window.findViewById(R.id.simpleExoPlayerView)).getPlayer();
    }

    private void tapListRow(String title) throws Exception {
        // The window's list fills asynchronously, so the test waits for the row before tapping it.
        RecyclerView list = window.findViewById(R.id.playlistRecyclerView);
        waitFor(() -> row(list, title) != null);
        row(list, title).performClick();
    }

    /** The window shows that title and its player plays; with its list shown, only that row is highlighted. */
    private void assertPlaying(String title, boolean listShown) throws Exception {
        TextView titleView = window.findViewById(R.id.videoTitle);
        RecyclerView list = window.findViewById(R.id.playlistRecyclerView);
        // A row counts as highlighted only when its background is a ColorDrawable of grey_700; any
        // other background counts as not highlighted.
        int highlight = ContextCompat.getColor(app, R.color.grey_700);
        // All conditions must hold at once, so a buffering or paused player, or a title not yet
        // switched, keeps the wait going.
        waitFor(() -> title.equals(titleView.getText().toString()) && (!listShown || row(list, title) != null)
                && player().getPlaybackState() == ExoPlayer.STATE_READY && player().getPlayWhenReady());
        for (int i = 0; listShown && i < list.getChildCount(); i++) {
            Drawable background = list.getChildAt(i).getBackground();
            boolean highlighted = background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == highlight;
            // For each visible row, highlighted exactly when it is the title's row; the title is
            // the failure message.
            assertEquals(title, list.getChildAt(i) == row(list, title), highlighted);
        }
    }

    /** Of the top bar, the toolbar and the title over the video, exactly these show. */
    private void assertShown(Integer... ids) {
        // For example assertShown(R.id.topLayout) is the collapsed window, with the top bar
        // visible and the toolbar and video title hidden; assertShown() with no ids requires all
        // three hidden.
        List<Integer> shown = Arrays.asList(ids);
        for (int id : new int[]{R.id.topLayout, R.id.toolbar, R.id.myExoTitle}) {
            assertEquals(shown.contains(id), window.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }
}
