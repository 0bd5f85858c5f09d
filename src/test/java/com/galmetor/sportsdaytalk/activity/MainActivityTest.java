/*
 * Checks the battery optimization prompt that MainActivity shows on launch. Its positive button
 * opens the system battery optimization settings, and it appears again on the next launch. Once it
 * is dismissed with the negative button it stays away. An app already exempt from optimization
 * never sees it.
 */
package com.galmetor.sportsdaytalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.StandInServerProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by each launch, so the tests can read what the latest MainActivity started.
     */
    private static Activity main;

    /** Launches from the launcher and returns the battery prompt it showed, or null. */
    private static AlertDialog launchAndGetBatteryPrompt() throws Exception {
        // Resetting first keeps a dialog from an earlier launch from being taken for this launch's
        // prompt.
        ShadowAlertDialog.reset();
        main = AppRunner.startFromLauncher();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && "Battery optimization".contentEquals(shadowOf(dialog).getTitle()) ? dialog : null;
    }

    @Test
    public void batteryPromptShowsOnTwoLaunchesAndItsButtonOpensBatterySettings() throws Exception {
        StandInServerProcess.ensureRunning();
        AlertDialog prompt = launchAndGetBatteryPrompt();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's work run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        launchAndGetBatteryPrompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(launchAndGetBatteryPrompt());
    }

    @Test
    public void batteryPromptIsNotShownWhenTheAppIsExempt() throws Exception {
        StandInServerProcess.ensureRunning();
        PowerManager powerManager = RuntimeEnvironment.getApplication().getSystemService(PowerManager.class);
        shadowOf(powerManager).setIgnoringBatteryOptimizations(RuntimeEnvironment.getApplication().getPackageName(), true);
        assertNull(launchAndGetBatteryPrompt());
    }
}
