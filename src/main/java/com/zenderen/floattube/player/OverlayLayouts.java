/*
 * Builds the window sizes and WindowManager layout params for the player overlay in its three
 * modes. The floating window takes its size from the screen width and a stored ratio. The expanded
 * and full-screen windows both fill the parent. The floating height is a fixed top bar height plus
 * a 16:9 video height computed from getPlayerWidth.
 */
package com.zenderen.floattube.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.WindowManager;

import com.zenderen.floattube.utils.PlaybackSettings;
import com.zenderen.floattube.utils.ScreenUtils;
import com.zenderen.playtube.R;

public class OverlayLayouts {


    /**
     * Width in pixels is the stored size ratio times the screen width, so 0.5 on a 1080-pixel
     * screen gives 540. Callers cast the result to int.
     */
    public static float getPlayerWidth() {
        float ratio = PlaybackSettings.getPlayerSizeRatio();
        return ratio * ScreenUtils.getScreenWidth();
    }

    /**
     * Integer math truncates: a width of 540 gives 4860 / 16 = 303, not 303.75.
     */
    public static int getHeightFor16x9(int width) {
        return width * 9 / 16;
    }

    /**
     * Returns a new object each time. params may be null, as it is on first creation, and then x
     * and y keep their default of 0.
     */
    public static WindowManager.LayoutParams createFloatParams(Context context, WindowManager.LayoutParams params) {
        int width = (int) OverlayLayouts.getPlayerWidth();
        int videoHeight = OverlayLayouts.getHeightFor16x9(width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.top_floating_height) + videoHeight;
        WindowManager.LayoutParams newParams = new WindowManager.LayoutParams(
                width, height,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Carrying x and y over keeps the window where the user dragged it when its size is
        // rebuilt.
        if (params != null) {
            newParams.x = params.x;
            newParams.y = params.y;
        }

        return newParams;
    }


    /**
     * Unlike the expanded params, these add FLAG_LAYOUT_IN_SCREEN and FLAG_NOT_FOCUSABLE. The
     * window is laid out over the whole screen and never takes key focus.
     */
    public static WindowManager.LayoutParams createFullScreenParams() {
        return new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
    }


    /**
     * Leaves out FLAG_NOT_FOCUSABLE, so the expanded window can take focus. FLAG_NOT_TOUCH_MODAL
     * still lets touches outside it reach the windows behind.
     */
    public static WindowManager.LayoutParams createExpandedParams() {
        return new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
    }


}
