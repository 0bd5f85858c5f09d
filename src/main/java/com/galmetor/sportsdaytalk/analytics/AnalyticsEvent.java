/*
 * Builds named analytics events with string parameters and sends them to Firebase Analytics.
 * Static factory methods each return a builder for one area of the app. Each builder method joins
 * that builder's base string with a suffix to form the event name, and fills a key-to-string
 * parameter map. The caller then invokes log() on the returned event. Numbers become parameter
 * strings through Locale.US formatting, and events without parameters are sent with a null bundle.
 */
package com.galmetor.sportsdaytalk.analytics;

import android.os.Bundle;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressWarnings({"WeakerAccess", "unused", "SpellCheckingInspection"})
public class AnalyticsEvent {

    // Picks the event-name suffix in the player builders: Stream gives "_Show", and any other
    // value, File included, gives "_File".
    public enum PlayerType {
        Stream,
        File
    }

    // Full event name as sent to Firebase, for example "StoryView_Open".
    protected String eventName;
    // Parameter names mapped to string values; it is null for events that have none, and log()
    // treats null like an empty map.
    protected Map<String, String> parameters;

    // Keeps the map reference as passed, so any change the caller makes to that map before log()
    // shows up in the logged event.
    public AnalyticsEvent(String eventName, Map<String, String> parameters) {
        this.eventName = eventName;
        this.parameters = parameters;
    }

    // Logs through the Firebase Analytics instance of the application context, so the application
    // singleton must already exist when this runs.
    public void log() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(GalvestonApplication.getInstance().getApplicationContext());

        // A null or empty parameter map is logged with a null bundle rather than an empty one.
        if (parameters == null || parameters.isEmpty()) {
            analytics.logEvent(eventName, null);
            return;
        }

        // Each entry is copied into the bundle as a string, so every parameter value reaches
        // Firebase as text.
        Bundle bundle = new Bundle();
        for (String key: parameters.keySet()) {
            bundle.putString(key, parameters.get(key));
        }

