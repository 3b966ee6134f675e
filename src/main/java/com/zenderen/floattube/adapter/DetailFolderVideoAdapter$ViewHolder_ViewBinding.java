/*
 * Attaches a DetailFolderVideoAdapter row's views to its ViewHolder through ButterKnife. Three
 * views are looked up by id in the row, and the menu button's clicks are routed to the holder's
 * onClick. unbind reverses both steps.
 */
package com.zenderen.floattube.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenderen.playtube.R;

/**
 * Keeps the holder and the menu view only so that unbind can clear them; target becomes null after
 * the first unbind.
 */
public class DetailFolderVideoAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DetailFolderVideoAdapter.ViewHolder target;

  private View menuView;

  public DetailFolderVideoAdapter$ViewHolder_ViewBinding(DetailFolderVideoAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // message names the field.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.videoDuration = Utils.findRequiredViewAsType(source, R.id.video_duration, "field 'videoDuration'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.textView, "field 'title'", TextView.class);
    menuView = Utils.findRequiredView(source, R.id.menuBtn, "method 'onClick'");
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
    DetailFolderVideoAdapter.ViewHolder target = this.target;
    // Guards against unbinding the same holder twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.videoDuration = null;
    target.title = null;

    menuView.setOnClickListener(null);
    menuView = null;
  }
}
