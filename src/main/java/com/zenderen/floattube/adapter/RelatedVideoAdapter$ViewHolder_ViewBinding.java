/*
 * Connects a related-video row's views to the fields of RelatedVideoAdapter.ViewHolder: the title,
 * thumbnail, publisher, duration and view-count texts, plus the row's root view. Every lookup is
 * required, so construction throws if the inflated layout lacks one of these ids. unbind() nulls
 * each field and throws on a repeat call. No click handlers are attached here; row taps are wired
 * in the holder's own constructor.
 */
package com.zenderen.floattube.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenderen.playtube.R;

public class RelatedVideoAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RelatedVideoAdapter.ViewHolder target;

  public RelatedVideoAdapter$ViewHolder_ViewBinding(RelatedVideoAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.publisher = Utils.findRequiredViewAsType(source, R.id.publisher, "field 'publisher'", TextView.class);
    target.durationTextView = Utils.findRequiredViewAsType(source, R.id.video_duration_text, "field 'durationTextView'", TextView.class);
    // The root is bound as a plain View; the holder declares it, but its bind method never changes
    // it.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.viewCount = Utils.findRequiredViewAsType(source, R.id.viewCount, "field 'viewCount'", TextView.class);
  }

  @Override
  public void unbind() {
    RelatedVideoAdapter.ViewHolder target = this.target;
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
