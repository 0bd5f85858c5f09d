/*
 * Serves font files for article pages from the app's assets, and passes links the page tries to
 * open to a listener instead of letting the WebView navigate. shouldInterceptRequest turns file
 * URLs under fonts/ into asset streams through loadFont and lets everything else load normally.
 * shouldOverrideUrlLoading reports the URL through the UrlTapListener set with setTapListener.
 */
package com.galmetor.sportsdaytalk.config;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.welvotec.library.logging.Log;

import java.io.IOException;
import java.io.InputStream;

public class ArticleViewWebClient extends WebViewClient {

    public interface UrlTapListener {
        void urlWasTapped(String url);
    }

    private UrlTapListener tapListener;

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
        // local font files are served from the app's assets
        if (url.lastIndexOf("file://") != -1) {
            final String localFile = url.replace("file://", "");
            // Only paths containing fonts/ are served; other file URLs are logged and fall through
            // to null.
            if (localFile.lastIndexOf("fonts/") != -1) {
                return loadFont(localFile);
            } else {
                Log.e("Could not load asset for url: " + localFile);
            }
        }
        // Null tells the WebView to load the resource itself.
        return null;
    }

    /**
     * Wraps the opened asset stream in a response. If opening fails with an IOException, it logs
     * the error and returns null, so the WebView falls back to its own loading.
     */
    private WebResourceResponse loadFont(final String fontPath) {
        WebResourceResponse response = null;
        if (fontPath != null) {
            try {
                InputStream is = GalvestonApplication.getInstance().getAssets().open(fontPath);
                if (is != null) {
                    response = new WebResourceResponse("image/svg+xml", "UTF-8", is);
                }
            } catch (IOException e) {
                Log.e("failed to load font in webview");
                Log.e(android.util.Log.getStackTraceString(e));
            }
        }
        return response;
    }

    public void setTapListener(UrlTapListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Null or empty URLs, and any URL arriving when no listener is set, are dropped without
        // notice.
        if (url != null && url.length() != 0 && tapListener != null) {
            tapListener.urlWasTapped(url);
        }
        // Returning true for every URL stops the WebView from navigating, so links can only be
        // acted on through the listener.
        return true;
    }
}
