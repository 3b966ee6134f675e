/*
 * Hosts a two-tab bottom bar that swaps an explore fragment and a history fragment inside
 * R.id.main_content. onCreateView binds the layout and asks for storage permissions when they are
 * missing. It starts ApiKeyManager and builds the tabs only in its onKeysReady callback, then
 * registers a local broadcast receiver. The receiver can request the permissions again or set
 * showDisclaimer, and onResume then shows the lock-screen message once and records that in Prefs.
 * onDestroyView unbinds the views, clears the ApiKeyManager listener and unregisters the receiver.
 */
package com.zenderen.floattube.fragment.online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.lib.utils.PermissionUtils;
import com.zenderen.floattube.fragment.playtube.FirstFragment;
import com.zenderen.floattube.fragment.playtube.HistoryFragment;
import com.zenderen.floattube.presenter.ApiKeyManager;
import com.zenderen.floattube.utils.AdController;
import com.zenderen.playtube.R;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import com.common.lib.utils.Prefs;

import me.yokeyword.fragmentation.SupportFragment;

public class MainOnlineFragment extends SupportFragment {

    @BindView(R.id.bottomBar)
    BottomBar bottomBar;

    /**
     * Tab fragments indexed by tab position (0 explore, 1 history); a slot stays null until that
     * tab is first selected.
     */
    private SupportFragment[] fragments = new SupportFragment[2];
    /**
     * Index into fragments of the tab now shown; it starts at 0, which matches the first
     * selectTab(0) call.
     */
    private int currentTab;
    Unbinder unbinder;

    /**
     * Set by the ACTION_ON_SCREEN_OFF broadcast and read in onResume; it stays true until the
     * dialog has been shown.
     */
    private boolean showDisclaimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_online, container, false);
        unbinder = ButterKnife.bind(this, view);

        if (!PermissionUtils.hasPermissions(_mActivity, PermissionUtils.STORAGE_PERMISSIONS)) {
            ActivityCompat.requestPermissions(_mActivity, PermissionUtils.STORAGE_PERMISSIONS, 100);
        }

        // Nothing is loaded into main_content until the keys are ready; the listener is cleared
        // once it has fired and again in onDestroyView, since setupBottomBar touches bottomBar,
        // which is null after unbind.
        ApiKeyManager.getInstance().start(new ApiKeyManager.KeyReadyListener() {
            @Override
            public void onKeysReady() {
                setupBottomBar();
                ApiKeyManager.getInstance().clearListener();
            }
        });

        registerReceiver();
        return view;
    }

    public static MainOnlineFragment newInstance() {
        Bundle args = new Bundle();
        MainOnlineFragment fragment = new MainOnlineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupBottomBar() {
        AdController.setScreenName(_mActivity, MainOnlineFragment.class.getName());
        // The false argument keeps the listener from reporting the tab that is already selected,
        // so selectTab(0) below is what shows the first tab.
        bottomBar.setOnTabSelectListener((new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                switch (tabId) {
                    case R.id.tab_explore:
                        selectTab(0);
                        break;
                    case R.id.tab_recent:
                        selectTab(1);
                        break;
                }
            }
        }), false);
        selectTab(0);
    }

    private void selectTab(int position) {
        // Example: a first tap on the recent tab with currentTab 0 creates HistoryFragment, loads
        // it, then shows it and hides the explore fragment; later taps reuse the stored instance.
        // On the very first call both showHideFragment arguments are the explore fragment.
        if (fragments[position] == null) {
            switch (position) {
                case 0:
                    fragments[position] = FirstFragment.newInstance();
                    break;
                case 1:
                    fragments[position] = HistoryFragment.newInstance();
                    break;
            }
            // first visit of this tab: load its fragment into main_content
            loadMultipleRootFragment(R.id.main_content, 0, fragments[position]);
        }
        // switch from the current tab's fragment to the selected one
        showHideFragment(fragments[position], fragments[currentTab]);
        currentTab = position;
    }

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_REQUEST_STORAGE_PERMISSION":
                    ActivityCompat.requestPermissions(_mActivity, PermissionUtils.STORAGE_PERMISSIONS, 100);
                    break;
                case "ACTION_ON_SCREEN_OFF":
                    showDisclaimer = true;
                    break;
            }
        }
    };

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_REQUEST_STORAGE_PERMISSION");
        filter.addAction("ACTION_ON_SCREEN_OFF");
        LocalBroadcastManager.getInstance(_mActivity).registerReceiver(eventReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both must hold: a screen-off broadcast arrived since the flag was last reset, and the
        // pref is not yet set; once the pref is stored, the dialog is not shown again.
        if (showDisclaimer && !Prefs.getInstance().getBoolean("KEY_SHOW_YOUTUBE_DISCLAIMER")) {
            new MaterialDialog.Builder(getActivity())
                    .content(getActivity().getString(R.string.lock_screen_message))
                    .positiveText(getActivity().getString(R.string.ok))
                    .show();
            showDisclaimer = false;
            Prefs.getInstance().putBoolean("KEY_SHOW_YOUTUBE_DISCLAIMER", true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        ApiKeyManager.getInstance().clearListener();
        if (eventReceiver != null) {
            LocalBroadcastManager.getInstance(_mActivity).unregisterReceiver(eventReceiver);
        }
    }
}
