package com.zenderen.floattube.activity;

import android.app.Activity;
import android.os.Bundle;

import com.common.lib.utils.Logger;
import com.zenderen.floattube.event.ExitFullScreenEvent;
import com.zenderen.floattube.event.FinishFullScreenEvent;

import org.greenrobot.eventbus.c_2;
import org.greenrobot.eventbus.j;

/**
 * Full-screen player screen that closes itself when an ExitFullScreenEvent arrives.
 */
public class FullScreenPlayerActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the call in onDestroy; keep both so events stop reaching this instance once
        // it is destroyed.
        c_2.a().a(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Logger.debug("onBackPressed");
        // Posted after super.onBackPressed, so listeners hear of it once the activity is already
        // finishing.
        c_2.a().c(new FinishFullScreenEvent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        c_2.a().b(this);
    }

    @j
    public void onEventExitFullScreen(ExitFullScreenEvent e){
        finish();
    }
}