        analytics.logEvent(eventName, bundle);
    }

    // Event builders

    public static NewsletterSignupEventBuilder NewsletterSignup() {
        return new NewsletterSignupEventBuilder();
    }

    // Newsletter events take no parameters; their names are "Newsletter_signUp" and
    // "Newsletter_decline".
    public static class NewsletterSignupEventBuilder {

        private static final String BaseEventString = "Newsletter";

        public AnalyticsEvent signUp() {
            return new AnalyticsEvent(BaseEventString + "_signUp", null);
        }

        public AnalyticsEvent decline() {
            return new AnalyticsEvent(BaseEventString + "_decline", null);
        }

    }

    public static ArticleViewEventBuilder ArticleView() {
        return new ArticleViewEventBuilder();
    }

    public static class ArticleViewEventBuilder {

        private static final String BaseEventString = "StoryView";

        public AnalyticsEvent open(String storyId, String storyTitle) {
            return new AnalyticsEvent(BaseEventString + "_Open", articleParameters(storyId, storyTitle));
        }

        /**
         * Records the percentage as given, with no range check; scrollTo(75) yields
         * "StoryView_ScrollToPercentage" with percentage "75".
         */
        public AnalyticsEvent scrollTo(int percentage) {
            return new AnalyticsEvent(BaseEventString + "_ScrollToPercentage", articleParameters(percentage));
        }

        public AnalyticsEvent share(String storyId, String storyTitle) {
            return new AnalyticsEvent(BaseEventString + "_Share", articleParameters(storyId, storyTitle));
        }

        /**
         * Open and share both use this id-and-title map, and both keys are put even when a value
         * is null.
         */
        private static Map<String, String> articleParameters(String storyId, String storyTitle) {
            HashMap<String, String> parameterMap = new HashMap<>();

            parameterMap.put("id", storyId);
            parameterMap.put("title", storyTitle);

            return parameterMap;
        }

        private static Map<String, String> articleParameters(int percentage) {
            HashMap<String, String> parameterMap = new HashMap<>();

            // Locale.US keeps the digits ASCII whatever the device locale, so -5 becomes "-5".
            parameterMap.put("percentage", String.format(Locale.US, "%d", percentage));

            return parameterMap;
        }

    }

    public static GalleryViewEventBuilder GalleryView() {
        return new GalleryViewEventBuilder();
    }

    public static class GalleryViewEventBuilder {

        private static final String BaseEventString = "GalleryView";

        public AnalyticsEvent openPhotoGallery(String storyId, String storyTitle) {
            return new AnalyticsEvent(BaseEventString + "_OpenPhotoGallery", galleryParameters(storyId, storyTitle));
        }

        /**
         * Passes a null id, so the map holds only the title key; openPhotoGallery with a non-null
         * id gets both keys.
         */
        public AnalyticsEvent openInlineGallery(String storyTitle) {
            return new AnalyticsEvent(BaseEventString + "_OpenInlineGallery", galleryParameters(null, storyTitle));
        }

        public AnalyticsEvent scrollToIndex(int index) {
            return new AnalyticsEvent(BaseEventString + "_ScrollToIndex", galleryParameters(index));
        }

        public AnalyticsEvent sharePhotoFromPhotoGallery(String photoId, String photoTitle) {
            return new AnalyticsEvent(BaseEventString + "_ShareFromGallery", galleryParameters(photoId, photoTitle));
        }

        public AnalyticsEvent sharePhotoFromInlineGallery(String photoTitle) {
            return new AnalyticsEvent(BaseEventString + "_ShareInlineGallery", galleryParameters(null, photoTitle));
        }

        /**
         * Leaves out the id key when the id is null, which is how the inline-gallery events drop
         * it; the title is put in every case.
         */
        private static Map<String, String> galleryParameters(String storyId, String storyTitle) {
            HashMap<String, String> parameterMap = new HashMap<>();

            if ( storyId != null ) {
                parameterMap.put("id", storyId);
            }
            parameterMap.put("title", storyTitle);

            return parameterMap;
        }

        private static Map<String, String> galleryParameters(int index) {
            HashMap<String, String> parameterMap = new HashMap<>();

            parameterMap.put("index", String.format(Locale.US, "%d", index));

            return parameterMap;
        }

    }

    public static FullscreenPlayerEventBuilder FullscreenPlayer() {
        return new FullscreenPlayerEventBuilder();
    }

    public static class FullscreenPlayerEventBuilder {

        private static final String BaseEventString = "FullscreenPlayer";

        /**
         * Stream yields "FullscreenPlayer_Play_Show" and File yields "FullscreenPlayer_Play_File",
         * each with the title parameter.
         */
        public AnalyticsEvent play(PlayerType type, String title) {
            String eventString = BaseEventString + "_Play" + (type == PlayerType.Stream ? "_Show" : "_File");

            return new AnalyticsEvent(eventString, playerParameters(title));
        }

        /**
         * Pause, rewind, fast-forward, skip and scrub events carry no parameters.
         */
        public AnalyticsEvent pause() {
            return new AnalyticsEvent(BaseEventString + "_Pause", null);
        }

        public AnalyticsEvent rewind() {
            return new AnalyticsEvent(BaseEventString + "_Rewind", null);
        }

        public AnalyticsEvent fastForward() {
            return new AnalyticsEvent(BaseEventString + "_FastForward", null);
        }

        public AnalyticsEvent skipForward15() {
            return new AnalyticsEvent(BaseEventString + "_SkipForward15", null);
        }

        /**
         * Uses the same Stream-or-File suffix rule as play(), under "_Share".
         */
        public AnalyticsEvent share(PlayerType type, String title) {
            String eventString = BaseEventString + "_Share" + (type == PlayerType.Stream ? "_Show" : "_File");

            return new AnalyticsEvent(eventString, playerParameters(title));
        }

        public AnalyticsEvent scrub() {
            return new AnalyticsEvent(BaseEventString + "_Scrub", null);
        }

        private static Map<String, String> playerParameters(String title) {
            HashMap<String, String> parameterMap = new HashMap<>();

            parameterMap.put("title", title);

            return parameterMap;
        }

    }

    public static RadioSessionEventBuilder RadioSession() {
        return new RadioSessionEventBuilder();
    }

    public static class RadioSessionEventBuilder {

        private static final String BaseEventString = "RadioSession";

        /**
         * The event name is the base string with no suffix. Both arguments are unboxed from Long,
         * so neither may be null.
         */
        public AnalyticsEvent recordSession(Long durationMillis, Long startTimeMillis) {
            return new AnalyticsEvent(BaseEventString, sessionParameters(durationMillis, startTimeMillis));
        }

        private static Map<String, String> sessionParameters(Long durationMillis, Long startTimeMillis) {
            HashMap<String, String> parameterMap = new HashMap<>();

            // duration in minutes, rounded to two decimals
            float durationMinutes = ((float)durationMillis / 1000 / 60);
            // Math.round gives a whole count of hundredths, which is then divided back down. For
            // example, 95000 ms is 1.5833 minutes; times 100 is 158.33, which rounds to 158,
            // giving 1.58 and the string "1.58".
            durationMinutes = (float) Math.round(durationMinutes * 100)  / 100;
            parameterMap.put("duration", String.format(Locale.US, "%.2f", durationMinutes));

            // start date as ISO-like timestamp in Central time
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            // The Z pattern letter writes the zone offset in effect at that instant, so the suffix
            // switches between -0600 and -0500 with daylight saving; a start of 0 ms formats as
            // 1969-12-31T18:00:00-0600.
            TimeZone tz = TimeZone.getTimeZone("America/Chicago");
            sdf.setTimeZone(tz);
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // between calls.
            parameterMap.put("start", sdf.format(new Date(startTimeMillis)));

            return parameterMap;
        }

    }

    public static MiniPlayerEventBuilder MiniPlayer() {
        return new MiniPlayerEventBuilder();
    }

    public static class MiniPlayerEventBuilder {

        private static final String BaseEventString = "MiniPlayer";

        /**
         * Same Stream-or-File suffix rule as the fullscreen player, under the "MiniPlayer" base
         * string.
         */
        public AnalyticsEvent play(PlayerType type, String title) {
            String eventString = BaseEventString + "_Play" + (type == PlayerType.Stream ? "_Show" : "_File");

            return new AnalyticsEvent(eventString, playerParameters(title));
        }

        public AnalyticsEvent pause() {
            return new AnalyticsEvent(BaseEventString + "_Pause", null);
        }

        private static Map<String, String> playerParameters(String title) {
            HashMap<String, String> parameterMap = new HashMap<>();

            parameterMap.put("title", title);

            return parameterMap;
        }

    }

    public static StoryFeedEventBuilder StoryFeed() {
        return new StoryFeedEventBuilder();
    }

    public static class StoryFeedEventBuilder {

        /**
         * Feed events are named under "SportsDayTab", for example "SportsDayTab_RadioPlayer_Open"
         * for openRadio().
         */
        private static final String BaseEventString = "SportsDayTab";

        public AnalyticsEvent open() {
            return new AnalyticsEvent(BaseEventString + "_Open", null);
        }

        public AnalyticsEvent scroll(int position) {
            return new AnalyticsEvent(BaseEventString + "_Scroll", storyFeedParameters(position));
        }

        public AnalyticsEvent openRadio() {
            return new AnalyticsEvent(BaseEventString + "_RadioPlayer_Open", null);
        }

        private static Map<String, String> storyFeedParameters(int position) {
            HashMap<String, String> parameterMap = new HashMap<>();

            parameterMap.put("position", String.format(Locale.US, "%d", position));

            return parameterMap;
        }

    }

    public static TicketTabEventBuilder TicketTab() {
        return new TicketTabEventBuilder();
    }

    public static class TicketTabEventBuilder {

        private static final String BaseEventString = "TicketTab";

        public AnalyticsEvent open() {
            return new AnalyticsEvent(BaseEventString + "_Open", null);
        }

        public AnalyticsEvent fullscreenPlayer() {
            return new AnalyticsEvent(BaseEventString + "_FullscreenPlayer", null);
        }

        public AnalyticsEvent clips() {
            return new AnalyticsEvent(BaseEventString + "_Clips", null);
        }

        public AnalyticsEvent drops() {
            return new AnalyticsEvent(BaseEventString + "_Drops", null);
        }

        /**
         * Builds its single-key title map inline; the other ticket-tab events carry no parameters.
         */
        public AnalyticsEvent shareDrop(String title) {
            Map<String, String> parameterMap = new HashMap<>();

            parameterMap.put("title", title);

            return new AnalyticsEvent(BaseEventString + "_Drops_ShareDrop", parameterMap);
        }

    }

    public static TeamFeedEventBuilder TeamFeed() {
        return new TeamFeedEventBuilder();
    }

    public static class TeamFeedEventBuilder {

        private static final String BaseEventString = "TeamsTab";

        public AnalyticsEvent open() {
            return new AnalyticsEvent(BaseEventString + "_Open", null);
        }

        public AnalyticsEvent favourite(String teamSlug) {
            return new AnalyticsEvent(BaseEventString + "_Favorite", teamFeedParameters(teamSlug));
        }

        public AnalyticsEvent unfavourite(String teamSlug) {
            return new AnalyticsEvent(BaseEventString + "_Unfavorite", teamFeedParameters(teamSlug));
        }

        public AnalyticsEvent openTeamFeed(String teamSlug) {
            return new AnalyticsEvent(BaseEventString + "_TeamFeed_Open", teamFeedParameters(teamSlug));
        }

        /**
         * Unlike the other team-feed events, this one is named "TeamsTab_Scroll" without the
         * "_TeamFeed" part, and it carries both the id and the position.
         */
        public AnalyticsEvent scrollTeamFeed(String teamSlug, int position) {
            return new AnalyticsEvent(BaseEventString + "_Scroll", teamFeedParameters(teamSlug, position));
        }
        

        public AnalyticsEvent standings(String teamSlug) {
            return new AnalyticsEvent(BaseEventString + "_TeamFeed_Standings", teamFeedParameters(teamSlug));
        }

        public AnalyticsEvent schedule(String teamSlug) {
            return new AnalyticsEvent(BaseEventString + "_TeamFeed_Schedule", teamFeedParameters(teamSlug));
        }

        /**
         * The team slug is sent under the key "id".
         */
        private static Map<String, String> teamFeedParameters(String teamSlug) {
            HashMap<String, String> parameterMap = new HashMap<>();

            parameterMap.put("id", teamSlug);

            return parameterMap;
        }

        private static Map<String, String> teamFeedParameters(String teamSlug, int position) {
            HashMap<String, String> parameterMap = new HashMap<>();

            parameterMap.put("id", teamSlug);
            parameterMap.put("position", String.format(Locale.US, "%d", position));

            return parameterMap;
        }

    }

}
