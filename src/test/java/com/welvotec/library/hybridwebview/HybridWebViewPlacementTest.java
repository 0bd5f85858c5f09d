package com.welvotec.library.hybridwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.FeedScreens;
import com.galmetor.sportsdaytalk.views.ArticleHeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The story page opened from the home feed: the page script's position reports (JSON keyed by
 * placeholder id, in CSS pixels, on the bridge's own thread) place the native views. At xhdpi one
 * CSS pixel is two screen pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
@SuppressWarnings("deprecation")
public class HybridWebViewPlacementTest {
    private HybridWebView web;

    @Test
    public void positionReportsPlaceTheNativeViewsOverTheirPlaceholders() throws Exception {
        Activity main = FeedScreens.startHome();
        RecyclerView list = main.findViewById(R.id.story_feed_recycler_view);
        int story = 0;
        while (!(list.getChildAt(story) instanceof ArticleHeaderView)) {
            story++;
        }
        list.getChildAt(story).performClick();
        AppRunner.runUntil(() -> main.findViewById(R.id.fragment_article_view_hybrid_webview) != null, 5000);
        web = main.findViewById(R.id.fragment_article_view_hybrid_webview);
        View cover = main.findViewById(R.id.fragment_article_view_cover_view);
        List<String> ids = new ArrayList<>();
        Matcher holder = Pattern.compile("<div id=\"([^\"]+)\" class=\"msd-native-view-holder\">")
                .matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
        while (holder.find()) {
            ids.add(holder.group(1));
        }
        assertTrue(ids.size() > 1);
        assertEquals(0, web.getChildCount());

        // Placeholder i at (8, 100 i), 160 wide, 50 high: each view is added at its placeholder,
        // as wide as it, and keeps its own height; the first report ends the cover.
        StringBuilder report = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            report.append(location(ids.get(i), 100 * i, 50));
        }
        report(report);
        assertEquals(ids.size(), web.getChildCount());
        View header = null;
        for (int i = 0; i < ids.size(); i++) {
            View view = web.getChildAt(i);
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
            assertEquals(16, params.x);
            assertEquals(200 * i, view.getTop());
            assertEquals(320, view.getWidth());
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
            if (view instanceof ArticleHeaderView) {
                header = view;
            }
        }
        assertTrue(AppRunner.runUntil(() -> cover.getVisibility() == View.GONE, 5000));

        // The page reports the heights it was given, but the header's placeholder stayed 50 high:
        // the page is told the header's own height, in CSS pixels.
        report.setLength(0);
        String headerId = null;
        for (int i = 0; i < ids.size(); i++) {
            View view = web.getChildAt(i);
            int height = view == header ? 50 : Math.round(view.getHeight() / 2f);
            report.append(location(ids.get(i), 100 * i, height));
            headerId = view == header ? ids.get(i) : headerId;
        }
        report(report);
        assertEquals("javascript:msdSetNativeViewHolderHeight(\"" + headerId + "\", \""
                + Math.round(header.getHeight() / 2f) + "px\")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aViewBuiltInCodeTakesNativeViewsAndInjectsThePageScript() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        web = new HybridWebView(activity);
        View photo = new View(activity);
        photo.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        NativeView nativeView = new NativeView(photo, NativeView.NativeViewLayoutOptions.UseNativeViewHeight);
        web.addNativeViews(Collections.singletonList(nativeView));
        web.loadDataWithBaseURL(null, "<p>Story</p>", "text/html", "utf-8", null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<p>Story</p><script>"));

        report(new StringBuilder(location(nativeView.getUuid(), 100, 50)));
        assertEquals(200, ((AbsoluteLayout.LayoutParams) photo.getLayoutParams()).y);
        assertEquals(web, photo.getParent());
    }

    private static String location(String id, int top, int height) {
        return ",\"" + id + "\":{\"left\":8,\"top\":" + top + ",\"width\":160,\"height\":" + height + "}";
    }

    /** As the page script does: on the bridge's thread, then the main looper runs. */
    private void report(StringBuilder locations) throws InterruptedException {
        JavascriptInterface bridge = (JavascriptInterface) shadowOf(web).getJavascriptInterface("MSDHybridWebView");
        Thread thread = new Thread(() -> bridge.nativeViewHolderLocationsDidChange("{" + locations.substring(1) + "}"));
        thread.start();
        thread.join();
        AppRunner.runUntil(() -> true, 200);
    }
}
