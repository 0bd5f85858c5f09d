/*
 * Checks that PreferencesManager's first-launch and upgrade flags follow the version code stored
 * under its SharedPreferences key, before and after applicationWasCreated records one.
 */
package com.galmetor.sportsdaytalk.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {
    @Test
    public void firstLaunchAndUpgradeFollowTheStoredVersionCode() {
        SharedPreferences stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("GalvestonSharedPreferences", Context.MODE_PRIVATE);
        // Clearing makes a fresh install; commit writes synchronously, so the next read sees the
        // empty store.
        stored.edit().clear().commit();
        PreferencesManager preferences = new PreferencesManager();
        assertTrue(preferences.isFirstLaunch());
        assertTrue(preferences.isUpgrade());

        // Records the running version code, so neither flag holds afterwards.
        preferences.applicationWasCreated();
        assertFalse(preferences.isFirstLaunch());
        assertFalse(preferences.isUpgrade());

        // A stored code that differs from the one just written turns on upgrade but not first
        // launch.
        stored.edit().putInt("GalvestonPreferenceLastLaunchVersionCodeKey", 179).commit();
        assertFalse(preferences.isFirstLaunch());
        assertTrue(preferences.isUpgrade());
    }
}
