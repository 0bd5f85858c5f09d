// Stand-in for com.roughike:bottom-bar (not served here): only what the app uses, not the real library.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    /**
     * Called when a tab becomes selected, and at once for the current tab when the listener is set.
     */
    void onTabSelected(int tabId);
}
