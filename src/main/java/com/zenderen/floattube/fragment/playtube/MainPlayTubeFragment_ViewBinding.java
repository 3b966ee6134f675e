/*
 * Connects MainPlayTubeFragment's bottomBar field to the R.id.bottomBar view and sets it back to
 * null on unbind.
 */
package com.zenderen.floattube.fragment.playtube;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenderen.playtube.R;
import com.roughike.bottombar.BottomBar;

public class MainPlayTubeFragment_ViewBinding implements Unbinder {
  private MainPlayTubeFragment target;

  public MainPlayTubeFragment_ViewBinding(MainPlayTubeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the view is missing or is not a BottomBar, so the field
    // is never left null here.
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomBar'", BottomBar.class);
  }

  @Override
  public void unbind() {
    MainPlayTubeFragment target = this.target;
    // target is nulled by the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomBar = null;
  }
}
