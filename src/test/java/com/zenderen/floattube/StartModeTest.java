/*
 * Checks which mode the stored country picks at launch: "vn" gives MainPlayTubeFragment with four
 * bottom tabs, and "us" gives MainOnlineFragment with two, and PlaybackSettings records the
 * choice. Tab clicks are checked through shown, which looks into the main fragment's child
 * manager. The third test swaps RxJava's computation scheduler for a list, so the test decides
 * when the API-key fetch runs. It then checks that a fetch finishing after the screen is
 * destroyed, and a failed fetch, leave no saved key or timestamp; the After method restores the
 * default schedulers.
 */
package com.zenderen.floattube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.common.lib.utils.Prefs;
import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.fragment.online.MainOnlineFragment;
import com.zenderen.floattube.fragment.playtube.DownloadFragment;
import com.zenderen.floattube.fragment.playtube.HistoryFragment;
import com.zenderen.floattube.fragment.playtube.MainPlayTubeFragment;
import com.zenderen.floattube.fragment.playtube.SettingFragment;
import com.zenderen.floattube.utils.PlaybackSettings;
import com.zenderen.playtube.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class StartModeTest extends AppTestBase {

    /**
     * Returns the first child fragment of the class that is not hidden, or null. Passing
     * Fragment.class matches any visible child, and tabs are switched by hiding, so the visible
     * one is the current tab.
     */
    private static Fragment shown(Fragment parent, Class<?> cls) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f) && !f.isHidden()) return f;
        }
        return null;
    }

    @Test
    public void countryInListOpensPlayTubeModeWithFourWorkingTabs() throws Exception {
        final MainActivity activity = launch("vn");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) != null);
        final Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(main instanceof MainPlayTubeFragment);
        assertTrue(activity.isPlayTubeMode() && PlaybackSettings.isPlayTubeMode());
        // The bar is counted only once some tab fragment is visible.
        waitFor(() -> shown(main, Fragment.class) != null);
        ViewGroup bar = activity.findViewById(R.id.bottomBar);
        assertEquals(4, bar.getChildCount());
        waitFor(() -> activity.findViewById(R.id.swipe_container) != null);

        activity.findViewById(R.id.tab_recent).performClick();
        waitFor(() -> shown(main, HistoryFragment.class) != null);
        activity.findViewById(R.id.tab_download).performClick();
        waitFor(() -> shown(main, DownloadFragment.class) != null);
        activity.findViewById(R.id.tab_setting).performClick();
        waitFor(() -> shown(main, SettingFragment.class) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.secondLayout).getVisibility());
        // The history tab is looked up by its class-name tag; going back to recent must show that
        // same instance, so tabs are kept and shown again rather than recreated.
        Fragment history = main.getChildFragmentManager().findFragmentByTag(HistoryFragment.class.getName());
        activity.findViewById(R.id.tab_recent).performClick();
        waitFor(() -> shown(main, HistoryFragment.class) == history);
    }

    @Test
    public void otherCountryOpensOnlineModeWithTwoTabs() throws Exception {
        final MainActivity activity = launch("us");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_container) != null);
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(main instanceof MainOnlineFragment);
        // The saved mode must be off for a country outside the PlayTube list.
        assertTrue(!PlaybackSettings.isPlayTubeMode());
        ViewGroup bar = activity.findViewById(R.id.bottomBar);
        assertEquals(2, bar.getChildCount());
        waitFor(() -> activity.findViewById(R.id.swipe_container) != null);
        activity.findViewById(R.id.tab_recent).performClick();
        waitFor(() -> shown(main, HistoryFragment.class) != null);
    }

    @After
    public void resetSchedulers() {
        // Clears the scheduler handler so later tests schedule normally.
        RxJavaPlugins.reset();
    }

    @Test
    public void keysComingAfterTheScreenIsGoneAreDroppedAndAFailedFetchSavesNoKey() throws Exception {
        List<Runnable> fetches = new ArrayList<>();          // the key fetches, run when the test says
        // Schedulers.from uses the list's add as its executor, so every computation task is queued
        // and not run.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.from(fetches::add));
        setCountry("us");
        // The controller is kept so the activity can be destroyed by hand before its fetch
        // completes.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !fetches.isEmpty());
        first.pause().stop().destroy();                       // left before the keys come
        // The queued fetch runs only after the destroy, and settle runs whatever it posts back to
        // the gone screen.
        fetches.remove(0).run();
        settle();

        MainActivity again = launch("us");                    // started again in the same process
        waitFor(() -> !fetches.isEmpty());
        fetches.remove(0).run();                              // this fetch fails too
        waitFor(() -> again.findViewById(R.id.swipe_container) != null);
        // Neither the late fetch nor the failed one may leave a timestamp or a key in Prefs.
        assertEquals(0, Prefs.getInstance().getLong("time_stamp"));
        assertNull(Prefs.getInstance().getString("KEY_APP_API_KEY"));
    }
}
