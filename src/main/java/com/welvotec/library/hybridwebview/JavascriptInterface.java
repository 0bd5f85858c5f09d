package com.welvotec.library.hybridwebview;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.welvotec.library.json.JsonHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The bridge the page script (res/raw/hybrid_web_view.js) calls as "MSDHybridWebView" to report
 * where the native view placeholders are.
 */
public class JavascriptInterface {

    public interface NativeViewPositionChangeListener {
        /**
         * @param locations placeholder rects in CSS pixels (dp), keyed by NativeView uuid
         */
        void nativeViewHolderLocationsDidChange(Map<String, Rect> locations);
    }

    private final NativeViewPositionChangeListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JavascriptInterface(HybridWebView hybridWebView) {
        this.listener = hybridWebView;
    }

    /**
     * Called by the page script on its own thread with a JSON object mapping each placeholder id
     * to {"left", "top", "width", "height"} in page coordinates; the listener gets the rects on
     * the main thread.
     */
    @android.webkit.JavascriptInterface
    public void nativeViewHolderLocationsDidChange(String locationsJson) {
        JSONObject json = JsonHelper.jsonObjectFromString(locationsJson);
        if (json == null) {
            return;
        }

        final Map<String, Rect> locations = new HashMap<>();
        Iterator<String> uuids = json.keys();
        while (uuids.hasNext()) {
            String uuid = uuids.next();
            JSONObject location = json.optJSONObject(uuid);
            if (location != null) {
                int left = location.optInt("left");
                int top = location.optInt("top");
                locations.put(uuid, new Rect(left, top, left + location.optInt("width"), top + location.optInt("height")));
            }
        }

        mainHandler.post(() -> listener.nativeViewHolderLocationsDidChange(locations));
    }
}
