/*
 * Gives the display width in pixels from the system Resources' display metrics, without needing a
 * context.
 */
package com.zenderen.floattube.utils;

import android.content.res.Resources;

public class ScreenUtils {

    /**
     * The width of the display in pixels.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
