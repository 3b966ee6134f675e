package com.zenderen.floattube.activity;

import android.support.b.b_2;

import com.common.lib.utils.Logger;
import com.common.lib.utils.Prefs;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.liulishuo.filedownloader.q;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.a_2;

public class MainApplication extends b_2 {
    private Tracker analyticsTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Debug logging is off for the whole app.
        Logger.enabled = false;
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Prefs is set up here, before any activity runs; MainActivity reads ADS_COUNT through it.
        Prefs.init(this);
        initAnalytics();
        d.a.a.a.b_2.a(this);

        a_2.a(new GoogleMaterial());
        q.a(getApplicationContext());
    }

    private void initAnalytics(){
        analyticsTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.enableAutoActivityTracking(true);
        analyticsTracker.enableExceptionReporting(true);
    }

    /**
     * Returns null until onCreate has run initAnalytics.
     */
    public Tracker getTracker(){
        return analyticsTracker;
    }

}
