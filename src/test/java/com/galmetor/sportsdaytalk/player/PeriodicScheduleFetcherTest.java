/*
 * Checks that MainActivity's PeriodicScheduleFetcher queues one periodic fetch that falls due on a
 * five-minute boundary of the clock, that running it reloads the schedule, and that stopping the
 * activity shuts the pool and clears it. Reflection reaches the fetcher's pool, which is private
 * and held behind the Executors wrapper.
 */
package com.galmetor.sportsdaytalk.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.galmetor.sportsdaytalk.activity.MainActivity;
import com.galmetor.sportsdaytalk.models.radio.Schedule;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.Radio;
import com.galmetor.sportsdaytalk.testing.StandInServerProcess;

import io.realm.Realm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PeriodicScheduleFetcherTest {
    @Rule
    public final Radio.Reset reset = new Radio.Reset();

    /** The fetcher's pool, or null; Executors wraps it (the pom opens java.util.concurrent to the tests). */
    private static ScheduledThreadPoolExecutor scheduler(MainActivity main) throws ReflectiveOperationException {
        // Goes from MainActivity.radioScheduleFetcher to the fetcher's scheduler field, both
        // private.
        Field fetcher = MainActivity.class.getDeclaredField("radioScheduleFetcher");
        fetcher.setAccessible(true);
        Field scheduler = PeriodicScheduleFetcher.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        Object wrapper = scheduler.get(fetcher.get(main));
        // Null once the activity has stopped and the field has been cleared.
        if (wrapper == null) {
            return null;
        }
        // The wrapper holds its pool in the field e; unwrapping it gives access to the queue.
        Field wrapped = Class.forName("java.util.concurrent.Executors$DelegatedExecutorService").getDeclaredField("e");
        wrapped.setAccessible(true);
        return (ScheduledThreadPoolExecutor) wrapped.get(wrapper);
    }

    @Test
    public void theScheduleIsFetchedEveryFiveMinutesOnTheClockWhileMainActivityIsVisible() throws Exception {
        StandInServerProcess.ensureRunning();
        Context app = RuntimeEnvironment.getApplication();
        // Starts the launcher activity, then builds MainActivity from the intent the launcher
        // starts; setup runs it through create, start and resume.
        Activity launcher = AppRunner.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        // Waits for the first schedule, then deletes the stored one, so a non-null schedule after
        // the run proves the fetch loaded it again.
        AppRunner.runUntil(() -> ScheduleHelper.getCurrentSchedule() != null, 10000);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(Schedule.class).findFirst().deleteFromRealm();
        realm.commitTransaction();
        realm.close();

        ScheduledThreadPoolExecutor scheduler = scheduler(controller.get());
        // The head of the queue is taken to be the fetch task.
        RunnableScheduledFuture<?> fetch = (RunnableScheduledFuture<?>) scheduler.getQueue().peek();
        assertTrue(fetch.isPeriodic());
        // Due time as wall-clock milliseconds: now plus the remaining delay.
        long due = System.currentTimeMillis() + fetch.getDelay(TimeUnit.MILLISECONDS);
        // Distance to the nearest multiple of 300000 ms, in [-150000, 150000): due = 300000k +
        // 1000 gives 151000 - 150000 = 1000, and 300000k - 1000 gives 149000 - 150000 = -1000.
        long offFiveMinutes = Math.floorMod(due + 150000, 300000) - 150000;
        assertTrue("due " + offFiveMinutes + " ms off a multiple of five minutes", Math.abs(offFiveMinutes) < 2000);

        // The scheduler's part when the time comes.
        fetch.run();
        assertTrue(AppRunner.runUntil(() -> ScheduleHelper.getCurrentSchedule() != null, 10000));

        // Pausing and stopping the activity must both shut the pool and clear the fetcher's field.
        controller.pause().stop();
        assertTrue(scheduler.isShutdown());
        assertNull(scheduler(controller.get()));
    }
}
