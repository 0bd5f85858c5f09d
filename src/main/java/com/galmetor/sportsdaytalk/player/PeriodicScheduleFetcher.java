/*
 * Calls APIManager.loadRadioScheduleNow on a single background thread every five minutes, aligned
 * to wall-clock minutes that are multiples of five. startFetching does nothing while a scheduler
 * exists. stopFetching shuts the scheduler down and clears it, so fetching can be started again.
 */
package com.galmetor.sportsdaytalk.player;

import com.galmetor.sportsdaytalk.api.APIManager;
import com.welvotec.library.logging.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PeriodicScheduleFetcher {

    private ScheduledExecutorService scheduler;
    private final int howOften = 5;

    public void startFetching() {

        if (scheduler != null) {
            Log.e("Schedule fetch service already running.");
            return;
        }

        Date currentTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);

        int minutes = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);

        // Align the first fetch with the next multiple of howOften minutes
        int initialDelayMinuteAdjustment = howOften - (minutes % howOften);

        // At 12:07:30, 7 % 5 = 2, so the adjustment is 3 and the delay is 180,000 − 30,000 =
        // 150,000 ms, and the first fetch lands at 12:10:00. At exactly 12:10:00 the adjustment is
        // 5, so the first fetch waits until 12:15:00.
        int initialDelay = ((initialDelayMinuteAdjustment * 60) * 1000) - (seconds * 1000);
        // 300,000 ms. At a fixed rate, runs keep to the aligned start time rather than to the end
        // of the previous run.
        long period = howOften * 60 * 1000; //milliseconds

        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(
                new Runnable() {
                    public void run() {
                        Log.i("Radio schedule fetcher is fetching latest schedule...");
                        APIManager.loadRadioScheduleNow();
                    }
                }, initialDelay, period, TimeUnit.MILLISECONDS);

        Log.i("Radio schedule fetcher started.");

    }

    public void stopFetching( ) {
        if( scheduler != null ){
            // Cancels future runs and interrupts a fetch in progress.
            scheduler.shutdownNow();
            scheduler = null;
        }

        Log.i("Radio schedule fetcher shut down.");
    }
}
