// Stand-in for the BottomBar library's tab listener (com.roughike.bottombar, not served).
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
