/*
 * Lets the user choose the floating player's size as a fraction of screen width. A dialog lists
 * three ratios, each labelled with the pixel size it gives. Choosing one saves the ratio in
 * PlaybackSettings, tells PlayerStarter the window size changed and refreshes the size text on
 * this screen.
 */
package com.zenderen.floattube.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;

import com.zenderen.floattube.entity.PlayerSizeOption;
import com.zenderen.floattube.player.OverlayLayouts;
import com.zenderen.floattube.player.PlayerStarter;
import com.zenderen.floattube.utils.PlaybackSettings;
import com.zenderen.floattube.utils.ScreenUtils;
import com.zenderen.playtube.R;

import java.util.ArrayList;
import java.util.List;

public class OnlineSettingActivity extends AppCompatActivity {
    @BindView(R.id.videoSize)
    TextView videoSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_setting);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(getString(R.string.setting));

        updateVideoSizeText();
    }

    /**
     * Each label gets width = screen width × ratio, and height = the 16:9 height of that width
     * plus the floating top bar. On a 1080 px screen, small 0.5 gives 540 and 540*9/16 = 303 after
     * integer division; medium gives 720 and 405; large 10/11 gives 981 and 551. Each height then
     * has top_floating_height added.
     */
    @OnClick(R.id.changeSizeBtn)
    public void onViewClicked() {
        final List<PlayerSizeOption> options = new ArrayList<>();
        options.add(new PlayerSizeOption(getString(R.string.small), 0.5f));
        options.add(new PlayerSizeOption(getString(R.string.medium), 0.6666667f));
        options.add(new PlayerSizeOption(getString(R.string.large), 10f / 11));
        // Stays -1 when the stored ratio equals no option exactly, because the check below is
        // float equality; in that case no item is preselected.
        int selectedIndex = -1;
        for (int i = 0; i < options.size(); i++) {
            PlayerSizeOption option = options.get(i);
            int width = (int) (ScreenUtils.getScreenWidth() * option.getRatio());
            int height = width * 9 / 16 + getResources().getDimensionPixelSize(R.dimen.top_floating_height);
            option.setTitle(option.getTitle() + " (" + width + "x" + height + ")");

            if (option.getRatio() == PlaybackSettings.getPlayerSizeRatio()) {
                selectedIndex = i;
            }
        }

        new MaterialDialog.Builder(this)
                .title(R.string.choose_popup_player_size).items(options)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // which indexes the same options list the dialog shows, so the saved ratio
                        // is the one the user tapped.
                        PlaybackSettings.setPlayerSizeRatio(options.get(which).getRatio());
                        PlayerStarter.notifyWindowSizeChanged();

                        updateVideoSizeText();
                        // Returning true lets the dialog accept the selection.
                        return true;
                    }
                }).positiveText(R.string.ok).negativeText(R.string.cancel).show();
    }

    private void updateVideoSizeText() {
        // The width comes from OverlayLayouts rather than from the option list; the height follows
        // the same 9/16 plus top bar rule as the dialog labels.
        int width = (int) OverlayLayouts.getPlayerWidth();
        int height = width * 9 / 16 + getResources().getDimensionPixelSize(R.dimen.top_floating_height);
        videoSize.setText(width + "x" + height);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the screen, and the event is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
