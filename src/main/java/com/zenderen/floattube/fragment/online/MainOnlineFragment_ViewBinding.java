/*
 * Connects MainOnlineFragment's bottomBar field to the R.id.bottomBar view and sets it back to
 * null on unbind.
 */
package com.zenderen.floattube.fragment.online;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenderen.playtube.R;
import com.roughike.bottombar.BottomBar;

public class MainOnlineFragment_ViewBinding implements Unbinder {
  private MainOnlineFragment target;

  public MainOnlineFragment_ViewBinding(MainOnlineFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the view is missing or is not a BottomBar, so the field
    // is never left null here.
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomBar'", BottomBar.class);
  }

  @Override
  public void unbind() {
    MainOnlineFragment target = this.target;
    // target is nulled by the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomBar = null;
  }
}
