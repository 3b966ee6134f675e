package com.zenderen.floattube.fragment.playtube;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenderen.playtube.R;

/**
 * ButterKnife binding for SettingFragment: six views plus three click handlers; each lookup throws
 * if the id is missing or of the wrong type.
 */
public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  /**
   * Kept only so unbind can remove their click listeners.
   */
  private View changeSizeBtnView;

  private View changeDownloadFolderBtnView;

  private View pauseSettingBtnView;

  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.videoSize = Utils.findRequiredViewAsType(source, R.id.videoSize, "field 'videoSize'", TextView.class);
    target.downloadFolder = Utils.findRequiredViewAsType(source, R.id.downloadFolder, "field 'downloadFolder'", TextView.class);
    target.secondLayout = Utils.findRequiredViewAsType(source, R.id.secondLayout, "field 'secondLayout'", LinearLayout.class);
    target.pauseVideoSettingSwitch = Utils.findRequiredViewAsType(source, R.id.pauseVideoSettingSwitch, "field 'pauseVideoSettingSwitch'", SwitchCompat.class);
    // The method name in the message identifies which handler lost its view if the lookup fails.
    view = Utils.findRequiredView(source, R.id.changeSizeBtn, "method 'onchangeSizeBtnClicked'");
    changeSizeBtnView = view;
    // Debouncing drops extra clicks on any bound button until the current click has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onchangeSizeBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.changeDownloadFolderBtn, "method 'onchangeDownloadFolderBtnClicked'");
    changeDownloadFolderBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onchangeDownloadFolderBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.pauseSettingBtn, "method 'onSettingPauseClicked'");
    pauseSettingBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingPauseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SettingFragment target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.toolbar = null;
    target.videoSize = null;
    target.downloadFolder = null;
    target.secondLayout = null;
    target.pauseVideoSettingSwitch = null;

    // Click listeners are removed so the buttons no longer call into or hold the fragment.
    changeSizeBtnView.setOnClickListener(null);
    changeSizeBtnView = null;
    changeDownloadFolderBtnView.setOnClickListener(null);
    changeDownloadFolderBtnView = null;
    pauseSettingBtnView.setOnClickListener(null);
    pauseSettingBtnView = null;
  }
}
