/*
 * Covers the permission prompts, ad counts, the screen-off message, the banners and the rating
 * prompt across the app's two modes: the online one reached with country "us", and the PlayTube
 * one launched with "vn". Robolectric shadows record permission requests, started activities and
 * services, toasts and dialogs, so every step is asserted from what the app asked the system to
 * do. Ad counts are read before and after three plays, because the third start is where loading or
 * showing an ad happens.
 */
package com.zenderen.floattube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.base.common.billing.premium.PremiumStatus;
import com.common.lib.service.ads.AdsHelper;
import com.common.lib.utils.PermissionUtils;
import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.activity.MainApplication;
import com.zenderen.floattube.fragment.online.MainOnlineFragment;
import com.zenderen.floattube.fragment.playtube.DownloadFragment;
import com.zenderen.floattube.fragment.playtube.HistoryFragment;
import com.zenderen.floattube.player.YouTubeViewService;
import com.zenderen.floattube.utils.AdController;
import com.zenderen.floattube.utils.PlaybackSettings;
import com.zenderen.playtube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionsAdsTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void overlayIsAskedForThenTheThirdStartShowsAnAdAndScreenOffLeavesOneMessage() throws Exception {
        // Set before launch so the screen-off steps at the end show their message.
        PlaybackSettings.setPauseOnScreenOff(true);
        setCountry("us");
        // Built through a controller instead of launch so the activity can later be paused and
        // resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView rows = trendingRows(activity);
        // Storage is asked for on start with request code 100, the same code the PlayTube download
        // uses.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);   // storage, at start
        assertEquals(MainOnlineFragment.class.getName(), ((MainApplication) app).getTracker().getLastSentScreenName());

        for (boolean grant : new boolean[]{false, true}) {      // the user says no, then yes
            rows.getChildAt(0).performClick();
            ShadowLooper.idleMainLooper();
            // Until overlays are allowed, a tap starts no service and instead opens the overlay
            // settings screen with request code 1234.
            assertNull(shadowOf(app).getNextStartedService());
            ShadowActivity.IntentForResult setting = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, setting.intent.getAction());
            assertEquals(1234, setting.requestCode);
            // The result is RESULT_CANCELED both times, so the toast can only follow whether
            // overlays can now be drawn, which the shadow switches before the result arrives.
            ShadowSettings.setCanDrawOverlays(grant);
            shadowOf(activity).receiveResult(setting.intent, Activity.RESULT_CANCELED, null);
            assertEquals(activity.getString(grant ? R.string.permission_overlay_granted : R.string.permission_overlay_denied),
                    ShadowToast.getTextOfLatestToast());
        }

        AdsHelper ads = AdController.getInstance(activity);
        int loaded = ads.getLoadedCount();
        Intent play = null;
        // Overlays are allowed now, so each of the first three trending rows starts
        // YouTubeViewService, and no ad shows before the third.
        for (int i = 0; i < 3; i++) {
            assertEquals(0, ads.getShownCount());
            rows.getChildAt(i).performClick();
            play = shadowOf(app).getNextStartedService();
            assertEquals(YouTubeViewService.class.getName(), play.getComponent().getClassName());
        }
        assertEquals(1, ads.getShownCount());                   // online mode: shown, then the next loaded
        assertEquals(loaded + 1, ads.getLoadedCount());

        // The last play's intent is run as a service so that a player exists when the screen goes
        // off.
        ServiceController<YouTubeViewService> player = Robolectric.buildService(YouTubeViewService.class, play).create().startCommand(0, 1);
        int dialogs = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < 2; i++) {                           // screen off, then back to the app: twice
            broadcast(Intent.ACTION_SCREEN_OFF);
            controller.pause().resume();
        }
        // Two rounds of screen-off and resume add only one dialog, holding the lock screen
        // message.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.lock_screen_message),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        player.destroy();
    }

    @Test
    public void playTubeModeAsksForStorageOnDownloadLoadsAnAdOnTheThirdStartAndShowsBanners() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Storage is granted before launch, so nothing is asked for at start.
        shadowOf(app).grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        MainActivity activity = launch("vn");
        RecyclerView rows = trendingRows(activity);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Taken back before the menu tap, so downloading asks again with code 100 for exactly the
        // storage permissions.
        shadowOf(app).denyPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        rows.getChildAt(0).findViewById(R.id.menuBtn).performClick();     // download
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertArrayEquals(PermissionUtils.STORAGE_PERMISSIONS, asked.requestedPermissions);

        AdsHelper ads = AdController.getInstance(activity);
        int loaded = ads.getLoadedCount();
        // The loaded count stays the same before each of the three taps and grows by one only
        // after the third.
        for (int i = 0; i < 3; i++) {
            assertEquals(loaded, ads.getLoadedCount());
            rows.getChildAt(i).performClick();
        }
        assertEquals(loaded + 1, ads.getLoadedCount());          // PlayTube mode: loaded only
        assertEquals(0, ads.getShownCount());

        // Both the history tab and the download tab carry a banner.
        assertEquals("Ad", bannerText(activity, R.id.tab_recent, HistoryFragment.class));
        assertEquals("Ad", bannerText(activity, R.id.tab_download, DownloadFragment.class));
    }

    @Test
    public void premiumHidesTheHistoryBannerAndTheThirdPlayTubeLaunchAsksForARating() throws Exception {
        // Premium is a static flag, reset in finally so it never leaks into other tests, even when
        // an assertion fails.
        PremiumStatus.setPremium(true);
        try {
            MainActivity activity = null;
            // Three launches: the rating dialog appears on the third, and the last activity is
            // also the one checked for the history banner.
            for (int i = 0; i < 3; i++) activity = launch("vn");
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(activity.getString(hotchemi.android.rate.R.string.rate_dialog_title),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // With premium on, the history banner frame stays empty.
            assertNull(bannerText(activity, R.id.tab_recent, HistoryFragment.class));
        } finally {
            PremiumStatus.setPremium(false);
        }
    }

    private static RecyclerView trendingRows(MainActivity activity) throws Exception {
        waitFor(() -> activity.findViewById(R.id.swipe_container) != null);
        RecyclerView rows = activity.findViewById(R.id.swipe_container).findViewById(R.id.recyclerView);
        // At least three rows, since the tests tap rows 0 to 2.
        waitFor(() -> rows.getChildCount() >= 3);
        return rows;
    }

    /** Opens the tab and returns its banner's label, or null when it has none. */
    private static String bannerText(MainActivity activity, int tab, Class<?> cls) throws Exception {
        waitFor(() -> activity.findViewById(tab) != null);
        activity.findViewById(tab).performClick();
        // Tab screens are child fragments of the fragment in fl_container, tagged with their class
        // name; the wait holds until the child exists and has a view.
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        waitFor(() -> main.getChildFragmentManager().findFragmentByTag(cls.getName()) != null
                && main.getChildFragmentManager().findFragmentByTag(cls.getName()).getView() != null);
        FrameLayout banner = main.getChildFragmentManager().findFragmentByTag(cls.getName()).getView().findViewById(R.id.bannerView);
        // An empty banner frame counts as no banner; otherwise its first child is read as a
        // TextView.
        return banner.getChildCount() == 0 ? null : ((TextView) banner.getChildAt(0)).getText().toString();
    }
}
