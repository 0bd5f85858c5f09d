/*
 * Overlays native Android views on an HTML page by placing each one over a placeholder element
 * that the page script lays out, matched by the view's uuid. loadDataWithBaseURL appends the
 * bundled script and exposes a JavascriptInterface built around this view. Holder rectangles in dp
 * then arrive through nativeViewHolderLocationsDidChange, which converts them to pixels, sets
 * AbsoluteLayout params, attaches each view on its first placement and pushes native sizes back to
 * the page. Layout listeners on the native views and the invalidate override keep page and views
 * in step afterwards. The domDidLoad flag, set on the first location report, gates content-height
 * updates and fires the load listener once.
 */
package com.welvotec.library.hybridwebview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.welvotec.library.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HybridWebView extends WebView implements JavascriptInterface.NativeViewPositionChangeListener {

    /**
     * Called on the first holder-location report only, before domDidLoad is set.
     */
    public interface DomDidLoadListener {
        void domDidLoadForHybridWebView(HybridWebView webView);
    }

    /**
     * Receives the new horizontal and vertical scroll offsets on every onScrollChanged.
     */
    public interface ScrollingListener {
        void hybridWebViewDidScroll(HybridWebView webView, int scrollX, int scrollY);
    }

    // Set up as the view is built, so a view created in code has both too.
    private List<NativeView> nativeViews = new ArrayList<>();
    /**
     * The bundled page script, read from a raw resource; loadDataWithBaseURL appends it only when
     * this is non-null.
     */
    private String javascript = Utils.loadStringFromRawId(R.raw.hybrid_web_view, this.getContext());
    /**
     * Last content height handed to the page; invalidate compares against it so holders are
     * recomputed only when the height really changes.
     */
    private int currentContentHeight = 0;
    /**
     * Turns true after the first call to nativeViewHolderLocationsDidChange and is never reset.
     */
    private boolean domDidLoad = false;
    private DomDidLoadListener domDidLoadListener;
    private ScrollingListener scrollingListener;

    public void setDomDidLoadListener(DomDidLoadListener domDidLoadListener) {
        this.domDidLoadListener = domDidLoadListener;
    }

    public void setScrollingListener(ScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;
    }

    /**
     * Default constructor required for Android.
     * @param context Context as required by Android
     */
    public HybridWebView(Context context) {
        super(context);
    }

    /**
     * Default constructor required for Android.
     * @param context Context as required by Android
     * @param attrs Attribute set as required by Android
     */
    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Default constructor required for Android.
     * @param context Context as required by Android
     * @param attrs Attribute set as required by Android
     * @param defStyleAttr Default Style Attributes as required by Android
     */
    public HybridWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void loadDataWithBaseURL(String baseURL, String data, String mimeType, String encoding, String historyURL) {
        // The script is appended after the caller's markup, so it sits at the very end of the
        // document.
        String newData = data;
        if (javascript != null) {
            newData += "<script>" + javascript + "</script>";
        }
        // JavaScript must be enabled for the appended script and the bridge to run; the settings
        // are reapplied on every load.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setNeedInitialFocus(false);
        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(false);

        // The bridge is registered before the load call because a WebView exposes an added
        // interface only to pages loaded afterwards; each load replaces the previous object under
        // the same name.
        JavascriptInterface jsInterface = new JavascriptInterface(this);
        addJavascriptInterface(jsInterface, "MSDHybridWebView");

        super.loadDataWithBaseURL(baseURL, newData, mimeType, encoding, historyURL);
    }

    /**
     * Inform the web view about any native views that are required during it's execution
     * @param nativeViews List of native views that can be used within the web view. Each NativeView object contains
     *                    a unique uuid which is used to identify the View within the HTML.
     */
    public void addNativeViews(List<NativeView> nativeViews) {
        // Entries are appended as given, so adding the same NativeView twice keeps two entries and
        // registers a second layout listener.
        this.nativeViews.addAll(nativeViews);

        // Each NativeView must already hold a non-null view, since a listener is attached to it
        // here.
        this.addNativeViewLayoutChangedListenersIfRequired(nativeViews);
    }

    /**
     * Remove a single Native View from the Hybrid Web View
     * @param nativeView NativeView object to remove
     */
    public void removeNativeView(NativeView nativeView) {
        // A null argument is ignored; the view is detached from this web view only when one is
        // set.
        if (nativeView != null) {
            this.nativeViews.remove(nativeView);
            if (nativeView.getView() != null) {
                this.removeView(nativeView.getView());
            }
        }
    }

    /**
     * Remove a list of Native Views from the Hybrid Web View
     * @param nativeViews NativeView objects to remove
     */
    public void removeNativeViews(List<NativeView> nativeViews) {
        for (NativeView nativeView : nativeViews) {
            this.removeNativeView(nativeView);
        }
    }

    // Override methods

    @Override
    public void invalidate() {
        super.invalidate();

        int calculatedHeight = getContentHeight();
        // The page is asked to recompute holders only after the first location report and only on
        // a height change, e.g. growing from 800 to 950 triggers one call, and a repeat invalidate
        // at 950 triggers none.
        if (calculatedHeight != currentContentHeight && domDidLoad) {
            // Update the Javascript that there is an invalid height and that
            // the holders need to be recalculated
            currentContentHeight = calculatedHeight;
            String javaScript = String.format(Locale.US, "javascript:msdUpdateNativeViewHolders()");
            loadUrl(javaScript);
        }
    }

    //-----------------------------------------------------------------------------------------
    // Nested Protected And Private Methods
    //-----------------------------------------------------------------------------------------

    private void addNativeViewLayoutChangedListenersIfRequired(List<NativeView> nativeViews) {
        for (final NativeView nativeView : nativeViews) {
            nativeView.getView().addOnLayoutChangeListener(new OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Sizes come from the new and old bounds in pixels; e.g. top 10 and bottom 110
                    // give a height of 100.
                    int height = bottom - top;
                    int oldHeight = oldBottom - oldTop;

                    int width = right - left;
                    int oldWidth = oldRight - oldLeft;

                    // A dimension is pushed to the page only if the layout option lets the native
                    // view drive it: UseNativeViewSize covers both, the other two options one
                    // each.
                    boolean updateHeight = nativeView.getLayoutOptions().equals(NativeView.NativeViewLayoutOptions.UseNativeViewHeight) || nativeView.getLayoutOptions().equals(NativeView.NativeViewLayoutOptions.UseNativeViewSize);
                    boolean updateWidth = nativeView.getLayoutOptions().equals(NativeView.NativeViewLayoutOptions.UseNativeViewWidth) || nativeView.getLayoutOptions().equals(NativeView.NativeViewLayoutOptions.UseNativeViewSize);

                    if (height != oldHeight && updateHeight) {
                        // The pixel size is converted to dp and sent with a CSS px suffix, so if
                        // dpFromPixels returns 50 the call is
                        // msdSetNativeViewHolderHeight("<uuid>", "50px").
                        int heightInDP = Utils.dpFromPixels(height, getContext());
                        String sizeString = String.format(Locale.US, "%dpx", heightInDP);

                        String jsString = String.format(Locale.US, "javascript:msdSetNativeViewHolderHeight(\"%s\", \"%s\")", nativeView.getUuid(), sizeString);
                        loadUrl(jsString);
                    }

                    if (width != oldWidth && updateWidth) {
                        int widthInDP = Utils.dpFromPixels(width, getContext());
                        String sizeString = String.format(Locale.US, "%dpx", widthInDP);

                        String jsString = String.format(Locale.US, "javascript:msdSetNativeViewHolderWidth(\"%s\", \"%s\")", nativeView.getUuid(), sizeString);
                        loadUrl(jsString);
                    }
                }
            });
        }
    }

    @Override
    public void nativeViewHolderLocationsDidChange(Map<String, Rect> locations) {
        // Views with no entry in the map are left untouched and are not attached.
        for (NativeView nativeView : nativeViews) {
            Rect location = locations.get(nativeView.getUuid());

            Boolean updatingProperty = false;
            if (location != null) {
                // The rectangle arrives in dp: its offsets are converted to pixels for the layout
                // params, while its width and height stay in dp to compare with the native size
                // converted the same way.
                int locationOffsetTopInPixels = Utils.pixelsFromDp(location.top, getContext());
                int locationOffsetLeftInPixels = Utils.pixelsFromDp(location.left, getContext());

                int locationHeightInDP = location.height();
                int locationWidthInDP = location.width();

                int nativeViewPositionTopInPixels = nativeView.getView().getTop();
                int nativeViewPositionLeftInPixels = nativeView.getView().getLeft();

                int nativeViewHeightInDP = Utils.dpFromPixels(nativeView.getView().getHeight(), getContext());
                int nativeViewWidthInDP = Utils.dpFromPixels(nativeView.getView().getWidth(), getContext());

                // The cast assumes any existing params are AbsoluteLayout params.
                AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)nativeView.getView().getLayoutParams();

                // New params take their position from the holder and each size from the side that
                // drives it: UseNativeViewSize keeps the view's own width and height,
                // UseNativeViewHeight takes the holder width, and UseNativeViewWidth takes the
                // holder height. For any other option the existing params object is changed in
                // place.
                if (nativeView.getLayoutOptions().equals(NativeView.NativeViewLayoutOptions.UseNativeViewSize)) {
                    params = new AbsoluteLayout.LayoutParams(params.width, params.height, locationOffsetLeftInPixels, locationOffsetTopInPixels);
                } else if (nativeView.getLayoutOptions().equals(NativeView.NativeViewLayoutOptions.UseNativeViewHeight)) {
                    int locationWidthInPixels = Utils.pixelsFromDp(locationWidthInDP, getContext());
                    params = new AbsoluteLayout.LayoutParams(locationWidthInPixels, params.height, locationOffsetLeftInPixels, locationOffsetTopInPixels);
                } else if (nativeView.getLayoutOptions().equals(NativeView.NativeViewLayoutOptions.UseNativeViewWidth)) {
                    int locationHeightInPixels = Utils.pixelsFromDp(locationHeightInDP, getContext());
                    params = new AbsoluteLayout.LayoutParams(params.width, locationHeightInPixels, locationOffsetLeftInPixels, locationOffsetTopInPixels);
                }

                // If the view has no params and no option built new ones, nothing is updated and
                // the view is not attached.
                if (params != null) {
                    if (locationOffsetTopInPixels != nativeViewPositionTopInPixels) {
                        updatingProperty = true;
                        params.y = locationOffsetTopInPixels;
                    }
                    if (locationOffsetLeftInPixels != nativeViewPositionLeftInPixels) {
                        updatingProperty = true;
                        params.x = locationOffsetLeftInPixels;
                    }

                    // When heights differ, a view that drives its height sends it to the page so
                    // the holder resizes; otherwise the holder height wins and the params must be
                    // applied.
                    if (locationHeightInDP != nativeViewHeightInDP) {
                        if (nativeView.getLayoutOptions().equals(NativeView.NativeViewLayoutOptions.UseNativeViewHeight) || nativeView.getLayoutOptions().equals(NativeView.NativeViewLayoutOptions.UseNativeViewSize)) {
                            String sizeString = String.format(Locale.US, "%dpx", nativeViewHeightInDP);
                            loadUrl(String.format(Locale.US, "javascript:msdSetNativeViewHolderHeight(\"%s\", \"%s\")", nativeView.getUuid(), sizeString));
                        } else {
                            updatingProperty = true;
                        }
                    }

                    // Same rule for width, e.g. a holder 300 dp wide against a 280 dp native view
                    // under UseNativeViewWidth sends "280px" to the page.
                    if (locationWidthInDP != nativeViewWidthInDP) {
                        if (nativeView.getLayoutOptions().equals(NativeView.NativeViewLayoutOptions.UseNativeViewWidth) || nativeView.getLayoutOptions().equals(NativeView.NativeViewLayoutOptions.UseNativeViewSize)) {
                            String sizeString = String.format(Locale.US, "%dpx", nativeViewWidthInDP);
                            loadUrl(String.format(Locale.US, "javascript:msdSetNativeViewHolderWidth(\"%s\", \"%s\")", nativeView.getUuid(), sizeString));
                        } else {
                            updatingProperty = true;
                        }
                    }

                    // setLayoutParams is skipped when position and size already match, so an
                    // unchanged report causes no relayout.
                    if (updatingProperty) {
                        nativeView.getView().setLayoutParams(params);
                    }

                    // Has the view already been added to the Hybrid View? If not then add it
                    if (nativeView.getView().getParent() == null) {
                        // Views are attached only here, so a native view first appears once its
                        // holder has been located.
                        addView(nativeView.getView());
                    }
                }
            }
        }

        // The listener runs before the flag is set, so an invalidate triggered inside it sends no
        // holder update yet.
        if (!this.domDidLoad) {
            if (this.domDidLoadListener != null) {
                this.domDidLoadListener.domDidLoadForHybridWebView(this);
            }
            this.domDidLoad = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The event is fed to the web view's own touch handling and then not intercepted, so the
        // native child views under the touch still receive it.
        this.onTouchEvent(event);
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only the new offsets l and t reach the listener; the old ones are dropped.
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.scrollingListener != null) {
            this.scrollingListener.hybridWebViewDidScroll(this, l, t);
        }
    }
}
