/*
 * Hosts a four-tab bottom bar for explore, history, downloads and settings, each tab a fragment
 * shown in R.id.main_content. onCreateView asks for storage permissions when they are missing and
 * waits for ApiKeyManager's onKeysReady before building the tabs. setupBottomBar then maps tab ids
 * to positions and opens position 0. selectTab creates each tab's fragment on first use and after
 * that only shows and hides the stored instances. A local receiver, registered in onResume and
 * unregistered in onPause, requests storage permissions again when a broadcast asks for it.
 */
package com.zenderen.floattube.fragment.playtube;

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

import com.common.lib.utils.PermissionUtils;
import com.zenderen.floattube.presenter.ApiKeyManager;
import com.zenderen.floattube.utils.AdController;
import com.zenderen.playtube.R;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import me.yokeyword.fragmentation.SupportFragment;

public class MainPlayTubeFragment extends SupportFragment {

    @BindView(R.id.bottomBar)
    BottomBar bottomBar;

    /**
     * One slot per tab position, 0 to 3, in the order of the switch in selectTab; null until that
     * tab is first opened.
     */
    private SupportFragment[] fragments = new SupportFragment[4];
    private int currentTab;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_playtube, container, false);
        unbinder = ButterKnife.bind(this, view);

        if (!PermissionUtils.hasPermissions(_mActivity, PermissionUtils.STORAGE_PERMISSIONS)) {
            ActivityCompat.requestPermissions(_mActivity, PermissionUtils.STORAGE_PERMISSIONS, 100);
        }

        // The listener is cleared once it has fired and again in onDestroyView; setupBottomBar
        // uses bottomBar, which is null after unbind.
        ApiKeyManager.getInstance().start(new ApiKeyManager.KeyReadyListener() {
            @Override
            public void onKeysReady() {
                setupBottomBar();
                ApiKeyManager.getInstance().clearListener();
            }
        });

        return view;
    }

    public static MainPlayTubeFragment newInstance() {
        Bundle args = new Bundle();
        MainPlayTubeFragment fragment = new MainPlayTubeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupBottomBar() {
        AdController.setScreenName(_mActivity, "PlayTube Video");
        bottomBar.setOnTabSelectListener((new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                // Tab ids that are not listed leave the current tab as it is.
                switch (tabId) {
                    case R.id.tab_explore:
                        selectTab(0);
                        break;
                    case R.id.tab_recent:
                        selectTab(1);
                        break;
                    case R.id.tab_download:
                        selectTab(2);
                        break;
                    case R.id.tab_setting:
                        selectTab(3);
                        break;
                }
            }
        }), false);
        // The listener was set with false, so it does not report the initial tab; this call shows
        // the explore tab.
        selectTab(0);
    }

    /**
     * Example: with tabs 0 and 1 already created, tapping downloads creates DownloadFragment,
     * loads it, then shows it and hides fragments[currentTab]; tapping history again only swaps
     * which fragment is visible.
     */
    private void selectTab(int position) {
        if (fragments[position] == null) {
            switch (position) {
                case 0:
                    fragments[position] = FirstFragment.newInstance();
                    break;
                case 1:
                    fragments[position] = HistoryFragment.newInstance();
                    break;
                case 2:
                    fragments[position] = DownloadFragment.newInstance();
                    break;
                case 3:
                    fragments[position] = SettingFragment.newInstance();
                    break;
            }
            // first visit of this tab: load its fragment into main_content
            loadMultipleRootFragment(R.id.main_content, 0, fragments[position]);
        }
        // switch from the current tab's fragment to the selected one
        showHideFragment(fragments[position], fragments[currentTab]);
        currentTab = position;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_REQUEST_STORAGE_PERMISSION":
                    // Any local component can bring up the permission prompt by sending this
                    // action while the fragment is resumed.
                    ActivityCompat.requestPermissions(_mActivity, PermissionUtils.STORAGE_PERMISSIONS, 100);
                    break;
            }
        }
    };

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_REQUEST_STORAGE_PERMISSION");
        LocalBroadcastManager.getInstance(_mActivity).registerReceiver(receiver, filter);
    }


    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(_mActivity).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // onPause already handles the receiver, so only the bindings and the ApiKeyManager
        // listener are released here.
        ApiKeyManager.getInstance().clearListener();
    }
}
