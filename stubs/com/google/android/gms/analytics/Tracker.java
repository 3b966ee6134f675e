// Stand-in for the Google Analytics tracker (play-services-analytics needs AndroidX): it keeps the
// screen name of the last hit sent, nothing leaves the device.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String screenName;
    private String lastSentScreenName;

    /**
     * These switches are ignored, while the real tracker turns on ad id collection, activity
     * tracking and exception reporting.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        lastSentScreenName = screenName;
    }

    /** The screen name current when the last hit was sent; for tests. */
    public String getLastSentScreenName() {
        return lastSentScreenName;
    }
}
