/*
 * Sets up process-wide services once at app start. Logging is switched off, then the Mobile Ads
 * SDK, the Prefs singleton, an analytics tracker, JodaTimeAndroid, the Google Material icon font
 * and FileDownloader are set up, in that order. Prefs.init has to run before any activity reads
 * Prefs. getTracker returns the tracker that initAnalytics builds.
 */
package com.zenderen.floattube.activity;

import android.support.multidex.MultiDexApplication;

import com.common.lib.utils.Logger;
import com.common.lib.utils.Prefs;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.liulishuo.filedownloader.FileDownloader;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.Iconics;

import net.danlew.android.joda.JodaTimeAndroid;

public class MainApplication extends MultiDexApplication {
    private Tracker analyticsTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.enabled = false;
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        Prefs.init(this);
        initAnalytics();
        JodaTimeAndroid.init(this);

        Iconics.registerFont(new GoogleMaterial());
        FileDownloader.setup(getApplicationContext());
    }

    private void initAnalytics(){
        analyticsTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        analyticsTracker.enableAdvertisingIdCollection(true);
        analyticsTracker.enableAutoActivityTracking(true);
        analyticsTracker.enableExceptionReporting(true);
    }

    public Tracker getTracker(){
        return analyticsTracker;
    }

}
