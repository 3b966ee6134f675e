/*
 * Turns a release of the back key inside this layout into a WindowSizeChangedEvent on the default
 * EventBus and consumes it. Every other key event goes through the normal LinearLayout dispatch.
 */
package com.zenderen.floattube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.common.lib.utils.Logger;

import com.zenderen.floattube.event.WindowSizeChangedEvent;

import org.greenrobot.eventbus.EventBus;

public class BackButtonAwareLinearLayout extends LinearLayout {

    public BackButtonAwareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_UP is matched, so the back press's DOWN event still goes to super and the
        // event is posted once per press.
        if (event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            Logger.debug("dispatchKeyEvent");
            EventBus.getDefault().post(new WindowSizeChangedEvent());
            return true;
        }

        return super.dispatchKeyEvent(event);
    }
}
