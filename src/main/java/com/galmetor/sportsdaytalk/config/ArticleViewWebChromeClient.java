/*
 * Lets web content in an article play video fullscreen by moving the view the WebView supplies
 * into a host FrameLayout. onShowCustomView stores that view and its callback, attaches the view
 * to fill the frame and makes both visible. onHideCustomView tells the WebView the view is gone,
 * hides the frame, detaches the view and clears the stored state, so the two calls work as a pair.
 */
package com.galmetor.sportsdaytalk.config;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class ArticleViewWebChromeClient extends WebChromeClient {

    private Activity activity;
    private View videoView;
    private FrameLayout customFullscreenView;
    private CustomViewCallback videoViewCallback;

    public ArticleViewWebChromeClient(Activity activity, FrameLayout customFullscreenView) {
        this.activity = activity;
        this.customFullscreenView = customFullscreenView;
    }

    @java.lang.SuppressWarnings("deprecation")
    @Override
    public void onHideCustomView() {
        // The callback is notified first so the WebView can take its content back; the null checks
        // let a hide run even when no show came before it.
        if (videoViewCallback != null) {
            videoViewCallback.onCustomViewHidden();
        }

        customFullscreenView.setVisibility(View.INVISIBLE);
        if (videoView != null) {
            videoView.setVisibility(View.INVISIBLE);
            customFullscreenView.removeView(videoView);
        }
        this.videoView = null;
        this.videoViewCallback = null;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        this.videoViewCallback = callback;
        this.videoView = view;
        // Added with MATCH_PARENT in both directions, so the video fills the host frame.
        customFullscreenView.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        customFullscreenView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
    }

}
