/*
 * Checks the history tab against the server. The first test plays three trending rows through one
 * YouTubeViewService built by hand, then checks the history order and row fields, replay from a
 * row, single delete, the reload broadcast, and clearing the whole list. The second test stores
 * 250 videos to check that only 200 show, and that the table is trimmed back to 200 at most once a
 * day, driven by the "delete_history" time in Prefs.
 */
package com.zenderen.floattube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.common.lib.utils.Prefs;
import com.afollestad.materialdialogs.DialogAction;
import com.common.lib.utils.Prefs;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.adapter.HistoryAdapter;
import com.zenderen.floattube.db.DatabaseHelper;
import com.zenderen.floattube.entity.PlayingVideoList;
import com.zenderen.floattube.entity.VideoItem;
import com.zenderen.floattube.entity.VideoItemDao;
import com.zenderen.floattube.fragment.playtube.HistoryFragment;
import com.zenderen.floattube.helper.PlaybackHistory;
import com.zenderen.floattube.player.YouTubeViewService;
import com.zenderen.playtube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestBase {
    /**
     * One day in milliseconds, used to move the last trim time back past a day.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final VideoItemDao dao = DatabaseHelper.getInstance(app).getSession().getVideoItemDao();

    @Test
    public void playedVideosAreListedNewestFirstAndRowsPlayDeleteAndClear() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = launch("vn");
        waitFor(() -> activity.findViewById(R.id.swipe_container) != null);
        RecyclerView trending = activity.findViewById(R.id.swipe_container).findViewById(R.id.recyclerView);
        waitFor(() -> trending.getChildCount() >= 3);
        ServiceController<YouTubeViewService> player = null;
        for (int i = 0; i < 3; i++) {                     // the user plays rows 0, 1, 2 in turn
            trending.getChildAt(i).performClick();
            Intent play = shadowOf(app).getNextStartedService();
            // The service is built once, from the first intent. Each later tap's intent goes to
            // the same instance with a rising start id.
            if (player == null) player = Robolectric.buildService(YouTubeViewService.class, play).create();
            player.get().onStartCommand(play, 0, i + 1);
            Thread.sleep(10);                              // the user watches a while
        }

        activity.findViewById(R.id.tab_recent).performClick();
        RecyclerView history = historyList(activity);
        waitFor(() -> history.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {                     // newest first, with the row's fields
            // History row i matches trending row 2 - i because the last video played comes first:
            // history row 0 is trending row 2.
            View shown = history.getChildAt(i), played = trending.getChildAt(2 - i);
            for (int id : new int[]{R.id.textView, R.id.channelName, R.id.publishDate}) {
                assertEquals(text(played, id), text(shown, id));
            }
            // The duration sits under a different view id in history rows.
            assertEquals(text(played, R.id.video_duration), text(shown, R.id.video_duration_text));
        }
        // Waits until Glide has set a drawable on the top row's thumbnail.
        waitFor(() -> ((ImageView) history.getChildAt(0).findViewById(R.id.imageView)).getDrawable() != null);

        String second = text(history.getChildAt(1), R.id.textView);
        history.getChildAt(1).performClick();            // plays the shown list from that row
        Intent play = shadowOf(app).getNextStartedService();
        PlayingVideoList list = (PlayingVideoList) play.getSerializableExtra("KEY_PLAYING_VIDEO_LIST");
        // Tapping history row 1 plays the whole shown list, starting from position 1.
        assertEquals(1, list.getCurrentPosition());
        assertEquals(second, list.getCurrentVideo().getTitle());
        // Once the service receives this play, the history list must show that title first.
        player.get().onStartCommand(play, 0, 4);          // played again: it moves to the top
        waitFor(() -> second.equals(text(history.getChildAt(0), R.id.textView)));

        String deleted = list.getCurrentVideo().getId();
        View removed = history.getChildAt(0);
        chooseFromRowMenu(removed, R.id.item_delete);
        removed.performClick();                           // a tap on the row going out plays nothing
        assertNull(shadowOf(app).getNextStartedService());
        waitFor(() -> history.getChildCount() == 2 && dao.count() == 2);
        // Keeps the adapter's current item list, so the wait below can spot a reload by a new list
        // instance.
        List<?> shownBefore = ((HistoryAdapter) history.getAdapter()).getItems();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_RELOAD_HISTORY"));
        waitFor(() -> ((HistoryAdapter) history.getAdapter()).getItems() != shownBefore);  // reloaded
        assertEquals(2, history.getChildCount());
        assertFalse(stored(deleted));

        chooseFromRowMenu(history.getChildAt(0), R.id.item_delete_all);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, history.getChildCount());        // nothing goes before the confirmation
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> history.getChildCount() == 0 && dao.count() == 0);
        // Destroys the service built in the first loop.
        player.destroy();
    }

    @Test
    public void atMost200ShowAndStoredRowsPast200AreTrimmedOnceADay() throws Exception {
        for (int i = 1; i <= 250; i++) {
            // The last constructor argument rises with i, and Video 250 is expected on top.
            dao.insert(new VideoItem("v" + i, "Video " + i, null, null, null, "ch", "", "d", 0, 0, 0, i));
        }
        MainActivity activity = launch("vn");
        waitFor(() -> activity.findViewById(R.id.tab_recent) != null);
        activity.findViewById(R.id.tab_recent).performClick();
        RecyclerView history = historyList(activity);
        // Only 200 rows show, and the first load also trims the table to 200 by dropping the 50
        // oldest, v1 to v50.
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 200);
        assertEquals("Video 250", text(history.getChildAt(0), R.id.textView));
        assertEquals(View.GONE, history.getChildAt(0).findViewById(R.id.video_duration).getVisibility());  // unknown
        assertEquals(200, dao.count());
        assertFalse(stored("v50"));

        PlaybackHistory.add(app, new VideoItem("new", "New one", null, null, null, "ch", "", "d", 0, 0, 0, 0));
        waitFor(() -> "New one".equals(text(history.getChildAt(0), R.id.textView)));
        assertEquals(200, history.getAdapter().getItemCount());
        // One more play gives 201 stored rows while the list still shows 200, because a trim
        // already ran today.
        assertEquals(201, dao.count());                   // the same day: no second trim

        // A day on (the app keeps the last trim's time under "delete_history").
        Prefs.getInstance().putLong("delete_history", System.currentTimeMillis() - DAY - 1000);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_RELOAD_HISTORY"));
        // After the reload the table is cut back to 200, and the oldest row left, v51, is the one
        // removed.
        waitFor(() -> dao.count() == 200);
        assertFalse(stored("v51"));
    }

    /**
     * Finds HistoryFragment by its class-name tag in fl_container's child fragment manager,
     * waiting first for the fragment and then for its view.
     */
    private static RecyclerView historyList(MainActivity activity) throws Exception {
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        waitFor(() -> main.getChildFragmentManager().findFragmentByTag(HistoryFragment.class.getName()) != null);
        Fragment fragment = main.getChildFragmentManager().findFragmentByTag(HistoryFragment.class.getName());
        waitFor(() -> fragment.getView() != null);
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    /** Asks the table itself (dao.load may answer from greenDAO's cache). */
    private boolean stored(String id) {
        return dao.queryBuilder().where(VideoItemDao.Properties.Id.eq(id)).count() > 0;
    }
}
