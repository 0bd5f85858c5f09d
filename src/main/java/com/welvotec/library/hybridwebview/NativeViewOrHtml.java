package com.welvotec.library.hybridwebview;

/**
 * One piece of a HybridWebView page: either HTML text or a NativeView. The other is null.
 */
public class NativeViewOrHtml {

    private String htmlString;
    private NativeView nativeView;

    public NativeViewOrHtml(String htmlString) {
        this.htmlString = htmlString;
    }

    public NativeViewOrHtml(NativeView nativeView) {
        this.nativeView = nativeView;
    }

    public String getHtmlString() {
        return htmlString;
    }

    public NativeView getNativeView() {
        return nativeView;
    }
}
