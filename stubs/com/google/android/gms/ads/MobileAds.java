// Stand-in for the Google Mobile Ads SDK entry point (play-services-ads, not served): no network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }

    /** The id given to initialize, or null; for tests. */
    public static String getAppId() {
        return appId;
    }
}
