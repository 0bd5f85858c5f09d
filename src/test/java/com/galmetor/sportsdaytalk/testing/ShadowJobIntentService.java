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
    private static final AtomicInteger RUNNING = new AtomicInteger();

    @Implementation
    protected static void enqueueWork(Context context, ComponentName component, int jobId, Intent work) {
        RUNNING.incrementAndGet();
        // Posted, so the service is not created inside the caller's own main-thread work.
        new Handler(Looper.getMainLooper()).post(() -> {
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
                        RUNNING.decrementAndGet();
                    }
                }).start();
            } catch (ReflectiveOperationException e) {
                RUNNING.decrementAndGet();
                throw new IllegalStateException(e);
            }
        });
    }

    /** Whether enqueued work is still running. */
    public static boolean isBusy() {
        return RUNNING.get() > 0;
    }
}
