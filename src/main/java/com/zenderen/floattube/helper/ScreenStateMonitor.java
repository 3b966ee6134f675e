/*
 * Turns the system's screen-on, screen-off and unlock broadcasts into calls on one
 * ScreenStateListener. The receiver is registered on the context given at construction. register
 * and unregister must be called in pairs on that same context. The listener can be set or swapped
 * at any time, because it is read on each broadcast.
 */
package com.zenderen.floattube.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a player service when the screen turns on or off and when the user unlocks it.
 */
public class ScreenStateMonitor {
    /**
     * The same context both registers and unregisters the receiver, so it must stay the one passed
     * in.
     */
    private final Context context;
    private ScreenStateListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before setListener, or after the listener is cleared, are
            // dropped.
            if (listener == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Turning the screen on is reported as a collapse request, not as a screen-on
                // event.
                listener.onCollapseRequest();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // USER_PRESENT arrives after the keyguard is dismissed, so it follows the
                // screen-on call.
                listener.onUnlockScreen();
            }
        }
    };

    public ScreenStateMonitor(Context context) {
        this.context = context;
    }

    public void setListener(ScreenStateListener listener) {
        this.listener = listener;
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // These screen actions are delivered only to receivers registered at runtime, which is why
        // this is not done in the manifest.
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        // Android throws IllegalArgumentException when a receiver that is not registered is
        // unregistered, so each call must follow a register.
        context.unregisterReceiver(receiver);
    }

    public interface ScreenStateListener {
        void onCollapseRequest();

        void onScreenOff();

        void onUnlockScreen();
    }
}
