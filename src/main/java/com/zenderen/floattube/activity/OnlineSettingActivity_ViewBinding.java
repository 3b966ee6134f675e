package com.zenderen.floattube.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.zenderen.playtube.R;

/**
 * Binds videoSize and the change-size click to the activity. a() undoes both.
 */
public class OnlineSettingActivity_ViewBinding implements Unbinder {
  private OnlineSettingActivity target;

  private View changeSizeView;

  public OnlineSettingActivity_ViewBinding(OnlineSettingActivity target, View source) {
    this.target = target;

    target.videoSize = b_2.a(source, R.id.videoSize, "field 'videoSize'", TextView.class);
    changeSizeView = b_2.a(source, R.id.changeSizeBtn, "method 'onViewClicked'");
    changeSizeView.setOnClickListener(
        new a_2() {
          @Override
          public void a(View view) {
            target.onViewClicked();
          }
        });
  }

  @Override
  public void a() {
    OnlineSettingActivity target = this.target;
    // Release works only once. target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoSize = null;

    changeSizeView.setOnClickListener(null);
    changeSizeView = null;
  }
}
