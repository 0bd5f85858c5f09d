package com.galmetor.sportsdaytalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.activity.MainActivity;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.StandInServerProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsMainActivityWithTheHomeFeedFromTheServer() throws Exception {
        StandInServerProcess.ensureRunning();
        Activity main = AppRunner.startFromLauncher();
        assertEquals(MainActivity.class, main.getClass());

        RecyclerView feed = main.findViewById(R.id.story_feed_recycler_view);
        // runUntil returns whether the condition came true before the 30000 limit, so the feed
        // load is awaited rather than assumed.
        assertTrue(AppRunner.runUntil(() -> feed.getAdapter().getItemCount() > 3, 30000));
        List<String> texts = AppRunner.textsOnScreen(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Teams", "SportsDay", "The Ticket")));
        assertTrue(texts.toString(), texts.contains("Cowboys open offseason program with a focus on the pass rush"));
    }

    @Test
    public void theLauncherFinishesOnceItHasHandedOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Starting from the raw launch intent, rather than through startFromLauncher, returns the
        // launcher activity itself so it can be checked.
        Activity launcher = AppRunner.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        assertTrue(launcher.isFinishing());
    }
}
