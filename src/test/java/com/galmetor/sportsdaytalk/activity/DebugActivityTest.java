/*
 * Opens the debug settings from the main screen's toolbar button and checks that toggling the
 * preferences changes what AppConfig reports. Each preference row is tapped by its title, and the
 * feed filter is set by choosing from its choice dialog.
 */
package com.galmetor.sportsdaytalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import com.galmetor.sportsdaytalk.R;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.testing.AppRunner;
import com.galmetor.sportsdaytalk.testing.StandInServerProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
    @Test
    public void debugButtonOpensTheDebugSettingsWhosePreferencesAppConfigReads() throws Exception {
        StandInServerProcess.ensureRunning();
        Activity main = AppRunner.startFromLauncher();
        View debugButton = main.findViewById(R.id.galveston_toolbar_debug_button);
        // A production build (BuildConfig.isDevelopment false) keeps the button hidden.
        assertEquals(View.INVISIBLE, debugButton.getVisibility());
        // performClick works on an invisible view, so the hidden button can still be exercised
        // here.
        debugButton.performClick();
        Activity debug = AppRunner.start(shadowOf(main).getNextStartedActivity());
        assertEquals(DebugActivity.class, debug.getClass());
        ListView list = debug.findViewById(android.R.id.list);

        AppConfig config = AppConfig.INSTANCE;
        // These are the defaults before any tap: staging is off, no filter is stored so the given
        // default comes back, and ads are on.
        assertFalse(config.shouldUseStagingServer());
        assertEquals("tags", config.feedFilterStringWithDefault("tags"));
        assertTrue(config.shouldShowAds());
        tap(list, "Use staging server");
        tap(list, "Show test story");
        tap(list, "Show top ad in story feeds");
        tap(list, "Show interstitial ads");
        tap(list, "Show ad debug info");
        assertTrue(config.shouldUseStagingServer());
        assertTrue(config.shouldShowTestArticle());
        assertFalse(config.shouldShowTopAdInSectionFeedDebug());
        assertTrue(config.shouldShowTopAdInArticleViewDebug());
        assertTrue(config.showInterstitials());
        assertTrue(config.showDebugAdInfo());

        tap(list, "Show ads");
        // Turning ads off also makes the article-view top ad read false, so that flag depends on
        // the ads switch.
        assertFalse(config.shouldShowAds());
        assertFalse(config.shouldShowTopAdInArticleViewDebug());

        tap(list, "Feed filter");
        AlertDialog choices = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Index 1 is the second choice of the feed filter dialog, and it stores the filter that is
        // read back as the sports path.
        shadowOf(choices).clickOnItem(1);
        AppRunner.runUntil(() -> true, 100);
        assertEquals("/sports", config.feedFilterStringWithDefault("tags"));
    }

    /**
     * Finds the row whose Preference title equals the given text and clicks it through
     * performItemClick with that row's view, position and id. It throws AssertionError when no row
     * matches, so a renamed preference fails loudly.
     */
    private static void tap(ListView list, String title) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.contentEquals(((Preference) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                AppRunner.runUntil(() -> true, 100);
                return;
            }
        }
        throw new AssertionError("no preference " + title);
    }
}
