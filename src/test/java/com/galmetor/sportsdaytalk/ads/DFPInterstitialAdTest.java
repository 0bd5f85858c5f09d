/*
 * Checks when interstitial ads are requested, with the debug preference that enables interstitials
 * turned on, by reading the Ads log tag and the shown alert dialogs. A launch interstitial is
 * requested on the second launch but not the first. Its debugging dialogs appear only once the ad
 * debug info preference is on. In the full-screen player, the first press of play requests a radio
 * interstitial and shows its debugging dialog before playback starts, and a second press requests
 * none.
 */
package com.galmetor.sportsdaytalk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.player.FullscreenPlayerActivity;
import com.galmetor.sportsdaytalk.player.PlayerManager;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.StandInServerProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DFPInterstitialAdTest {
    private static void setPreference(int key, boolean value) {
        // commit writes at once rather than in the background, so the next launch already reads
        // the value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(key), value).commit();
    }

    private static List<String> adLog() {
        return ShadowLog.getLogsForTag("Ads").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static List<String> alertTitles() {
        // Only dialogs still showing count, and each is cast to AlertDialog to read its title.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
                .map(dialog -> String.valueOf(shadowOf((android.app.AlertDialog) dialog).getTitle()))
                .collect(Collectors.toList());
    }

    @Test
    public void launchInterstitialSkipsTheFirstLaunchAndDebugInfoFollowsItsPreference() throws Exception {
        StandInServerProcess.ensureRunning();
        setPreference(R.string.galveston_debug_show_interstitials_key, true);
        AppRunner.startFromLauncher();
        // A condition that is never true makes runUntil run for its whole limit, which gives the
        // launch time to log any ad request.
        AppRunner.runUntil(() -> false, 200);
        assertTrue(adLog().stream().noneMatch(line -> line.startsWith("load interstitial")));

        // Dropping earlier dialogs keeps this launch's title check from seeing those of the first
        // launch.
        ShadowDialog.reset();
        AppRunner.startFromLauncher();
        AppRunner.runUntil(() -> false, 200);
        assertTrue(adLog().contains("load interstitial /1000/sportsday/app-launch targeting={} contentUrl=null: no fill"));
        assertTrue(alertTitles().toString(), alertTitles().stream().noneMatch(title -> title.startsWith("DFP")));

        setPreference(R.string.galveston_debug_show_ad_debug_info_key, true);
        AppRunner.startFromLauncher();
        assertTrue(AppRunner.runUntil(() -> alertTitles().contains("DFP Ad Debugging"), 30000));
        assertTrue(alertTitles().contains("DFP Interstitial Debugging"));
    }

    @Test
    public void radioPlayerInterstitialComesBeforeTheFirstPlay() throws Exception {
        StandInServerProcess.ensureRunning();
        setPreference(R.string.galveston_debug_show_interstitials_key, true);
        Activity player = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), FullscreenPlayerActivity.class));
        player.findViewById(R.id.playButton).performClick();
        AppRunner.runUntil(() -> false, 200);
        assertTrue(adLog().contains("load interstitial /1000/sportsday/radio-launch targeting={} contentUrl=null: no fill"));
        assertEquals("DFP Interstitial Debugging", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertTrue(AppRunner.runUntil(() -> PlayerManager.getInstance().isPlaying(), 10000));

        player.findViewById(R.id.playButton).performClick();
        // Exactly one radio-launch line after the second press shows that the interstitial is
        // asked for only before the first play.
        assertEquals(1, adLog().stream().filter(line -> line.contains("radio-launch")).count());
        // Stopping the shared player instance keeps it from playing on into later tests.
        PlayerManager.getInstance().stop(true);
    }
}
