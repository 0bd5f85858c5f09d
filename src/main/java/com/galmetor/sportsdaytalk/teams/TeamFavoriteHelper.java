/*
 * Keeps the user's favorite teams as one comma-joined string of section slugs. The string is
 * loaded once from private shared preferences when the enum singleton is first used, and it is
 * written back after each add or remove. Adding or removing a slug also switches that team's push
 * subscription on or off through the push manager. Each lookup splits the string again.
 * getFavoriteTeamSections matches the split slugs against every Section stored in the default
 * Realm. After construction the in-memory string is the source of truth, and the shown code only
 * writes preferences, never rereads them.
 */
package com.galmetor.sportsdaytalk.teams;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.models.Section;
import com.galmetor.sportsdaytalk.push.PushManager;
import com.welvotec.library.logging.Log;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wrapper class around sections (really 'Teams' in the UI), that tracks which sections
 * are 'favorites' by a user.
 *
 */

public enum TeamFavoriteHelper {
    /**
     * The single enum constant is built on first use, and its constructor reads preferences
     * through the application instance.
     */
    INSTANCE;

    private static final String TEAM_FAVORITES_KEY = "FavoriteTeams";
    private static final String TEAM_FAVORITES_SEPARATOR = ",";
    /**
     * Comma-joined slugs such as "a,b"; the empty string means there are no favorites.
     */
    private String favoriteTeams;


    private static final String TEAM_FAVORITES_PREFS_NAME = "FavoriteTeamsPrefs";
    private SharedPreferences favoriteTeamsPrefs;

    TeamFavoriteHelper() {
        favoriteTeamsPrefs = GalvestonApplication.getInstance().getSharedPreferences(TEAM_FAVORITES_PREFS_NAME, Context.MODE_PRIVATE);
        favoriteTeams = favoriteTeamsPrefs.getString(TEAM_FAVORITES_KEY, "");
    }


    /**
     * Appends without checking for duplicates, so adding the same slug twice stores it twice. It
     * then subscribes that team and saves the whole string.
     */
    public void addFavoriteTeamFromSectionSlug(String teamSlug) {
        if (favoriteTeams.isEmpty()) {
            favoriteTeams = teamSlug;
        } else {
            favoriteTeams = favoriteTeams + TEAM_FAVORITES_SEPARATOR + teamSlug;
        }
        PushManager.getInstance().updateSubscribedTeamNotifications(teamSlug, true);
        updatePrefs();
    }
    /**
     * Rebuilds the string by passing each kept entry back through addFavoriteTeamFromSectionSlug,
     * which re-subscribes and re-saves for every kept team. Matching ignores case. Example:
     * removing "B" from "a,b,c" re-adds a and then c, giving "a,c".
     */
    public void removeFavoriteTeamFromSectionSlug(String teamSlug) {
        String favorites[] = favoriteTeams.split(TEAM_FAVORITES_SEPARATOR);
        if (favorites.length <= 0) {
            return;
        }
        favoriteTeams = "";
        for (String teamFav : favorites) {
            if (!teamFav.equalsIgnoreCase(teamSlug)) {
                addFavoriteTeamFromSectionSlug(teamFav);
            }
        }
        PushManager.getInstance().updateSubscribedTeamNotifications(teamSlug, false);
        updatePrefs();
    }

    /**
     * Uses an exact, case-sensitive match against the split entries.
     */
    public boolean teamIsFavoriteFromSlug(String teamSlug) {
        return Arrays.asList(favoriteTeams.split(TEAM_FAVORITES_SEPARATOR)).contains(teamSlug);
    }

    /**
     * The empty check is needed because splitting an empty string yields one empty element, which
     * would otherwise show up as a slug. Duplicate entries collapse into one in the set.
     */
    public Set<String> getFavoriteTeamSectionSlugs() {
        if (favoriteTeams.isEmpty()) {
            return new HashSet<String>();
        }
        return new HashSet<String>(Arrays.asList(favoriteTeams.split(TEAM_FAVORITES_SEPARATOR)));
    }

    /**
     * Copies every Section out of Realm so the objects stay usable after close. It then keeps
     * those whose slug is a favorite, in Realm's result order.
     */
    public List<Section> getFavoriteTeamSections() {
        if (favoriteTeams.isEmpty()) {
            return new ArrayList<Section>();
        }

        Realm realm = Realm.getDefaultInstance();
        List<Section> allSections = realm.copyFromRealm(realm.where(Section.class).findAll());
        realm.close();
        List<Section> favoriteSections = new ArrayList<Section>();
        for (Section section : allSections) {
            if (teamIsFavoriteFromSlug(section.getSlug())) {
                favoriteSections.add(section);
            }
        }
        return favoriteSections;
    }


    /**
     * apply saves in the background, but the in-memory string is already updated, so reads see the
     * change at once.
     */
    private void updatePrefs() {
        Log.i("Updating favorite teams preferences with the following teams: " + favoriteTeams);
        SharedPreferences.Editor prefsEditor = favoriteTeamsPrefs.edit();
        prefsEditor.putString(TEAM_FAVORITES_KEY, favoriteTeams);
        prefsEditor.apply();
    }


}
