package com.galmetor.sportsdaytalk.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galmetor.sportsdaytalk.R;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/** The user's side of the news screens: starting the app, finding and showing feed cells, ending. */
public final class FeedScreens {
    private FeedScreens() {
    }

    /** Starts the app from the launcher against the stand-in server and waits for the home feed. */
    public static Activity startHome() throws Exception {
        StandInServerProcess.ensureRunning();
        Activity main = AppRunner.startFromLauncher();
        RecyclerView feed = main.findViewById(R.id.story_feed_recycler_view);
        if (!AppRunner.runUntil(() -> feed.getAdapter().getItemCount() > 3, 30000)) {
            throw new AssertionError("the home feed did not load");
        }
        return main;
    }

    /** The adapter positions whose cells are of the given layout. */
    public static List<Integer> positionsOf(RecyclerView list, int layoutId) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == layoutId) {
                positions.add(i);
            }
        }
        return positions;
    }

    /** Scrolls the list to the position and returns the cell shown there. */
    public static View show(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        AppRunner.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls down as a finger does, waiting out the feed's two-second load-more pause first. */
    public static void scrollToEnd(RecyclerView list) throws InterruptedException {
        Thread.sleep(2100);
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the device offer a browser for http and https links. */
    public static void installBrowser(Activity activity) {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, filter);
    }

    /** The intent a share chooser offers. */
    public static Intent sharedIntent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        if (chooser == null || !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            throw new AssertionError("no share chooser started: " + chooser);
        }
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Whether the analytics stand-in logged an event line containing each of the texts. */
    public static boolean eventLogged(String... texts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            boolean all = true;
            for (String text : texts) {
                all &= item.msg.contains(text);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pauses, stops and destroys the activity, as leaving the app does, so its screens let go of the
     * app-wide receivers before the next test starts another app in the same process.
     */
    public static void end(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
