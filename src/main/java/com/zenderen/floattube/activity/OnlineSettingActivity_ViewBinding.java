/*
 * Connects OnlineSettingActivity to its layout through ButterKnife. The constructor looks up both
 * views by id in source, failing at once if either is missing, and routes the size button to
 * onViewClicked.
 */
package com.zenderen.floattube.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenderen.playtube.R;

/**
 * Binds videoSize and the change-size click to the activity. unbind() undoes both.
 */
public class OnlineSettingActivity_ViewBinding implements Unbinder {
  private OnlineSettingActivity target;

  private View changeSizeView;

  public OnlineSettingActivity_ViewBinding(OnlineSettingActivity target, View source) {
    this.target = target;

    target.videoSize = Utils.findRequiredViewAsType(source, R.id.videoSize, "field 'videoSize'", TextView.class);
    changeSizeView = Utils.findRequiredView(source, R.id.changeSizeBtn, "method 'onViewClicked'");
    // DebouncingOnClickListener drops repeat taps that arrive before the earlier one is handled,
    // so a double tap opens one dialog.
    changeSizeView.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
            target.onViewClicked();
          }
        });
  }

  @Override
  public void unbind() {
    OnlineSettingActivity target = this.target;
    // A second unbind call fails fast instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoSize = null;

    changeSizeView.setOnClickListener(null);
    changeSizeView = null;
  }
}
