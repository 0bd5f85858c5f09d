package com.galmetor.sportsdaytalk.testing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Android's part of JobIntentService: Robolectric leaves enqueued work pending in JobScheduler,
 * so this shadow builds the service and runs its onHandleWork on a background thread, as the
 * system would.
 */
@Implements(JobIntentService.class)
public class ShadowJobIntentService {
    /** Work posted to the main looper and not yet started; a new count for each test (see reset). */
    private static AtomicInteger posted = new AtomicInteger();
    /** Work running on its own thread, whichever test enqueued it. */
    private static final AtomicInteger running = new AtomicInteger();

    @Implementation
    protected static void enqueueWork(Context context, ComponentName component, int jobId, Intent work) {
        AtomicInteger postedCount = posted;
        postedCount.incrementAndGet();
        // Posted, so the service is not created inside the caller's own main-thread work.
        new Handler(Looper.getMainLooper()).post(() -> {
            running.incrementAndGet();
            postedCount.decrementAndGet();
            try {
                Class<? extends JobIntentService> serviceClass =
                        Class.forName(component.getClassName()).asSubclass(JobIntentService.class);
                JobIntentService service = Robolectric.buildService(serviceClass).create().get();
                Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                onHandleWork.setAccessible(true);
                new Thread(() -> {
                    try {
                        onHandleWork.invoke(service, work);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    } finally {
                        running.decrementAndGet();
                    }
                }).start();
            } catch (ReflectiveOperationException e) {
                running.decrementAndGet();
                throw new IllegalStateException(e);
            }
        });
    }

    /** Whether enqueued work is still waiting or running. */
    public static boolean isBusy() {
        return posted.get() > 0 || running.get() > 0;
    }

    /**
     * Starts a new count of posted work for a new test's app (TestGalvestonApplication, since
     * Robolectric runs the resetters of its own shadows only): work posted by an earlier test, or
     * by its schedule fetchers' threads, may never run, since the main looper is reset between
     * tests. Work that an earlier test started still runs, and is still waited for.
     */
    public static void reset() {
        posted = new AtomicInteger();
    }
}
