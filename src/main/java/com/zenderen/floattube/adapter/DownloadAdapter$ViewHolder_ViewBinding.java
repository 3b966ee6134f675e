/*
 * Connects a DownloadAdapter row to its ViewHolder through ButterKnife, so the holder's bind code
 * can use its fields as soon as it is built.
 */
package com.zenderen.floattube.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenderen.playtube.R;

/**
 * Binds the six row views and sends menuBtn clicks to ViewHolder.onClick. unbind() clears them again.
 */
public class DownloadAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses it to detect a second call.
   */
  private DownloadAdapter.ViewHolder target;

  private View menuView;

  public DownloadAdapter$ViewHolder_ViewBinding(DownloadAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the id or the view has another class, so a layout
    // change shows up when the holder is created rather than later in bind.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.videoDuration = Utils.findRequiredViewAsType(source, R.id.video_duration, "field 'videoDuration'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.textView, "field 'title'", TextView.class);
    target.channelName = Utils.findRequiredViewAsType(source, R.id.channelName, "field 'channelName'", TextView.class);
    target.percentText = Utils.findRequiredViewAsType(source, R.id.percentText, "field 'percentText'", TextView.class);
    target.percentProgressBar = Utils.findRequiredViewAsType(source, R.id.percentProgressBar, "field 'percentProgressBar'", ProgressBar.class);
    menuView = Utils.findRequiredView(source, R.id.menuBtn, "method 'onClick'");
    // Debounced, so several quick taps on the menu button open one popup rather than several.
    menuView.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
            target.onClick(view);
          }
        });
  }

  @Override
  public void unbind() {
    DownloadAdapter.ViewHolder target = this.target;
    // Clearing target first means a second unbind throws instead of touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The holder's view fields are nulled so it no longer holds on to the row's views.
    target.imageView = null;
    target.videoDuration = null;
    target.title = null;
    target.channelName = null;
    target.percentText = null;
    target.percentProgressBar = null;

    menuView.setOnClickListener(null);
    menuView = null;
  }
}
