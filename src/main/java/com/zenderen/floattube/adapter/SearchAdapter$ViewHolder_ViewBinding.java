/*
 * Connects a SearchAdapter.ViewHolder to the child views of one search row, and later takes that
 * link apart. The constructor finds each required child by id, stores it in the matching holder
 * field and sends menu button clicks to the holder's onClick. unbind nulls those fields and
 * removes the listener, so the holder stops referencing the row's views; it may run only once per
 * instance.
 */
package com.zenderen.floattube.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenderen.playtube.R;

public class SearchAdapter$ViewHolder_ViewBinding implements Unbinder {
    private SearchAdapter.ViewHolder target;
    private View clickedView;

    public SearchAdapter$ViewHolder_ViewBinding(final SearchAdapter.ViewHolder target, View view) {
        this.target = target;
        // Each lookup throws if the row has no view with that id, or if the view is of another
        // type; the quoted text names the field in that error.
        target.imageView = Utils.findRequiredViewAsType(view, R.id.imageView, "field 'imageView'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(view, R.id.textView, "field 'title'", TextView.class);
        target.channelName = Utils.findRequiredViewAsType(view, R.id.channelName, "field 'channelName'", TextView.class);
        target.durationTextView = Utils.findRequiredViewAsType(view, R.id.video_duration_text, "field 'durationTextView'", TextView.class);
        target.publishDate = Utils.findRequiredViewAsType(view, R.id.publishDate, "field 'publishDate'", TextView.class);
        target.viewCount = Utils.findRequiredViewAsType(view, R.id.viewCount, "field 'viewCount'", TextView.class);
        // The menu view is also kept in clickedView, because unbind needs it after target's fields
        // are cleared.
        view = Utils.findRequiredView(view, R.id.menuBtn, "field 'menuBtn' and method 'onClick'");
        target.menuBtn = view;
        clickedView = view;
        // The debouncing listener ignores clicks that follow in quick succession, so one tap does
        // not start two downloads.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View viewArg0) {
                target.onClick(viewArg0);
            }
        });
    }

    @Override
    public void unbind() {
        SearchAdapter.ViewHolder target = this.target;
        // A null target means unbind already ran, so a second call throws instead of passing
        // silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared first, so any later call hits the check above even if something below
        // fails.
        this.target = null;
        target.imageView = null;
        target.title = null;
        target.channelName = null;
        target.durationTextView = null;
        target.publishDate = null;
        target.viewCount = null;
        target.menuBtn = null;
        clickedView.setOnClickListener(null);
        clickedView = null;
    }
}
