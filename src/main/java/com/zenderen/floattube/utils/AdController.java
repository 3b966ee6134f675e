/*
 * Holds one AdsHelper in a static field and sends analytics screen views through the application's
 * Tracker. create always replaces the held helper with one built on the given activity, while
 * getInstance builds one from a plain context only when none is held yet, so which helper callers
 * get depends on which of the two ran first.
 */
package com.zenderen.floattube.utils;

import android.app.Activity;
import android.content.Context;

import com.common.lib.service.ads.AdsHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenderen.floattube.activity.MainApplication;

/**
 * Keeps the app's one AdsHelper and sends screen names to analytics.
 */
public class AdController {
    private static AdsHelper adsHelper;

    public static AdsHelper create(Activity activity) {
        adsHelper = new AdsHelper(activity);
        return adsHelper;
    }

    public static AdsHelper getInstance(Context context) {
        if (adsHelper == null) {
            adsHelper = new AdsHelper(context);
        }
        return adsHelper;
    }

    public static void setScreenName(Context context, String name) {
        // The cast requires the application object to be MainApplication; when its tracker is
        // null, no hit is sent.
        Tracker tracker = ((MainApplication) context.getApplicationContext()).getTracker();
        if (tracker != null) {
            tracker.setScreenName(name);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
