// Stand-in for the BottomBar library's bar (com.roughike.bottombar, not served): its tabs are its
// child views from the layout; a tap selects one and reports its id.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {
    private OnTabSelectListener listener;
    private View selectedTab;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(final View child) {
        super.onViewAdded(child);
        if (selectedTab == null) {
            select(child);
        }
        // Every tap fires onTabSelected here, even on the tab already selected; BottomBar itself
        // sends a repeat tap to its reselect listener instead.
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(child);
                if (listener != null) {
                    listener.onTabSelected(child.getId());
                }
            }
        });
    }

    private void select(View tab) {
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        selectedTab = tab;
        tab.setSelected(true);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener, boolean shouldFireInitially) {
        this.listener = listener;
        if (shouldFireInitially && selectedTab != null) {
            listener.onTabSelected(selectedTab.getId());
        }
    }
}
