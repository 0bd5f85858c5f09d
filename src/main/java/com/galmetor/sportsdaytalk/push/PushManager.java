/*
 * Keeps Firebase topic subscriptions and the locally stored topic set in step. Every change goes
 * through setTopicsEnabled, which updates the stored set in PreferencesManager and then subscribes
 * or unsubscribes each topic with FirebaseMessaging; the enabled checks read only the stored set.
 * The breaking-news topic acts as a master switch that the team and ticket checks require. Team
 * topics come from favorite section slugs when enabling and from every configured team slug when
 * disabling, and a one-off migration moves tags read by AirshipTopicReader into this scheme.
 */
package com.galmetor.sportsdaytalk.push;

import android.content.Context;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.preferences.PreferencesManager;
import com.galmetor.sportsdaytalk.teams.TeamFavoriteHelper;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welvotec.library.logging.Log;

import java.util.HashSet;
import java.util.Set;

public class PushManager {
    public enum PushType {
        Teams, TheTicket;

        /**
         * Teams maps to the shared favorite-teams topic, the other value to the-ticket.
         */
        public String getTopic() {
            if (this == Teams) {
                return "favorite-teams";
            }

            return "the-ticket";
        }
    }

    private static String BreakingNewsTopic = "breaking-news";

    private static PushManager instance;

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }

        return instance;
    }

    //handle urban airship to fcm conversion
    public void migrateTopicsFromUrbanAirshipToFirebase(Context context) {
        GalvestonApplication application = GalvestonApplication.getInstance();

        Set<String> airshipTags = AirshipTopicReader.getAirshipTags(application);
        // A null result leaves subscriptions untouched and keeps the database file, so the
        // migration can run again later.
        if (airshipTags == null) {
            return;
        }

        Log.d(airshipTags.toString());

        // Each tag becomes a topic name unchanged, and is stored and subscribed before the file is
        // deleted.
        setTopicsEnabled(airshipTags, true);

        AirshipTopicReader.removeUrbanAirshipTopicsDatabase(context);
    }

    //handle first start
    public void setPushForFirstLaunch() {
        setTopicEnabled(BreakingNewsTopic, true);
        setTopicEnabled(PushType.Teams.getTopic(), true);
        // The ticket call adds breaking news again; the stored set keeps it once.
        setNotificationsEnabledForType(PushType.TheTicket, true);
    }

    public void updateTeamNotifications() { //force team update
        // Read before disabling, because disabling unsubscribes every configured slug plus
        // favorite-teams; re-enabling then subscribes only current favorites. Example: favorites
        // changed from a to b: a and b are removed, then b, favorite-teams and breaking news
        // re-added.
        boolean shouldEnableTeamNotifications = areFavouriteTeamsPushEnabled();

        setNotificationsEnabledForType(PushType.Teams, false);

        if (shouldEnableTeamNotifications) {
            setNotificationsEnabledForType(PushType.Teams, true);
        }
    }

    //is everything enabled
    public boolean areNotificationsEnabled() {
        return subscribedTopicsContainsTopic(BreakingNewsTopic);
    }

    public boolean areFavouriteTeamsPushEnabled() {
        // Both checks require breaking news, so setNotificationsEnabled(false) makes them false
        // while their own topics stay subscribed.
        return areNotificationsEnabled() && subscribedTopicsContainsTopic(PushType.Teams.getTopic());
    }

    public boolean areTicketNotificationsEnabled() {
        return areNotificationsEnabled() && subscribedTopicsContainsTopic(PushType.TheTicket.getTopic());
    }

    public void setNotificationsEnabled(boolean isEnabled) {
        setTopicEnabled(BreakingNewsTopic, isEnabled);
    }

    public void updateSubscribedTeamNotifications(String sectionSlug, boolean isEnabled) {
        // The section slug is used directly as the topic name; favorite-teams is left alone.
        setTopicEnabled(sectionSlug, isEnabled);
    }

    public void setNotificationsEnabledForType(PushType pushType, boolean isEnabled) {
        Set<String> tagsToEnable = new HashSet<>();

        // Enabling any type also enables breaking news, which the checks require; disabling leaves
        // breaking news subscribed.
        if (isEnabled) {
            tagsToEnable.add(BreakingNewsTopic);
        }

        if (pushType == PushType.TheTicket) {
            tagsToEnable.add(pushType.getTopic());
        } else if (isEnabled) {
            tagsToEnable.addAll(getSubscribedTeamTopics());
        } else {
            // Disabling removes every configured team slug, not only current favorites, so slugs
            // left from earlier favorites are cleared too.
            tagsToEnable.addAll(getTeamTags());
        }

        setTopicsEnabled(tagsToEnable, isEnabled);
    }

    // helper

    private Set<String> getTeamTags() {
        // Spaces are removed before splitting on commas, so "a, b" gives a and b.
        String[] proTeams = AppConfig.INSTANCE.getSectionSlugsToParseAsProTeams().replace(" ", "").split(",");
        String[] collegeTeams = AppConfig.INSTANCE.getSectionSlugsToParseAsCollegeTeams().replace(" ", "").split(",");
        String[] otherTeams =  AppConfig.INSTANCE.getSectionSlugsToParseAsOtherTeams().replace(" ", "").split(",");

        HashSet<String> teams = new HashSet<>();

        //pro teams
        for (String team : proTeams) {
            teams.add(team);
        }

        //college teams
        for (String team : collegeTeams) {
            teams.add(team);
        }

        //other teams
        for (String team : otherTeams) {
            teams.add(team);
        }

        teams.add(PushType.Teams.getTopic());

        return teams;
    }

    private Set<String> getSubscribedTeamTopics() {
        // Favorite section slugs plus the shared favorite-teams topic.
        Set<String> subscribedTopics = TeamFavoriteHelper.INSTANCE.getFavoriteTeamSectionSlugs();
        subscribedTopics.add(PushType.Teams.getTopic());

        return subscribedTopics;
    }

    private void setTopicEnabled(String topic, boolean enable) {
        HashSet<String> tagSet = new HashSet<>();
        tagSet.add(topic);

        setTopicsEnabled(tagSet, enable);
    }

    private void setTopicsEnabled(Set<String> tags, boolean enable) {
        // A null or empty set is neither stored nor sent.
        if (tags == null || tags.size() <= 0) {
            return;
        }

        if (enable) {
            // The stored set is written before the Firebase calls, whose results are not awaited,
            // so it records the requested state rather than confirmed subscriptions.
            PreferencesManager.getInstance().addPushSubscribedTopics(tags);

            for (String tag : tags) {
                FirebaseMessaging.getInstance().subscribeToTopic(tag);
            }
        } else {
            PreferencesManager.getInstance().removePushSubscribedTopics(tags);

            for (String tag : tags) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(tag);
            }
        }
    }

    private boolean subscribedTopicsContainsTopic(String topic) {
        HashSet<String> tags = new HashSet<>();
        tags.add(topic);

        return subscribedTopicsContainsTopics(tags);
    }

    private boolean subscribedTopicsContainsTopics(Set<String> topics) {
        // With a single topic this is a plain membership test on the stored set.
        Set<String> subscribedTopics = new HashSet<>(PreferencesManager.getInstance().getPushSubscribedTopics());
        return subscribedTopics.containsAll(topics);
    }
}
