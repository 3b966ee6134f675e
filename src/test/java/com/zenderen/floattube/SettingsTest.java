/*
 * Drives the setting screens through real clicks: the video-size dialog, the pause-on-screen-off
 * switch and the download-folder chooser, on the PlayTube-mode tab of MainActivity and on
 * OnlineSettingActivity. Each test launches the app with the inherited launch and waitFor helpers.
 * It takes the newest dialog from ShadowDialog and works it with choose, which taps a list row and
 * then the positive button. Each result is checked three ways: the label on screen, the value
 * PlaybackSettings keeps, and either the running player's window or the permission request the
 * activity made.
 */
package com.zenderen.floattube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.lib.utils.PermissionUtils;
import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.activity.OnlineSettingActivity;
import com.zenderen.floattube.player.YouTubeViewService;
import com.zenderen.floattube.utils.FileUtils;
import com.zenderen.floattube.utils.PlaybackSettings;
import com.zenderen.playtube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {
    /**
     * The Robolectric application, used both for shadow permission calls and for the
     * window-manager lookup in playerWindow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingTabResizesRunningPlayerKeepsPauseSwitchAndChoosesFolder() throws Exception {
        // Storage is granted up front, so the folder button opens its dialog at once instead of
        // the permission flow the third test covers.
        shadowOf(app).grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        // A created player service has to exist because the new size is read back from its window;
        // it is destroyed at the end of the test.
        ServiceController<YouTubeViewService> player = Robolectric.buildService(YouTubeViewService.class).create();
        MainActivity activity = openSettingTab();
        TextView size = activity.findViewById(R.id.videoSize);

        activity.findViewById(R.id.changeSizeBtn).performClick();
        MaterialDialog sizes = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog opens with index 1 preselected, and the label must already show that option's
        // pixels before anything is chosen.
        assertEquals(pixels(sizes, 1), size.getText().toString());   // medium, preselected
        assertEquals(1, sizes.getSelectedIndex());
        choose(sizes, 2);                                              // large, OK
        String large = pixels(sizes, 2);
        assertEquals(large, size.getText().toString());
        // Cutting the "WxH" text at 'x' keeps the width, so this proves the running player's
        // window was resized and not only the label.
        assertEquals(large.substring(0, large.indexOf('x')), String.valueOf(playerWindow().width));

        // Tapping the row flips the saved flag; a freshly launched MainActivity then has to read
        // it back into its switch.
        activity.findViewById(R.id.pauseSettingBtn).performClick();
        assertTrue(PlaybackSettings.isPauseOnScreenOff());
        MainActivity restarted = openSettingTab();
        assertTrue(((SwitchCompat) restarted.findViewById(R.id.pauseVideoSettingSwitch)).isChecked());

        // The folder dialog lists folders under external storage, so Movies is made first; mkdirs
        // returning true also shows it did not exist yet.
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        assertTrue(movies.mkdirs());
        restarted.findViewById(R.id.changeDownloadFolderBtn).performClick();
        // Pending main-looper work is run so that the folder dialog exists before it is fetched.
        ShadowLooper.idleMainLooper();
        MaterialDialog folders = (MaterialDialog) ShadowDialog.getLatestDialog();
        choose(folders, folders.getItems().indexOf("Movies"));         // opens it, then "choose"
        String path = movies.getAbsolutePath();
        // Label, saved setting and FileUtils must all agree on the absolute path of the chosen
        // folder.
        assertEquals(path, ((TextView) restarted.findViewById(R.id.downloadFolder)).getText().toString());
        assertEquals(path, PlaybackSettings.getDownloadFolder());
        assertEquals(path, FileUtils.getDownloadFolder());                 // where downloads go
        player.destroy();
    }

    @Test
    public void onlineModeSettingScreenShowsAndChangesTheSize() throws Exception {
        // Country "us" opens online mode, as StartModeTest checks, and that mode's trending page
        // carries the setting action.
        MainActivity activity = launch("us");
        waitFor(() -> activity.findViewById(R.id.swipe_container) != null);
        // The swipe container's grandparent is the trending page's root, so the toolbar lookup
        // stays inside that page.
        View trending = (View) activity.findViewById(R.id.swipe_container).getParent().getParent();
        ((Toolbar) trending.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_setting, 0);
        // Robolectric only records started activities, so the settings screen is built from the
        // recorded intent.
        Intent open = shadowOf(app).getNextStartedActivity();
        OnlineSettingActivity settings = Robolectric.buildActivity(OnlineSettingActivity.class, open).setup().get();
        TextView size = settings.findViewById(R.id.videoSize);

        settings.findViewById(R.id.changeSizeBtn).performClick();
        MaterialDialog sizes = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(pixels(sizes, 1), size.getText().toString());
        choose(sizes, 2);
        assertEquals(pixels(sizes, 2), size.getText().toString());
        // The home item in the action bar must finish the settings screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void folderButtonAsksForStoragePermissionThenReplaysTheClick() throws Exception {
        // Permissions are not granted in this test, so the activity asks at start; that request is
        // denied, which means the folder click has to ask again.
        MainActivity activity = openSettingTab();
        answerPermissionDialog(activity, PackageManager.PERMISSION_DENIED);   // the one asked at start
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.changeDownloadFolderBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(PermissionUtils.STORAGE_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The click produced only a permission request; the latest dialog being the same object
        // proves no folder dialog was shown.
        assertSame(before, ShadowDialog.getLatestDialog());            // no folder dialog yet

        answerPermissionDialog(activity, PackageManager.PERMISSION_GRANTED);
        // One second of looper time lets the delayed replay run, and the extra idle runs whatever
        // that replay posts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);              // the replayed click
        ShadowLooper.idleMainLooper();
        MaterialDialog folders = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The folder dialog's title is the folder it is browsing, which starts at the external
        // storage root.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), folders.getTitleView().getText().toString());

        // Granted, then the app is left within the second: nothing is replayed on the gone screen.
        folders.dismiss();
        // Storage is revoked again so the next click goes through the request path once more.
        shadowOf(app).denyPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        activity.findViewById(R.id.changeDownloadFolderBtn).performClick();
        answerPermissionDialog(activity, PackageManager.PERMISSION_GRANTED);
        // launched holds the controller of the activity that launch started; destroying it here
        // ends the screen before the one-second delay runs out.
        launched.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The latest dialog is still the dismissed folder dialog, so no dialog was shown for the
        // destroyed screen.
        assertSame(folders, ShadowDialog.getLatestDialog());
    }

    /** Plays the system's permission dialog: answers the activity's pending request for all it asked. */
    private void answerPermissionDialog(MainActivity activity, int answer) {
        // Activity.requestPermissions starts the system request intent for a result, and the
        // shadow records that intent with the requested names as an extra.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, answer);
        // The shadow application is granted first, so later permission checks agree with the
        // result array.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(names);
        // RESULT_OK plus the names and results extras is what Activity unpacks into
        // onRequestPermissionsResult.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * Country "vn" opens PlayTube mode; each step waits because the tabs and the setting views
     * appear asynchronously.
     */
    private static MainActivity openSettingTab() throws Exception {
        MainActivity activity = launch("vn");
        waitFor(() -> activity.findViewById(R.id.tab_setting) != null);
        activity.findViewById(R.id.tab_setting).performClick();
        waitFor(() -> activity.findViewById(R.id.videoSize) != null);
        return activity;
    }

    /** The "WxH" an option of the size dialog shows, e.g. "Large (290x203)" gives "290x203". */
    private static String pixels(MaterialDialog dialog, int index) {
        // The text between the brackets is taken, e.g. "Small (200x140)" gives "200x140"; an item
        // without brackets makes substring throw.
        String item = dialog.getItems().get(index).toString();
        return item.substring(item.indexOf('(') + 1, item.indexOf(')'));
    }

    /** Taps a row of the dialog's list, then its positive button. */
    private static void choose(MaterialDialog dialog, int index) {
        // The first idle lets the list lay out view holders, the second applies the row selection
        // before OK, and the last finishes the callbacks before the asserts.
        ShadowLooper.idleMainLooper();
        dialog.getRecyclerView().findViewHolderForAdapterPosition(index).itemView.performClick();
        ShadowLooper.idleMainLooper();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Goes through every view in the shadow window manager and counts those holding expandWindow
     * as player windows. The last match wins, so the newest player's params come back; the result
     * is null if no player window exists.
     */
    private WindowManager.LayoutParams playerWindow() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        WindowManager.LayoutParams last = null;                        // the newest player's window
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.expandWindow) != null) last = (WindowManager.LayoutParams) view.getLayoutParams();
        }
        return last;
    }
}
