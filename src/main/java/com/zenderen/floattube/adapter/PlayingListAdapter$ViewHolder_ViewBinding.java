/*
 * Connects a playing-queue row's views to the fields of PlayingListAdapter.ViewHolder. These are
 * the title, thumbnail, publisher, view-count and duration texts, plus the root view whose
 * background marks the playing entry. The constructor looks each one up in the row and throws if a
 * required id is missing from the layout. unbind() nulls them all and throws if it is called a
 * second time. No click handlers are bound here; row taps are set up in the holder's own
 * constructor.
 */
package com.zenderen.floattube.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenderen.playtube.R;

public class PlayingListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PlayingListAdapter.ViewHolder target;

  public PlayingListAdapter$ViewHolder_ViewBinding(PlayingListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.publisher = Utils.findRequiredViewAsType(source, R.id.publisher, "field 'publisher'", TextView.class);
    target.durationTextView = Utils.findRequiredViewAsType(source, R.id.video_duration_text, "field 'durationTextView'", TextView.class);
    // The root is bound as a plain View because the holder only changes its background.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.viewCount = Utils.findRequiredViewAsType(source, R.id.viewCount, "field 'viewCount'", TextView.class);
  }

  @Override
  public void unbind() {
    PlayingListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.imageView = null;
    target.publisher = null;
    target.durationTextView = null;
    target.rootView = null;
    target.viewCount = null;
  }
}
