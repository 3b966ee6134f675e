/*
 * Checks the local videos screen against a content provider registered under the media authority,
 * which serves back the rows the test inserts through the app's own content resolver. Each video
 * is a real file in a temporary folder whose size is a whole number of MiB and whose moov box
 * carries its duration, so the sizes and durations shown can be asserted exactly. The test walks
 * from the folder list into a folder, opens the details dialog, deletes a video, plays one through
 * the local player service, goes back, and deletes a whole folder, checking the store's row count
 * after each delete.
 */
package com.zenderen.floattube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.exoplayer.ExoPlayerViewService;
import com.zenderen.playtube.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalVideosTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test gets a new root that JUnit deletes afterwards, so the Movies and Camera folders
     * always start empty.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The device's MediaStore ("media" authority): files rows; video rows newest first; deletes by _data. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Column order matters because query and delete read by index: 1 is _data, 4 duration, 6
         * media_type and 7 date_added.
         */
        static final String[] COLUMNS = {"_id", "_data", "title", "_display_name", "duration", "resolution", "media_type", "date_added"};
        /**
         * A CopyOnWriteArrayList lets delete remove rows while iterating over them, and lets the
         * test edit a row in place.
         */
        final List<Object[]> rows = new CopyOnWriteArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            Object[] row = new Object[COLUMNS.length];
            // Every column except _id is copied from the values; a key the values lack stays null,
            // as _data does for the row without a file.
            for (int i = 1; i < COLUMNS.length; i++) row[i] = values.get(COLUMNS[i]);
            // The id is the list size plus one, so the fourth insert gets 4.
            row[0] = rows.size() + 1;
            rows.add(row);
            return ContentUris.withAppendedId(uri, (Integer) row[0]);
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the query the app is expected to make is answered; any other selection or sort
            // order fails the test.
            assertEquals("media_type=3", selection);
            assertEquals("date_added DESC", sort);
            List<Object[]> sorted = new ArrayList<>(rows);
            // Sorts by date_added, newest first; the cast requires date_added stored as a Long,
            // which holds since both inserting places put long values.
            sorted.sort((x, y) -> Long.compare((Long) y[7], (Long) x[7]));
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            // Only rows with media_type 3 are returned, compared as an Integer because video puts
            // an int.
            for (Object[] row : sorted) if (Integer.valueOf(3).equals(row[6])) cursor.addRow(row);
            return cursor;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            assertEquals("_data = ?", selection);
            int n = 0;
            // Removes every row whose _data equals the single argument and returns how many went,
            // 1 for one file's path.
            for (Object[] row : rows) if (args[0].equals(row[1]) && rows.remove(row)) n++;
            return n;
        }
    }

    @Test
    public void foldersListTheirVideosWhichShowDetailsDeleteAndPlayLocally() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        File movies = new File(tmp.getRoot(), "Movies"), camera = new File(tmp.getRoot(), "Camera");
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Movies gets a (3661 s, 3 MiB, added 300) and b (60 s, 1 MiB, added 200); Camera gets c
        // (60 s, 1 MiB, added 100).
        File a = video(store, movies, "a.mp4", "Alpha", 3661, 3, 300);
        File b = video(store, movies, "b.mp4", "Beta", 60, 1, 200);
        File c = video(store, camera, "c.mp4", "Gamma", 60, 1, 100);
        store.rows.get(2)[4] = null;                          // c's length isn't known yet: still listed
        ContentValues noFile = new ContentValues();           // a row without a file is skipped
        noFile.put("media_type", 3);
        noFile.put("date_added", 500L);
        // This row has the newest date_added (500) but no _data, so the store holds four rows
        // while the screen still lists two folders.
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), noFile);

        MainActivity activity = launch("vn");
        RecyclerView list = openLocalVideos(activity);
        // Expected folders: Movies with 2 videos, then Camera with 1.
        waitFor(() -> list.getChildCount() == 2);
        assertRow(list.getChildAt(0), R.id.folderName, "Movies", R.id.videoNumber, "2");
        assertRow(list.getChildAt(1), R.id.folderName, "Camera", R.id.videoNumber, "1");

        list.getChildAt(0).performClick();                 // the folder's videos, newest first
        waitFor(() -> "Movies".equals(text(activity.findViewById(R.id.localVideoToolbar), R.id.localVideoTitle))
                && list.getChildCount() == 2);
        // 3661 seconds is 1 hour, 1 minute and 1 second, shown as 1:01:01; 60 seconds has no hour
        // part and shows as 1:00.
        assertRow(list.getChildAt(0), R.id.textView, "a.mp4", R.id.video_duration, "1:01:01");
        assertRow(list.getChildAt(1), R.id.textView, "b.mp4", R.id.video_duration, "1:00");

        chooseFromRowMenu(list.getChildAt(0), R.id.item_detail);
        MaterialDialog details = (MaterialDialog) ShadowDialog.getLatestDialog();
        // a is exactly 3 MiB on disk, shown as 3 MB, together with its full path.
        assertRow(details.getCustomView(), R.id.size, "3 MB", R.id.filePath, a.getPath());
        details.dismiss();

        delete(list.getChildAt(1));
        // Deleting b removes both its file and its row by _data, so the store goes from four rows
        // to three and the folder lists only a.
        waitFor(() -> !b.exists() && list.getChildCount() == 1 && store.rows.size() == 3);

        list.getChildAt(0).performClick();                 // plays in the local player
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(ExoPlayerViewService.class.getName(), play.getComponent().getClassName());
        // The tap only records the service start, so the test creates and starts it; the newest
        // window root is the player, titled from the store's title column (Alpha), not from the
        // file name.
        ServiceController<ExoPlayerViewService> player = Robolectric.buildService(ExoPlayerViewService.class, play).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertEquals("Alpha", text(windows.getViews().get(windows.getViews().size() - 1), R.id.videoTitle));
        player.destroy();

        activity.onBackPressed();                          // back to the folders
        // The wait checks for folderName because video rows lack it, so it passes only once the
        // folder rows are back.
        waitFor(() -> list.getChildCount() == 2 && list.getChildAt(0).findViewById(R.id.folderName) != null);
        // Movies now counts only a.
        assertRow(list.getChildAt(0), R.id.folderName, "Movies", R.id.videoNumber, "1");
        delete(list.getChildAt(1));                        // the Camera folder
        // Deleting the Camera folder removes c's file and row (three rows become two) as well as
        // the folder itself.
        waitFor(() -> !c.exists() && list.getChildCount() == 1 && store.rows.size() == 2);
        assertFalse(camera.exists());
    }

    /** A real mp4 file (moov/mvhd with its length, then filler) and its MediaStore row. */
    private File video(MediaStoreProvider store, File dir, String name, String title, int seconds, int mb, long added) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // Layout: moov of 36 bytes (8-byte header plus a 28-byte mvhd holding 12 zero bytes,
        // timescale 1000 and the duration in milliseconds), then an 8-byte mdat header and (mb <<
        // 20) - 44 bytes of filler, so the file is exactly mb MiB: 3 gives 3,145,728 bytes.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(36); out.writeBytes("moov"); out.writeInt(28); out.writeBytes("mvhd");
            out.writeInt(0); out.writeInt(0); out.writeInt(0); out.writeInt(1000); out.writeInt(seconds * 1000);
            out.writeInt(mb << 20); out.writeBytes("mdat"); out.write(new byte[(mb << 20) - 44]);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", title);
        values.put("_display_name", name);
        // The row's duration is in milliseconds too, e.g. 60000 for 60 seconds.
        values.put("duration", seconds * 1000);
        values.put("resolution", "1280x720");
        values.put("media_type", 3);
        values.put("date_added", added);
        // Inserted through the app's resolver so the row reaches the provider registered under the
        // media authority.
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return file;
    }

    /** The trending toolbar's menu item "Local videos". */
    private static RecyclerView openLocalVideos(MainActivity activity) throws Exception {
        // The toolbar appears asynchronously; its menu action is then performed directly, without
        // opening the overflow menu.
        waitFor(() -> activity.findViewById(R.id.toolbar) != null);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_local_video, 0);
        waitFor(() -> activity.findViewById(R.id.localVideoRecyclerView) != null);
        return activity.findViewById(R.id.localVideoRecyclerView);
    }

    private void delete(View row) {
        // Delete asks for confirmation first, and the dialog's positive button confirms it.
        chooseFromRowMenu(row, R.id.item_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static void assertRow(View row, int id1, String text1, int id2, String text2) {
        assertEquals(text1, text(row, id1));
        assertEquals(text2, text(row, id2));
    }
}
