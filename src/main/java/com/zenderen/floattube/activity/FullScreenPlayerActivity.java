/*
 * Sets no layout of its own and talks to the rest of the app through the default EventBus. A back
 * press posts FinishFullScreenEvent, and an ExitFullScreenEvent from elsewhere closes the
 * activity. It stays subscribed from onCreate until onDestroy.
 */
package com.zenderen.floattube.activity;

import android.app.Activity;
import android.os.Bundle;

import com.common.lib.utils.Logger;
import com.zenderen.floattube.event.ExitFullScreenEvent;
import com.zenderen.floattube.event.FinishFullScreenEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FullScreenPlayerActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Logger.debug("onBackPressed");
        EventBus.getDefault().post(new FinishFullScreenEvent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventExitFullScreen(ExitFullScreenEvent e){
        finish();
    }
}
