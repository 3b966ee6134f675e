/*
 * Base class for the Robolectric tests. Before each test it starts a StandInServer, points the app
 * at it and empties the video and download tables, because the database singleton lives on between
 * tests in the same JVM. launch sets the network country and then builds MainActivity. waitFor and
 * settle step the main looper in 50 ms slices while real threads keep running. The remaining
 * helpers find fragments, pick popup menu items, send broadcasts and touch events, and read the
 * play intent that a tap on a row starts.
 */
package com.zenderen.floattube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.db.DatabaseHelper;
import com.zenderen.floattube.entity.DaoSession;
import com.zenderen.floattube.entity.PlayingVideoList;
import com.zenderen.floattube.player.YouTubeViewService;
import com.zenderen.playtube.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Starts the stand-in server for each test and drives the main looper the way the device would. */
public abstract class AppTestBase {
    protected StandInServer server;
    /** The activity that launch started last. */
    protected static ActivityController<MainActivity> launched;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        // The server is started first, so the app is pointed at one that is already listening.
        // DownloadTest calls applyToApp again after it sets the playtube.stream.url property to
        // another path.
        server.applyToApp();
        // The app's singletons outlive a test in this JVM: start each test with empty tables.
        DaoSession session = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getSession();
        session.getVideoItemDao().deleteAll();
        session.getDownloadVideoDao().deleteAll();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Sets the device's network country; a country in R.array.disallow_code gives PlayTube mode. */
    protected static void setCountry(String iso) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkCountryIso(iso);
    }

    protected static MainActivity launch(String country) throws Exception {
        setCountry(country);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // fragments are already loading when launch returns.
        launched = Robolectric.buildActivity(MainActivity.class).setup();
        return launched.get();
    }

    /** Idles the main looper in small clock steps until the condition holds (30 s of real time). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time, not the looper's clock, because background threads
        // such as network loads need real time. Each pass also moves the shadow clock on by 50 ms
        // so that posted delays fire. A condition still false after 30 s fails the test with
        // "timed out".
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            Thread.sleep(5);
        }
        fail("timed out");
    }

    /** The first fragment of that class, searched down through the child fragment managers. */
    protected static <T> T find(FragmentManager fm, Class<T> cls) {
        // Searches depth-first: each fragment is checked before its children, and the first match
        // in list order wins. Returns null when no level has a match.
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            T child = find(f.getChildFragmentManager(), cls);
            if (child != null) return child;
        }
        return null;
    }

    /** Idles the main looper for 0.8 s of real time, so that a load that should not come would. */
    protected static void settle() throws Exception {
        // Has no condition and always runs the full 0.8 s, so a test can then assert that
        // something did not happen during that time.
        long end = System.currentTimeMillis() + 800;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Taps the row's menu button, then the item with that id in the popup menu it shows. */
    protected static void chooseFromRowMenu(View row, int itemId) {
        row.findViewById(R.id.menuBtn).performClick();
        ShadowLooper.idleMainLooper();
        // The popup menu opens as a window of its own, taken here as the last window view. Its
        // ListView is found by a depth-first search through that window.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // performItemClick is given the row view, position and id as a real tap would pass
                // them. If no item has the id, the AssertionError names it.
                menu.performItemClick(menu.getChildAt(i), i, menu.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    /** The text of the TextView with that id under the view. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Sends a system broadcast (the screen going off, on, unlocked) and lets the app handle it. */
    protected static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    /** A finger put down on the window at (x, y), then moved by (dx, dy). */
    protected static void drag(View window, float x, float y, float dx, float dy) {
        // Both events use 0 for down time and event time, and the move is relative to the down
        // point, e.g. x = 100 with dx = 30 moves the finger to 130.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
    }

    /** Taps the list's row and returns the list that the YouTube player service was started to play. */
    protected static PlayingVideoList tapToPlay(RecyclerView list, int position) throws Exception {
        // The row may be off screen, so the list is scrolled to it and the looper idled until a
        // holder is bound for that position.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // getNextStartedService takes the oldest start that has not been read yet, so any earlier
        // unread start would be the one checked here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(YouTubeViewService.class.getName(), intent.getComponent().getClassName());
        assertEquals("ACTION_PLAY_VIDEO_LIST", intent.getAction());
        return (PlayingVideoList) intent.getSerializableExtra("KEY_PLAYING_VIDEO_LIST");
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
