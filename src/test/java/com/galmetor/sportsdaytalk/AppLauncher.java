package com.galmetor.sportsdaytalk;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.StandInServerProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README): runs the app under Robolectric from its launcher activity against the
 * stand-in server, then writes a PNG of the window and prints the texts on screen. It is run by
 * tools/start.sh, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppLauncher {
    @Test
    public void start() throws Exception {
        StandInServerProcess.ensureRunning();
        Activity main = AppRunner.startFromLauncher();
        AppRunner.runUntil(() -> {
            RecyclerView feed = main.findViewById(R.id.story_feed_recycler_view);
            return feed != null && feed.getAdapter() != null && feed.getAdapter().getItemCount() > 3;
        }, 30000);
        File png = new File("target/start/screen.png");
        AppRunner.writePng(main, png);
        System.out.println("== " + main.getClass().getSimpleName() + ", window drawn to " + png.getAbsolutePath());
        for (String text : AppRunner.textsOnScreen(main.getWindow().getDecorView())) {
            System.out.println(text);
        }
        StandInServerProcess.stop();
    }
}
