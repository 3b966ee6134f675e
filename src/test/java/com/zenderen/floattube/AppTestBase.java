package com.zenderen.floattube;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;

import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.db.DatabaseHelper;
import com.zenderen.floattube.entity.DaoSession;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Starts the stand-in server for each test and drives the main looper the way the device would. */
public abstract class AppTestBase {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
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
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Idles the main looper in small clock steps until the condition holds (30 s of real time). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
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
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            T child = find(f.getChildFragmentManager(), cls);
            if (child != null) return child;
        }
        return null;
    }

    /** Idles the main looper for 0.8 s of real time, so that a load that should not come would. */
    protected static void settle() throws Exception {
        long end = System.currentTimeMillis() + 800;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
