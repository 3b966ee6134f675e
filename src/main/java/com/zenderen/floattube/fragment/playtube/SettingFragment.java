package com.zenderen.floattube.fragment.playtube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;
import com.zenderen.floattube.activity.MainActivity;
import com.zenderen.floattube.entity.PlayerSizeOption;
import com.zenderen.floattube.player.OverlayLayouts;
import com.zenderen.floattube.player.PlayerStarter;
import com.zenderen.floattube.utils.FileUtils;
import com.zenderen.floattube.utils.PlaybackSettings;
import com.zenderen.floattube.utils.ScreenUtils;
import com.zenderen.playtube.R;
import com.common.lib.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Settings screen: popup player size, pause-video switch and, in PlayTube mode only, the download
 * folder.
 */
public class SettingFragment extends SupportFragment {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.videoSize)
    TextView videoSize;

    @BindView(R.id.downloadFolder)
    TextView downloadFolder;

    @BindView(R.id.pauseVideoSettingSwitch)
    SwitchCompat pauseVideoSettingSwitch;

    @BindView(R.id.secondLayout)
    LinearLayout secondLayout;

    private Handler handler;
    /**
     * Id of the button to click again once storage permission is granted.
     */
    private int pendingButtonId;

    Unbinder unbinder;

    private BroadcastReceiver folderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Lets the extras be read with this app's class loader.
            intent.setExtrasClassLoader(getClass().getClassLoader());

            String action = intent.getAction();
            // Only the folder-change action is handled; the new name is both shown and saved.
            switch (action) {
                case "ACTION_CHANGE_FOLDER":
                    String folderName = intent.getStringExtra("KEY_FOLDER_NAME");
                    downloadFolder.setText(folderName);

                    PlaybackSettings.setDownloadFolder(folderName);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        setupViews();

        return rootView;
    }

    public void setupViews() {
        title.setText(getString(R.string.setting));

        updateVideoSize();

        // The download-folder row is shown only in PlayTube mode.
        if (((MainActivity) getActivity()).isPlayTubeMode()) {
            downloadFolder.setText(FileUtils.getDownloadFolder());
            secondLayout.setVisibility(View.VISIBLE);
        } else {
            secondLayout.setVisibility(View.GONE);
        }

        pauseVideoSettingSwitch.setChecked(PlaybackSettings.isPauseOnScreenOff());
    }

    public static SettingFragment newInstance() {
        Bundle args = new Bundle();

        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @OnClick(R.id.changeSizeBtn)
    public void onchangeSizeBtnClicked() {
        final List<PlayerSizeOption> sizeOptions = new ArrayList<>();
        sizeOptions.add(new PlayerSizeOption(getString(R.string.small), 0.50f));
        sizeOptions.add(new PlayerSizeOption(getString(R.string.medium), 2.0f / 3));
        sizeOptions.add(new PlayerSizeOption(getString(R.string.large), 10.0f / 11));

        // Stays -1, with no option preselected, when the saved ratio equals none of the three
        // below.
        int selectedIndex = -1;
        for (int i = 0; i < sizeOptions.size(); i++) {
            PlayerSizeOption item = sizeOptions.get(i);
            // Example: a 1080 px wide screen at 0.5 gives 540 px wide and 540 * 9 / 16 = 303 px of
            // video, plus the top bar height.
            int width = (int) (ScreenUtils.getScreenWidth() * item.getRatio());
            int height = width * 9 / 16 + _mActivity.getResources().getDimensionPixelSize(R.dimen.top_floating_height);
            item.setTitle(item.getTitle() + " (" + width + "x" + height + ")");

            // Exact float match; the saved ratio is set from these same values when an option is
            // chosen.
            if (item.getRatio() == PlaybackSettings.getPlayerSizeRatio()) {
                selectedIndex = i;
            }
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.choose_popup_player_size)
                .items(sizeOptions)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        PlaybackSettings.setPlayerSizeRatio(sizeOptions.get(which).getRatio());

                        // Notifies the player of the new size, then refreshes the label here.
                        PlayerStarter.notifyWindowSizeChanged();
                        updateVideoSize();

                        return true;
                    }
                }).positiveText(R.string.ok).negativeText(R.string.cancel).show();
    }

    private void updateVideoSize() {
        int width = (int) OverlayLayouts.getPlayerWidth();
        // Same 16:9 height plus top bar as the options list, so the label matches the chosen
        // option.
        int height = width * 9 / 16 + _mActivity.getResources().getDimensionPixelSize(R.dimen.top_floating_height);
        videoSize.setText(width + "x" + height);
    }

    @OnClick(R.id.changeDownloadFolderBtn)
    public void onchangeDownloadFolderBtnClicked() {
        // Remembered so the click can be replayed after a permission grant.
        pendingButtonId = R.id.changeDownloadFolderBtn;
        if (PermissionUtils.hasPermissions(getActivity(), PermissionUtils.STORAGE_PERMISSIONS)) {
            MainActivity activity = (MainActivity) getActivity();
            new FolderChooserDialog.Builder(activity)
                    .chooseButton(R.string.md_choose_label)
                    .allowNewFolder(true, 0)
                    .show(activity);
        } else {
            // Request code 1 is matched in onRequestPermissionsResult.
            requestPermissions(PermissionUtils.STORAGE_PERMISSIONS, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // On denial nothing happens and the click is not replayed.
            if (PermissionUtils.isAllGranted(grantResults)) {
                if (handler == null) {
                    // The handler is created once and reused for later grants.
                    handler = new Handler();
                }

                // Repeat the click that asked for the permission
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getView().findViewById(pendingButtonId).performClick();
                    }
                }, 1000);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_CHANGE_FOLDER");
        // Registered only between onResume and onPause; the two calls must stay paired.
        LocalBroadcastManager.getInstance(_mActivity).registerReceiver(folderReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(_mActivity).unregisterReceiver(folderReceiver);
    }

    @OnClick(R.id.pauseSettingBtn)
    public void onSettingPauseClicked() {
        // Flips the switch first, so the saved value is the new state.
        pauseVideoSettingSwitch.setChecked(!pauseVideoSettingSwitch.isChecked());
        PlaybackSettings.setPauseOnScreenOff(pauseVideoSettingSwitch.isChecked());
    }
}
