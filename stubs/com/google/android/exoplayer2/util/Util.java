// Stand-in for the ExoPlayer 2.4 API (com.google.android.exoplayer2; the served 2.19 has another API):
// the user agent for http sources.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        // This string leaves out the app version and the ExoPlayerLib tag that ExoPlayer's user
        // agent carries.
        return applicationName + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }
}
