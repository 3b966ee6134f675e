/*
 * Connects a history row's views to the fields of HistoryAdapter.MyViewHolder: the thumbnail, the
 * title, two text lines, the duration badge and its text. Taps on the menu button are routed to
 * showPopupMenu. Every lookup happens once in the constructor against the row's root view, and a
 * required id missing from the layout makes it throw. unbind() clears every field and the menu
 * button's listener, and it may be called only once.
 */
package com.zenderen.floattube.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenderen.playtube.R;

public class HistoryAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private HistoryAdapter.MyViewHolder target;

  private View menuButton;

  public HistoryAdapter$MyViewHolder_ViewBinding(final HistoryAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.textView, "field 'title'", TextView.class);
    target.channelName = Utils.findRequiredViewAsType(source, R.id.channelName, "field 'channelName'", TextView.class);
    target.durationTextView = Utils.findRequiredViewAsType(source, R.id.video_duration_text, "field 'durationTextView'", TextView.class);
    // The duration badge is bound as a plain View because the holder only toggles its visibility;
    // its text lives in the separate durationTextView.
    target.durationLayout = Utils.findRequiredView(source, R.id.video_duration, "field 'durationLayout'");
    target.publishDate = Utils.findRequiredViewAsType(source, R.id.publishDate, "field 'publishDate'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.menuBtn, "method 'showPopupMenu'");
    menuButton = view;
    // The debouncing listener ignores repeat taps that arrive before the previous tap has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPopupMenu(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HistoryAdapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.title = null;
    target.channelName = null;
    target.durationTextView = null;
    target.durationLayout = null;
    target.publishDate = null;

    // Detaching the listener drops the anonymous class's reference to the holder it captured in
    // the constructor.
    menuButton.setOnClickListener(null);
    menuButton = null;
  }
}
