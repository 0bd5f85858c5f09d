package com.galmetor.sportsdaytalk.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.player.PlayerManager;
import com.roughike.bottombar.BottomBar;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The radio part of a run: The Ticket tab, its lists and players. */
public final class Radio {
    private Radio() {
    }

    /** Clears the app's singletons before and after a test (TestGalvestonApplication.clearSingletons). */
    public static final class Reset extends ExternalResource {
        @Override
        protected void before() {
            TestGalvestonApplication.clearSingletons();
        }

        @Override
        protected void after() {
            before();
        }
    }

    /** Starts the app from the launcher and taps The Ticket tab; returns MainActivity once the schedule shows. */
    public static Activity openTicketTab() throws Exception {
        StandInServerProcess.ensureRunning();
        Activity main = AppRunner.startFromLauncher();
        ((BottomBar) main.findViewById(R.id.bottomBar)).getTabAtPosition(2).performClick();
        AppRunner.runUntil(() -> main.findViewById(R.id.listen_live_button) != null, 30000);
        return main;
    }

    /** Taps Listen live and starts the activity it asks for. */
    public static Activity listenLive(Activity main) throws Exception {
        main.findViewById(R.id.listen_live_button).performClick();
        return AppRunner.start(shadowOf(main).getNextStartedActivity());
    }

    /** Taps play in the fullscreen player and runs until the player is ready. */
    public static void play(Activity player) throws InterruptedException {
        player.findViewById(R.id.playButton).performClick();
        AppRunner.runUntil(() -> PlayerManager.getInstance().playerIsReady(), 10000);
    }

    /** Taps the tab's Clips (or else Drops) button; returns the list once it is filled. */
    public static RecyclerView openList(Activity main, boolean clips) throws InterruptedException {
        tapList(main, clips);
        int id = clips ? R.id.clips_recycler_view : R.id.drops_recycler_view;
        AppRunner.runUntil(() -> main.findViewById(id) != null && ((RecyclerView) main.findViewById(id)).getAdapter().getItemCount() > 2, 10000);
        return main.findViewById(id);
    }

    /** Stops the server, then taps the tab's Clips (or else Drops) button; returns the window's view. */
    public static View openListWithServerStopped(Activity main, boolean clips) throws Exception {
        StandInServerProcess.stop();
        tapList(main, clips);
        return main.getWindow().getDecorView();
    }

    private static void tapList(Activity main, boolean clips) throws InterruptedException {
        RecyclerView schedule = main.findViewById(R.id.ticket_feed_recycler_view);
        int last = schedule.getAdapter().getItemCount() - 1;
        row(schedule, clips ? last - 1 : last).findViewById(R.id.button_image).performClick();
    }

    /** The row at the position, scrolled on screen. */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        AppRunner.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static List<String> texts(View view) {
        return AppRunner.textsOnScreen(view);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the share chooser the activity started. */
    public static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The analytics events logged so far, as "name {parameters}". */
    public static List<String> analytics() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg.substring("logEvent: ".length()));
        }
        return events;
    }
}
