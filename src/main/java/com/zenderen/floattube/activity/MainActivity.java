/*
 * Hosts the main screen, whose content depends on a code check. onCreate starts
 * CodeCheckPresenter, and its showCodeCheck callback chooses between PlayTube mode and online
 * mode. refreshContent then loads the matching root fragment, sets up ads, stores the mode in
 * PlaybackSettings and registers for local overlay-permission requests. The adHelper field stays
 * null until ad setup reports back, and showAdIfNeeded uses it with a persisted counter to space
 * ads out. Folder picks from FolderChooserDialog are passed on as a local broadcast.
 */
package com.zenderen.floattube.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.common.lib.service.ads.AdsHelper;
import com.common.lib.service.config.AppConfig;
import com.common.lib.utils.PermissionUtils;
import com.common.lib.utils.Prefs;
import com.common.lib.utils.crypto.StringCipher;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;
import com.zenderen.floattube.fragment.online.MainOnlineFragment;
import com.zenderen.floattube.fragment.playtube.MainPlayTubeFragment;
import com.zenderen.floattube.presenter.CodeCheckPresenter;
import com.zenderen.floattube.presenter.CodeCheckView;
import com.zenderen.floattube.utils.AdController;
import com.zenderen.floattube.utils.PlaybackSettings;
import com.zenderen.playtube.R;

import java.io.File;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import me.yokeyword.fragmentation.SupportActivity;

public class MainActivity extends SupportActivity implements
        FolderChooserDialog.FolderCallback, CodeCheckView {
    /**
     * Null until AdsHelper.init calls back in setupAds; showAdIfNeeded does nothing while it is
     * null.
     */
    protected AdsHelper adHelper;
    private CodeCheckPresenter codeCheckPresenter;

    /**
     * Lets other components ask for the overlay permission by sending a local
     * ACTION_REQUEST_OVERLAY_PERMISSION broadcast; any other action is ignored.
     */
    private BroadcastReceiver overlayPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_REQUEST_OVERLAY_PERMISSION":
                    requestOverlayPermission();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * False until showCodeCheck receives a non-null result, so online mode is the fallback.
     */
    private boolean isPlayTubeMode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        codeCheckPresenter = new CodeCheckPresenter(this, this);
        // Nothing is loaded into the container here; the screen stays empty until the presenter
        // calls showCodeCheck.
        codeCheckPresenter.checkCode();
    }

    @Override
    public void showCodeCheck(Boolean isVerified){
        // A null result keeps the current mode, which on the first call is the default false, so
        // content still loads in online mode.
        if(isVerified != null){
            isPlayTubeMode = isVerified;
        }

        refreshContent();
    }

    private void refreshContent(){
        if (isPlayTubeMode) {
            loadRootFragment(R.id.fl_container, MainPlayTubeFragment.newInstance());
            setupAds(true);

            // The rating prompt is only set up in PlayTube mode when AppConfig is enabled. With
            // these settings it becomes eligible from the third launch, with no install-day wait,
            // a one-day reminder interval and no later button.
            if (AppConfig.getInstance().isEnabled()) {
                AppRate.with(this).setInstallDays(0).setLaunchTimes(3).setRemindInterval(1).setShowLaterButton(false)
                        .setOnClickButtonListener(new OnClickButtonListener() {
                            @Override
                            public void onClickButton(final int errorCode) {
                                Log.d(MainActivity.class.getName(), Integer.toString(errorCode));
                            }
                        }).monitor();

                AppRate.showRateDialogIfMeetsConditions(this);
            }

        } else {
            loadRootFragment(R.id.fl_container, MainOnlineFragment.newInstance());
            setupAds(false);
        }

        // Stored once the fragment is chosen, so other code reading PlaybackSettings sees the same
        // mode as this screen.
        PlaybackSettings.setPlayTubeMode(isPlayTubeMode);

        registerOverlayReceiver();
    }

    private void setupAds(final boolean isPlayTubeMode) {
        // The first argument is a string that StringCipher decrypts just before the call.
        AdsHelper.init(this,
                StringCipher.decrypt("XvOLlZBiHvHh1VQrT9K6CMcWGe+lmwza5LIZS9MwCS8qRM0mkrbXiHuYKqUtXR8PeciWAelM3V8WRg4aWIuwi7EOrqEs86AX"),
                new AdsHelper.OnInitListener() {
            @Override
            public void onInitialized() {
                adHelper = AdController.create(MainActivity.this);
                // Loads with true only in PlayTube mode when every permission in
                // PermissionUtils.PERMISSIONS is granted; every other case loads with false.
                if (isPlayTubeMode && PermissionUtils.hasPermissions(MainActivity.this, PermissionUtils.PERMISSIONS)) {
                    adHelper.loadAd(true);
                } else {
                    adHelper.loadAd(false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1234 is the request code that requestOverlayPermission uses, so other results are
        // ignored. Settings.canDrawOverlays needs API 23, which holds here because that request is
        // only sent on M and later.
        if (requestCode == 1234) {
            if (Settings.canDrawOverlays(this)) {
                Toast.makeText(this, R.string.permission_overlay_granted, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.permission_overlay_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void requestOverlayPermission() {
        // Below Android M there is no permission screen to open, so the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1234);
        }
    }

    /**
     * Called from refreshContent once the mode is known; onDestroy unregisters the same receiver
     * instance.
     */
    public void registerOverlayReceiver() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("ACTION_REQUEST_OVERLAY_PERMISSION");
        LocalBroadcastManager.getInstance(this).registerReceiver(overlayPermissionReceiver, localIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (overlayPermissionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(overlayPermissionReceiver);
        }

        codeCheckPresenter.detach();
    }

    @Override
    public void onFolderSelection(FolderChooserDialog dialog, File folder) {
        // Sends the chosen folder's absolute path under KEY_FOLDER_NAME to any local receiver
        // listening for ACTION_CHANGE_FOLDER.
        Intent intent = new Intent("ACTION_CHANGE_FOLDER");
        intent.putExtra("KEY_FOLDER_NAME", folder.getAbsolutePath());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onFolderChooserDismissed(FolderChooserDialog dialog) {

    }

    public boolean isPlayTubeMode() {
        return isPlayTubeMode;
    }

    /**
     * Counts calls in the ADS_COUNT preference and acts on every third one. With stored counts 0,
     * 1 and 2, the third call sees 2 % 3 == 2. In PlayTube mode it only loads with true; otherwise
     * it shows the loaded ad and loads the next one. Calls made before adHelper exists are not
     * counted.
     */
    public void showAdIfNeeded() {
        if (adHelper != null) {
            int adsCount = Prefs.getInstance().getInt("ADS_COUNT");
            if (adsCount % 3 == 2) {
                if (isPlayTubeMode) {
                    adHelper.loadAd(true);
                } else {
                    adHelper.showAd();
                    adHelper.loadAd(false);
                }
            }

            adsCount++;
            Prefs.getInstance().putInt("ADS_COUNT", adsCount);
        }
    }
}
