/*
 * Runs the download tab end to end against the server, with a fresh temporary folder set as the
 * download folder. The first test starts a download from a trending row, which first asks for
 * storage permission. It then waits until FileDownloader's service is created by hand, checks the
 * file's bytes, plays the file through ExoPlayerViewService and deletes it. The second test
 * deletes a download halfway through, then checks a failure shown in red, a retry, and a 404. The
 * third test fills the table directly to check pruning and the refusal to play.
 */
package com.zenderen.floattube;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.lib.utils.PermissionUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.db.DatabaseHelper;
import com.zenderen.floattube.entity.*;
import com.zenderen.floattube.exoplayer.ExoPlayerViewService;
import com.zenderen.floattube.fragment.playtube.DownloadFragment;
import com.zenderen.floattube.fragment.playtube.TrendingVideoFragment;
import com.zenderen.floattube.helper.DownloadHelper;
import com.zenderen.floattube.utils.PlaybackSettings;
import com.zenderen.playtube.R;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same database singleton as the app, so stored() sees the rows the app writes.
     */
    private final DownloadVideoDao dao = DatabaseHelper.getInstance(app).getSession().getDownloadVideoDao();
    private File folder;

    @Before
    public void setUpDevice() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // A new temporary directory for each test keeps file names apart; setting it through
        // PlaybackSettings makes FileUtils.getDownloadFolder return it.
        folder = Files.createTempDirectory("downloads").toFile();
        PlaybackSettings.setDownloadFolder(folder.getAbsolutePath());
        ShadowStatFs.registerStats(folder, 100000, 50000, 50000);    // Robolectric's StatFs has no free bytes
        // FileDownloader outlives a test: each test starts without its service, so the app starts it.
        // Downloads other tests left behind may still report here: rows are found by title.
        FileDownloader.getImpl().unBindService();
    }

    @Test
    public void rowMenuDownloadsTheVideoWhichThenPlaysAndIsDeleted() throws Exception {
        MainActivity activity = launch("vn");
        RecyclerView trending = rows(activity, TrendingVideoFragment.class);
        // The title of the first trending row; it is used later to find both the download row and
        // the stored DownloadItem.
        String title = ((TextView) trending.getChildAt(0).findViewById(R.id.textView)).getText().toString();
        // Keeps the last permission request made before the tap, so the wait below sees a new
        // request even if one was already made at launch.
        ShadowActivity.PermissionsRequest atStart = shadowOf(activity).getLastRequestedPermission();
        trending.getChildAt(0).findViewById(R.id.menuBtn).performClick();      // without storage permission
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != atStart);
        assertArrayEquals(PermissionUtils.STORAGE_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(stored(title));
        shadowOf(app).grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        // The same tap, now with permission granted, is what starts the download that the download
        // tab is then checked for.
        trending.getChildAt(0).findViewById(R.id.menuBtn).performClick();
        activity.findViewById(R.id.tab_download).performClick();
        RecyclerView downloads = rows(activity, DownloadFragment.class);
        // The row shows the loading text until FileDownloader's service exists. After the test
        // creates it, a percentage must appear, and then the row must show no state text at all,
        // which state() reads as "done".
        waitFor(() -> app.getString(R.string.loading).equals(state(downloads, title)));       // waiting
        startDownloaderService();
        waitFor(() -> state(downloads, title).matches("\\d+%"));
        waitFor(() -> "done".equals(state(downloads, title)));
        File file = new File(folder, title + ".mp4");
        // The file's bytes must equal what the server returns at this path for the stored item's
        // id.
        URL best = new URL(server.baseUrl() + "media/" + stored(title).getId() + "/22.mp4");    // the best mp4
        assertArrayEquals(IOUtils.toByteArray(best), FileUtils.readFileToByteArray(file));

        row(downloads, title).performClick();                       // LocalPlayerTest follows the window
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ExoPlayerViewService.class.getName(), intent.getComponent().getClassName());
        PlayingVideoList list = (PlayingVideoList) intent.getSerializableExtra("KEY_PLAYING_VIDEO_LIST");
        // A finished row plays its local file: the file's path is the playback url.
        assertEquals(file.getPath(), list.getCurrentVideo().getPlaybackUrl());

        chooseFromRowMenu(row(downloads, title), R.id.item_delete);
        confirm();
        // Deleting removes both the row and the file; the stored record is checked after that.
        waitFor(() -> row(downloads, title) == null && !file.exists());
        assertNull(stored(title));
    }

    @Test
    public void deletingAnUnfinishedDownloadDropsItsTempFileAndFailedOnesShowInRedAndDownloadAgain() throws Exception {
        shadowOf(app).grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        MainActivity activity = launch("vn");
        activity.findViewById(R.id.tab_download).performClick();
        RecyclerView downloads = rows(activity, DownloadFragment.class);
        // Calls DownloadHelper.download directly, skipping the row menu; permissions were granted
        // before launch.
        DownloadHelper.download(activity, video("Udl7dXTPyLs", "Rain"));
        waitFor(() -> app.getString(R.string.loading).equals(state(downloads, "Rain")));
        // The delete dialog opens while the download is still waiting and is confirmed only once
        // progress shows, so the deletion meets a running transfer.
        chooseFromRowMenu(row(downloads, "Rain"), R.id.item_delete);         // the dialog asks meanwhile
        startDownloaderService();
        waitFor(() -> state(downloads, "Rain").matches("\\d+%"));     // half of it is here
        // A download that is not finished is written under its file name plus ".temp", and
        // deleting must remove this file too.
        File temp = new File(folder, "Rain.mp4.temp");
        assertTrue(temp.exists());
        confirm();
        waitFor(() -> row(downloads, "Rain") == null && !temp.exists());
        // Waits long enough for the rest of the stream to arrive; after that, neither the row, the
        // record nor either file may come back.
        long end = System.currentTimeMillis() + 2000;                  // past the rest of the stream
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(row(downloads, "Rain"));
        assertNull(stored("Rain"));
        assertFalse(new File(folder, "Rain.mp4").exists() || temp.exists());

        // With the stream url pointed at a path that has no stream list, Snow fails and its text
        // turns red. applyToApp is then run again before the row menu's download item retries, and
        // the retry must leave Snow.mp4 in the folder.
        System.setProperty("playtube.stream.url", server.baseUrl() + "none/");     // no stream list
        DownloadHelper.download(activity, video("WzpF1qH6Yyt", "Snow"));
        waitFor(() -> app.getString(R.string.failed).equals(state(downloads, "Snow")));
        TextView failed = row(downloads, "Snow").findViewById(R.id.percentText);
        assertEquals(Color.RED, failed.getCurrentTextColor());
        server.applyToApp();
        chooseFromRowMenu(row(downloads, "Snow"), R.id.item_download);                // download again
        waitFor(() -> "done".equals(state(downloads, "Snow")) && new File(folder, "Snow.mp4").exists());

        DownloadHelper.download(activity, video("2MzP0ZvzOMh", "Lantern"));      // its media answers 404
        waitFor(() -> app.getString(R.string.failed).equals(state(downloads, "Lantern")));
        // A download whose media answers 404 also ends as failed, and its stored status is 4.
        assertEquals(4, stored("Lantern").getStatus());
    }

    @Test
    public void theTabDropsFinishedRowsWhoseFileIsGoneAndWillNotPlayUnfinishedOnes() throws Exception {
        // Three rows are inserted before launch. Kept and Gone carry file paths, but only kept.mp4
        // is written; Waiting has no path.
        File kept = new File(folder, "kept.mp4");
        FileUtils.writeStringToFile(kept, "x", "UTF-8");
        dao.insert(new DownloadItem("a", "Kept", "", "", "", "", 0, "", 3, 100, "kept.mp4", kept.getPath(), 0, 3));
        dao.insert(new DownloadItem("b", "Gone", "", "", "", "", 0, "", 3, 100, "gone.mp4", folder + "/gone.mp4", 0, 2));
        dao.insert(new DownloadItem("c", "Waiting", "", "", "", "", 0, "", 1, 0, "w.mp4", null, 0, 1));
        MainActivity activity = launch("vn");
        activity.findViewById(R.id.tab_download).performClick();
        RecyclerView downloads = rows(activity, DownloadFragment.class);
        waitFor(() -> row(downloads, "Waiting") != null);
        // Kept is listed above Waiting. Gone, whose file is missing, is removed from both the list
        // and the table when the tab loads.
        assertTrue(downloads.indexOfChild(row(downloads, "Kept")) < downloads.indexOfChild(row(downloads, "Waiting")));
        assertNull(row(downloads, "Gone"));
        assertNull(stored("Gone"));

        row(downloads, "Waiting").performClick();
        // Tapping the waiting row only shows the toast and starts no service.
        assertEquals(app.getString(R.string.cannot_play_this_video), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static VideoItem video(String id, String title) {
        VideoItem video = new VideoItem();
        video.setId(id);
        video.setTitle(title);
        return video;
    }

    /** The list of the activity's fragment of that class (trending: once it shows rows). */
    static RecyclerView rows(MainActivity activity, Class<? extends Fragment> cls) throws Exception {
        // Waits for the fragment to exist. Only for trending does it also wait for rows, because
        // that list loads from the server; other lists may come back empty.
        waitFor(() -> find(activity.getSupportFragmentManager(), cls) != null);
        RecyclerView rows = find(activity.getSupportFragmentManager(), cls).getView().findViewById(R.id.recyclerView);
        if (cls == TrendingVideoFragment.class) waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    /** The download row with that title, or null. */
    private static View row(RecyclerView downloads, String title) {
        // Only rows currently laid out as children are searched, so a row scrolled out of view
        // reads as null.
        for (int i = 0; i < downloads.getChildCount(); i++) {
            View row = downloads.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.textView)).getText().toString())) return row;
        }
        return null;
    }

    /** What the download row shows: its state text, or "done" when it shows none ("" without the row). */
    private static String state(RecyclerView downloads, String title) {
        View row = row(downloads, title);
        if (row == null) return "";
        TextView percent = row.findViewById(R.id.percentText);
        // A hidden percentText counts as "done". The waits compare this value with the loading and
        // failed strings, a percentage, or "done".
        return percent.getVisibility() == View.VISIBLE ? percent.getText().toString() : "done";
    }

    private DownloadItem stored(String title) {
        // Reads every stored row and returns the first whose title matches, or null.
        for (DownloadItem item : dao.loadAll()) if (title.equals(item.getTitle())) return item;
        return null;
    }

    /** Plays the system's part: creates FileDownloader's service once the app has started it. */
    private void startDownloaderService() throws Exception {
        // Robolectric records a service start without creating the service. So the test builds
        // SharedMainProcessService from the recorded intent and runs onCreate and onStartCommand,
        // as the system would. The peek in the wait leaves the intent queued until it is read
        // here.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * Presses the positive button of the latest dialog, which has to be a MaterialDialog.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }
}
