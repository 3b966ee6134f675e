/*
 * Links a SuggestionAdapter.ViewHolder to one suggestion row. It stores the row's text view in the
 * holder and routes fill button clicks to onClickFillTextBtn; unbind reverses both and may run
 * only once.
 */
package com.zenderen.floattube.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenderen.playtube.R;

public class SuggestionAdapter$ViewHolder_ViewBinding implements Unbinder {
    private SuggestionAdapter.ViewHolder target;
    private View clickedView;

    public SuggestionAdapter$ViewHolder_ViewBinding(final SuggestionAdapter.ViewHolder target, View view) {
        this.target = target;
        target.textView = Utils.findRequiredViewAsType(view, R.id.textView, "field 'textView'", TextView.class);
        // The fill button is not a holder field, so clickedView is the only reference unbind has
        // for removing its listener.
        view = Utils.findRequiredView(view, R.id.fillTextBtn, "method 'onClickFillTextBtn'");
        clickedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View viewArg0) {
                target.onClickFillTextBtn();
            }
        });
    }

    @Override
    public void unbind() {
        SuggestionAdapter.ViewHolder target = this.target;
        // After the first unbind, target is null, and any further call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.textView = null;
        clickedView.setOnClickListener(null);
        clickedView = null;
    }
}
