// Stand-in for com.roughike:bottom-bar (not served here): only what the app uses, not the real library.
package com.roughike.bottombar;

public interface OnTabReselectListener {
    /**
     * Called when the tab that is already selected is tapped again.
     */
    void onTabReSelected(int tabId);
}
