/*
 * Connects a folder row's views to the fields of FolderVideoAdapter.ViewHolder and sends taps on
 * the row's menu button to the holder's onClick. The constructor does every lookup at once against
 * the row's root view. unbind() reverses that work: it nulls the fields and detaches the click
 * listener, so the view stops referencing the holder.
 */
package com.zenderen.floattube.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenderen.playtube.R;

public class FolderVideoAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FolderVideoAdapter.ViewHolder target;

  private View menuButton;

  /**
   * Every lookup is required, so a layout that lacks one of these ids makes construction throw
   * instead of leaving a field null.
   */
  public FolderVideoAdapter$ViewHolder_ViewBinding(FolderVideoAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.folderName = Utils.findRequiredViewAsType(source, R.id.folderName, "field 'folderName'", TextView.class);
    target.videoNumber = Utils.findRequiredViewAsType(source, R.id.videoNumber, "field 'videoNumber'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.menuBtn, "method 'onClick'");
    menuButton = view;
    // The debouncing listener ignores repeat taps that arrive before the previous tap has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FolderVideoAdapter.ViewHolder target = this.target;
    // Calling unbind twice is an error; a null target means the bindings were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.folderName = null;
    target.videoNumber = null;

    menuButton.setOnClickListener(null);
    menuButton = null;
  }
}
