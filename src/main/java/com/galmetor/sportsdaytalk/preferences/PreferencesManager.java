/*
 * Stores app state in one private SharedPreferences file: the version code recorded at launch,
 * used to detect first launches and version changes, and the set of push topics the app treats as
 * subscribed. Topic changes read the stored set into a list, change that copy, and write the whole
 * set back.
 */
package com.galmetor.sportsdaytalk.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmetor.sportsdaytalk.BuildConfig;
import com.galmetor.sportsdaytalk.GalvestonApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PreferencesManager {
    private static final String PreferencesName = "GalvestonSharedPreferences";
    private static final String PreferencePushTopicsKey = "GalvestonPreferencePushTopicsKey";

    private static final String PreferenceLastLaunchVersionCodeKey = "GalvestonPreferenceLastLaunchVersionCodeKey";

    private static PreferencesManager instance;

    /**
     * Created on first call; the constructor reads the application context, so
     * GalvestonApplication must already exist.
     */
    public static PreferencesManager getInstance() {
        if (instance == null) {
            instance = new PreferencesManager();
        }

        return instance;
    }

    private SharedPreferences preferences;

    public PreferencesManager() {
        preferences = GalvestonApplication.getInstance().getApplicationContext().getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
    }

    // App Version

    public boolean isFirstLaunch() {
        // True until applicationWasCreated has stored a version code once.
        return !preferences.contains(PreferenceLastLaunchVersionCodeKey);
    }

    public boolean isUpgrade() {    //also if downgrade
        // The -1 default is not reached because contains is checked first. Example: stored 41 with
        // build 42 gives true; stored 42 gives false.
        return !preferences.contains(PreferenceLastLaunchVersionCodeKey) || preferences.getInt(PreferenceLastLaunchVersionCodeKey, -1) != BuildConfig.VERSION_CODE;
    }

    public void applicationWasCreated() {
        SharedPreferences.Editor editor = preferences.edit();
        // apply writes to disk in the background; reads right after already see the new value.
        editor.putInt(PreferenceLastLaunchVersionCodeKey, BuildConfig.VERSION_CODE);
        editor.apply();
    }

    // Push Topics

    public void addPushSubscribedTopics(Set<String> pushTags) {
        // Duplicates merge when setPushSubscribedTopics turns the list back into a HashSet, so
        // adding a topic twice stores it once.
        List<String> currentTags = getPushSubscribedTopics();
        currentTags.addAll(pushTags);

        setPushSubscribedTopics(currentTags);
    }

    public void removePushSubscribedTopics(Set<String> pushTags) {
        List<String> currentTags = getPushSubscribedTopics();
        // Topics not stored are ignored by removeAll.
        currentTags.removeAll(pushTags);

        setPushSubscribedTopics(currentTags);
    }

    public List<String> getPushSubscribedTopics() {
        // getStringSet's returned set must not be modified, so callers only ever get and change a
        // new list copy.
        Set<String> pushSubscribedPrefs = preferences.getStringSet(PreferencePushTopicsKey, null);

        if (pushSubscribedPrefs == null) {
            return new ArrayList<>();
        }

        return new ArrayList<>(pushSubscribedPrefs);
    }

    private void setPushSubscribedTopics(List<String> pushTags) {
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as a set, so order is lost and duplicates dropped.
        editor.putStringSet(PreferencePushTopicsKey, new HashSet<>(pushTags));
        editor.apply();
    }
}
