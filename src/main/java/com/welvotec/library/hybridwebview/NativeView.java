package com.welvotec.library.hybridwebview;

import android.view.View;

import java.util.Locale;
import java.util.UUID;

/**
 * A native view shown by HybridWebView over a placeholder element of the page. The placeholder is
 * the element getHtml returns, found by the page script through the uuid.
 *
 * The view must carry AbsoluteLayout.LayoutParams when one of the UseNativeView options is used.
 */
public class NativeView {

    /**
     * Which dimensions the native view decides; the others follow the placeholder.
     */
    public enum NativeViewLayoutOptions {
        UseNativeViewSize,
        UseNativeViewHeight,
        UseNativeViewWidth,
        UseHolderSize
    }

    private final View view;
    private final String uuid;
    private final NativeViewLayoutOptions layoutOptions;

    public NativeView(View view, NativeViewLayoutOptions layoutOptions) {
        this.view = view;
        this.layoutOptions = layoutOptions;
        this.uuid = UUID.randomUUID().toString();
    }

    public View getView() {
        return view;
    }

    public String getUuid() {
        return uuid;
    }

    public NativeViewLayoutOptions getLayoutOptions() {
        return layoutOptions;
    }

    /**
     * @return the placeholder element to put in the page where the view belongs
     */
    public String getHtml() {
        return String.format(Locale.US, "<div id=\"%s\" class=\"msd-native-view-holder\"></div>", uuid);
    }
}
