/*
 * Holds app-wide settings from two sources: Firebase Remote Config values read by key, and debug
 * switches kept in the default shared preferences under keys taken from string resources. The
 * single enum instance sets up Remote Config once, when it is first used: it sets the fetch
 * interval, loads the XML defaults and starts a fetch. Most string and long getters start another
 * fetchAndActivate before reading, while the boolean getters and the radio stream getter read the
 * active value without fetching. Reads never wait for a fetch, so a getter returns whatever was
 * last activated, or the XML default. The ad unit path getters combine both sources: build flags
 * and a preference pick the network and site prefix, and remote keys supply the rest.
 */
package com.galmetor.sportsdaytalk.config;

import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.galmetor.sportsdaytalk.BuildConfig;
import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.welvotec.library.json.JsonHelper;
import com.welvotec.library.logging.Log;

import org.json.JSONObject;

/**
 * Manage all of the firebase config variables
 */
@SuppressWarnings("unused")
public enum AppConfig {
    /**
     * Enum singleton: the JVM runs the constructor once, on the first use of INSTANCE, so the
     * Remote Config setup and the first fetch happen at that moment.
     */
    INSTANCE;

    /**
     * Each constant is a Remote Config parameter name and must match a parameter published on the
     * backend or listed in R.xml.remote_config_defaults. A key that is in neither reads as the
     * library's static default: an empty string, 0 or false.
     */
    private static final String HOST_BASE_URL_KEY = "host_base_url";
    private static final String HOST_STAGING_BASE_URL_KEY = "host_staging_base_url";
    private static final String STORY_FEED_LOAD_BATCH_SIZE_KEY = "story_feed_load_batch_size";
    private static final String SECTION_SLUG_HOME_KEY = "section_slug_home";
    private static final String RADIO_STREAM_URL_KEY = "radio_stream_url";
    private static final String RADIO_SCHEDULE_URL_KEY = "radio_schedule_url";
    private static final String NEWSLETTER_SIGNUP_URL_KEY = "newsletter_signup_url";
    /**
     * Per-team flags, read as booleans by the newsletterSignupShouldBeDisplayed getters; the
     * matching signup code keys follow.
     */
    private static final String NEWSLETTER_SHOULD_DISPLAY_KEY_COWBOYS = "cowboys_newsletter_enabled_key";
    private static final String NEWSLETTER_SHOULD_DISPLAY_KEY_RANGERS = "rangers_newsletter_enabled_key";
    private static final String NEWSLETTER_SHOULD_DISPLAY_KEY_HIGHSCHOOL = "hs_newsletter_enabled_key";
    private static final String NEWSLETTER_SHOULD_DISPLAY_KEY_MAVERICKS = "mavericks_newsletter_enabled_key";
    private static final String NEWSLETTER_SHOULD_DISPLAY_KEY_STARS = "stars_newsletter_enabled_key";
    private static final String NEWSLETTER_POSITION_KEY = "newsletter_position_key";
    private static final String NEWSLETTER_SIGNUP_CODE_KEY_COWBOYS = "cowboys_newsletter_signup_code_key";
    private static final String NEWSLETTER_SIGNUP_CODE_KEY_RANGERS = "rangers_newsletter_signup_code_key";
    private static final String NEWSLETTER_SIGNUP_CODE_KEY_HIGHSCHOOL = "hs_newsletter_signup_code_key";
    private static final String NEWSLETTER_SIGNUP_CODE_KEY_MAVERICKS = "mavericks_newsletter_signup_code_key";
    private static final String NEWSLETTER_SIGNUP_CODE_KEY_STARS = "stars_newsletter_signup_code_key";
    private static final String DROPS_URL_KEY = "drops_url";
    private static final String CLIPS_URL_KEY = "clips_rss_url";
    /**
     * These hold strings that the getters return as they are, without splitting or parsing them.
     */
    private static final String SECTION_SLUGS_TO_PARSE_AS_PRO_TEAMS_KEY = "section_slugs_to_parse_as_pro_teams";
    private static final String SECTION_SLUGS_TO_PARSE_AS_COLLEGE_TEAMS_KEY = "section_slugs_to_parse_as_college_teams";
    private static final String SECTION_SLUGS_TO_PARSE_AS_OTHER_TEAMS_KEY = "section_slugs_to_parse_as_other_teams";
    /**
     * getAdsSource chooses between the plain and _debug members of each pair, based on the build
     * flags and the ad source preference.
     */
    private static final String DFP_NETWORK_ID_KEY = "dfp_network_id";
    private static final String DFP_NETWORK_ID_KEY_DEBUG = "dfp_network_id_debug";
    private static final String DFP_SITE_ID_KEY = "dfp_site_id";
    private static final String DFP_SITE_ID_KEY_DEBUG = "dfp_site_id_debug";
    private static final String RADIO_VIEW_CAROUSEL_AD_UNIT_PATH_KEY = "radio_view_carousel_ad_unit_path";
    /**
     * Push settings come in dev and prod pairs; only the sender id getter picks between them
     * itself, using BuildConfig.isProduction.
     */
    private static final String PUSH_SETTINGS_DEV_APP_KEY_KEY = "push_settings_dev_app_key";
    private static final String PUSH_SETTINGS_DEV_APP_SECRET_KEY = "push_settings_dev_app_secret";
    private static final String PUSH_SETTINGS_PROD_APP_KEY_KEY = "push_settings_prod_app_key";
    private static final String PUSH_SETTINGS_PROD_APP_SECRET_KEY = "push_settings_prod_app_secret";
    private static final String PUSH_SETTINGS_DEV_SENDER_ID = "push_settings_dev_sender_id";
    private static final String PUSH_SETTINGS_PROD_SENDER_ID = "push_settings_prod_sender_id";
    /**
     * Both override keys hold JSON text, which the override getters turn into a JSONObject.
     */
    private static final String TEAM_FEED_SCHEDULE_URL_OVERRIDE_KEY = "team_feed_schedule_url_override";
    private static final String TEAM_FEED_STANDINGS_URL_OVERRIDE_KEY = "team_feed_standings_url_override";
    private static final String APP_SETTINGS_PRIVACY_POLICY_URL_KEY = "app_settings_privacy_policy_url";
    private static final String APP_SETTINGS_CONTACT_US_EMAIL_KEY = "app_settings_contact_us_email";
    /**
     * Ad unit path segments; when real ads are served, each is appended after the network and site
     * prefix.
     */
    private static final String TEAM_FEED_AD_UNIT_PATH_KEY = "team_feed_ad_unit_path";
    private static final String SECTION_FEED_AD_UNIT_PATH_KEY = "story_feed_ad_unit_path";
    private static final String GALLERY_AD_UNIT_PATH_KEY = "gallery_ad_unit_path";
    private static final String STORY_VIEW_AD_UNIT_PATH_KEY = "story_view_ad_unit_path";
    private static final String APP_LAUNCH_AD_UNIT_PATH_KEY = "app_launch_ad_unit_path";
    private static final String RADIO_VIEW_LAUNCH_AD_UNIT_PATH_KEY = "radio_view_launch_ad_unit_path";
    /**
     * Integer settings for ad placement in feeds and galleries, read through
     * remoteConfigLongForKey and narrowed to int.
     */
    private static final String STORY_FEED_AD_INSERTION_SEGMENT_LENGTH_KEY = "story_feed_ad_insertion_segment_length";
    private static final String STORY_FEED_DOUBLE_CLICK_AD_POSITION_WITHIN_SEGMENT_KEY = "story_feed_double_click_ad_position_within_segment";
    private static final String GALLERY_DOUBLE_CLICK_AD_FREQUENCY_KEY = "gallery_double_click_ad_frequency";
    private static final String STORY_FEED_SHOULD_SHOW_TOP_AD_KEY = "story_feed_should_show_top_ad";
    private static final String STORY_VIEW_SHOULD_SHOW_TOP_AD_KEY = "story_view_should_show_top_ad";

    AppConfig() {
        // Minimum fetch interval: for an hour after a successful fetch, further fetchAndActivate
        // calls are served from the cached values instead of the backend.
        long cacheDuration = 3600; // 1 hour in seconds.

        // Development builds use a cache interval of 0, so each fetch bypasses the cache.
        if (BuildConfig.isDevelopment) {
            Log.d("ignoring Firebase Remote Config cache");
            cacheDuration = 0;
        }

        // Apply the settings and load the in-app defaults from an XML file.
        FirebaseRemoteConfigSettings setting = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(cacheDuration)
                .build();
        // Neither of the tasks returned by these two setters is awaited here.
        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(setting);
        // The getters return these XML defaults until a fetch succeeds and activates, and
        // afterwards for any key the backend omits.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);

        // Starts the first fetch as soon as the singleton is built; the getters don't wait for it
        // to finish.
        fetchRemoteConfig();
    }

    // Fetch latest values for config variables from the backend.
    private void fetchRemoteConfig() {
        // fetchAndActivate downloads values and makes them current in one step. The listener only
        // logs, so a failure leaves the last active values or the defaults in place, and callers
        // are not told about it.
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener((task) -> {
            if (task.isSuccessful()) {
                Log.d("Updated firebase config");
            } else {
                Log.w("Failed to fetch firebase variables");
            }
        });
    }

    /**
     * Shared read path for numeric keys. It starts a fetch (limited by the minimum interval) and
     * then synchronously returns the value that is active now, so the result is the one already
     * active, not the outcome of this call's fetch.
     */
    private long remoteConfigLongForKey(final String key) {
        fetchRemoteConfig();
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }

    /**
     * String counterpart of remoteConfigLongForKey, with the same fetch-then-read order.
     */
    private String remoteConfigStringForKey(final String key) {
        fetchRemoteConfig();
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    /**
     * The staging preference is checked on every call to decide which key is read, so toggling it
     * in the debug settings changes the URL returned on the next call.
     */
    public String getHostBaseUrl() {
        String key;
        if (shouldUseStagingServer()) {
            key = HOST_STAGING_BASE_URL_KEY;
        } else {
            key = HOST_BASE_URL_KEY;
        }
        String url = remoteConfigStringForKey(key);
        Log.d("base url is: " + url);
        return url;
    }

    public long storyFeedLoadSize() {
        return remoteConfigLongForKey(STORY_FEED_LOAD_BATCH_SIZE_KEY);
    }

    public String getHomeSectionSlug() {
        return remoteConfigStringForKey(SECTION_SLUG_HOME_KEY);
    }

    /**
     * Reads the active value directly, without starting the fetch that the other string getters
     * start.
     */
    public Uri radioStreamUri() {
        return Uri.parse(FirebaseRemoteConfig.getInstance().getString(RADIO_STREAM_URL_KEY));
    }

    public String radioScheduleUriString() {
        return remoteConfigStringForKey(RADIO_SCHEDULE_URL_KEY);
    }

    public String dropsUrlString() {
        return remoteConfigStringForKey(DROPS_URL_KEY);
    }

    public String clipsUrlString() {
        return remoteConfigStringForKey(CLIPS_URL_KEY);
    }

    public String newsletterSignupUriString() {
        return remoteConfigStringForKey(NEWSLETTER_SIGNUP_URL_KEY);
    }

    /**
     * The stored long is narrowed to int, and values outside the int range keep only their low 32
     * bits; for example, 4294967297 becomes 1.
     */
    public int newsletterSignupCellPosition() {
        long position = remoteConfigLongForKey(NEWSLETTER_POSITION_KEY);
        return (int) position;
    }

    /**
     * Like the other four display flags, this reads a boolean straight from the active config
     * without starting a fetch; a key found nowhere reads as false.
     */
    public boolean newsletterSignupShouldBeDisplayedCowboys() {
        return FirebaseRemoteConfig.getInstance().getBoolean(NEWSLETTER_SHOULD_DISPLAY_KEY_COWBOYS);
    }

    public boolean newsletterSignupShouldBeDisplayedRangers() {
        return FirebaseRemoteConfig.getInstance().getBoolean(NEWSLETTER_SHOULD_DISPLAY_KEY_RANGERS);
    }

    public boolean newsletterSignupShouldBeDisplayedHighSchool() {
        return FirebaseRemoteConfig.getInstance().getBoolean(NEWSLETTER_SHOULD_DISPLAY_KEY_HIGHSCHOOL);
    }

    public boolean newsletterSignupShouldBeDisplayedMavericks() {
        return FirebaseRemoteConfig.getInstance().getBoolean(NEWSLETTER_SHOULD_DISPLAY_KEY_MAVERICKS);
    }

    public boolean newsletterSignupShouldBeDisplayedStars() {
        return FirebaseRemoteConfig.getInstance().getBoolean(NEWSLETTER_SHOULD_DISPLAY_KEY_STARS);
    }

    public String newsletterSignupCodeCowboys() {
        return remoteConfigStringForKey(NEWSLETTER_SIGNUP_CODE_KEY_COWBOYS);
    }

    public String newsletterSignupCodeRangers() {
        return remoteConfigStringForKey(NEWSLETTER_SIGNUP_CODE_KEY_RANGERS);
    }

    public String newsletterSignupCodeHighSchool() {
        return remoteConfigStringForKey(NEWSLETTER_SIGNUP_CODE_KEY_HIGHSCHOOL);
    }

    public String newsletterSignupCodeMavericks() {
        return remoteConfigStringForKey(NEWSLETTER_SIGNUP_CODE_KEY_MAVERICKS);
    }

    public String newsletterSignupCodeStars() {
        return remoteConfigStringForKey(NEWSLETTER_SIGNUP_CODE_KEY_STARS);
    }

    public String getSectionSlugsToParseAsProTeams() {
        return remoteConfigStringForKey(SECTION_SLUGS_TO_PARSE_AS_PRO_TEAMS_KEY);
    }

    public String getSectionSlugsToParseAsCollegeTeams() {
        return remoteConfigStringForKey(SECTION_SLUGS_TO_PARSE_AS_COLLEGE_TEAMS_KEY);
    }

    public String getSectionSlugsToParseAsOtherTeams() {
        return remoteConfigStringForKey(SECTION_SLUGS_TO_PARSE_AS_OTHER_TEAMS_KEY);
    }

    /**
     * Uri.parse does not validate its input, so an empty or malformed config value still yields a
     * Uri object.
     */
    public Uri getPrivacyPolicyUri() {
        return Uri.parse(remoteConfigStringForKey(APP_SETTINGS_PRIVACY_POLICY_URL_KEY));
    }

    public String getContactUsEmail() {
        return remoteConfigStringForKey(APP_SETTINGS_CONTACT_US_EMAIL_KEY);
    }

    /**
     * JsonHelper does the parsing, and the result is marked nullable, so callers must handle null.
     */
    @Nullable
    public JSONObject getTeamsScheduleOverride() {
        String json = remoteConfigStringForKey(TEAM_FEED_SCHEDULE_URL_OVERRIDE_KEY);
        return JsonHelper.jsonObjectFromString(json);
    }

    @Nullable
    public JSONObject getTeamStandingsOverride() {
        String json = remoteConfigStringForKey(TEAM_FEED_STANDINGS_URL_OVERRIDE_KEY);
        return JsonHelper.jsonObjectFromString(json);
    }

    public String getDFPNetworkId() {
        return remoteConfigStringForKey(DFP_NETWORK_ID_KEY);
    }

    public String getDFPNetworkIdDebug() {
        return remoteConfigStringForKey(DFP_NETWORK_ID_KEY_DEBUG);
    }

    public String getDFPSiteId() {
        return remoteConfigStringForKey(DFP_SITE_ID_KEY);
    }

    public String getDFPSiteIdDebug() {
        return remoteConfigStringForKey(DFP_SITE_ID_KEY_DEBUG);
    }

    public String getPushDevAppKey() {
        return remoteConfigStringForKey(PUSH_SETTINGS_DEV_APP_KEY_KEY);
    }

    public String getPushDevAppSecret() {
        return remoteConfigStringForKey(PUSH_SETTINGS_DEV_APP_SECRET_KEY);
    }

    public String getPushProdAppKey() {
        return remoteConfigStringForKey(PUSH_SETTINGS_PROD_APP_KEY_KEY);
    }

    public String getPushProdAppSecret() {
        return remoteConfigStringForKey(PUSH_SETTINGS_PROD_APP_SECRET_KEY);
    }

    /**
     * Production builds read the prod sender id; every other build reads the dev one.
     */
    public String getPushSenderId() {
        return BuildConfig.isProduction ? remoteConfigStringForKey(PUSH_SETTINGS_PROD_SENDER_ID) : remoteConfigStringForKey(PUSH_SETTINGS_DEV_SENDER_ID);
    }

    /**
     * Debug switch stored in the default shared preferences under a key from string resources; it
     * is false when it has never been set.
     */
    public boolean shouldUseStagingServer() {
        String key = GalvestonApplication.getInstance().getString(R.string.galveston_debug_feed_use_staging_server);
        return PreferenceManager.getDefaultSharedPreferences(GalvestonApplication.getInstance().getApplicationContext()).getBoolean(key, false);
    }

    /**
     * Returns the feed filter chosen in the debug settings, or defaultParam. When the preference
     * is unset, the lookup itself returns defaultParam; when it holds the resource default marker,
     * it is mapped back to defaultParam. For example, with defaultParam "news" a stored marker
     * returns "news", while a stored "scores" returns "scores".
     */
    public String feedFilterStringWithDefault(String defaultParam) {
        final String keyValue = GalvestonApplication.getInstance().getString(R.string.galveston_debug_feed_options_key);
        final String defaultValue = GalvestonApplication.getInstance().getString(R.string.galveston_debug_feed_default);
        String prefsValue = PreferenceManager.getDefaultSharedPreferences(GalvestonApplication.getInstance().getApplicationContext()).getString(keyValue, defaultParam);

        // Treats the resource default marker as "no choice", so callers get their own default
        // rather than the marker text.
        if (prefsValue.equals(defaultValue) || prefsValue.equals(defaultParam)) {
            prefsValue = defaultParam;
        }

        return prefsValue;
    }

    /**
     * The three test-article switches default to false, so debug content appears only after a
     * switch is turned on.
     */
    public boolean shouldShowTestArticle() {
        final String galveston_debug_feed_show_test_article = GalvestonApplication.getInstance().getString(R.string.galveston_debug_feed_show_test_article);
        return PreferenceManager.getDefaultSharedPreferences(GalvestonApplication.getInstance().getApplicationContext()).getBoolean(galveston_debug_feed_show_test_article, false);
    }

    public boolean shouldShowVideoTestArticle() {
        final String galveston_debug_feed_show_test_video_article = GalvestonApplication.getInstance().getString(R.string.galveston_debug_feed_show_test_video_article);
        return PreferenceManager.getDefaultSharedPreferences(GalvestonApplication.getInstance().getApplicationContext()).getBoolean(galveston_debug_feed_show_test_video_article, false);
    }

    public boolean shouldShowLongTestArticle() {
        final String galveston_debug_feed_show_long_test_article = GalvestonApplication.getInstance().getString(R.string.galveston_debug_feed_show_test_long_article);
        return PreferenceManager.getDefaultSharedPreferences(GalvestonApplication.getInstance().getApplicationContext()).getBoolean(galveston_debug_feed_show_long_test_article, false);
    }

    /**
     * The master ad switch defaults to true, unlike most of the debug switches here.
     */
    public boolean shouldShowAds() {
        final String galveston_debug_show_ads_key = GalvestonApplication.getInstance().getString(R.string.galveston_debug_show_ads_key);
        return PreferenceManager.getDefaultSharedPreferences(GalvestonApplication.getInstance().getApplicationContext()).getBoolean(galveston_debug_show_ads_key, true);
    }

    /**
     * True only when both this top-ad switch (default true) and the master ad switch are on, so
     * turning off shouldShowAds also hides top ads. The article view variant below works the same
     * way.
     */
    public boolean shouldShowTopAdInSectionFeedDebug() {
        final String galveston_debug_show_top_ad_section_feed_key = GalvestonApplication.getInstance().getString(R.string.galveston_debug_show_top_ad_section_feed_key);
        return PreferenceManager.getDefaultSharedPreferences(GalvestonApplication.getInstance().getApplicationContext()).getBoolean(galveston_debug_show_top_ad_section_feed_key, true) && INSTANCE.shouldShowAds();
    }

    public boolean shouldShowTopAdInArticleViewDebug() {
        final String galveston_debug_show_top_ad_article_view_key = GalvestonApplication.getInstance().getString(R.string.galveston_debug_show_top_ad_article_view_key);
        return PreferenceManager.getDefaultSharedPreferences(GalvestonApplication.getInstance().getApplicationContext()).getBoolean(galveston_debug_show_top_ad_article_view_key, true) && INSTANCE.shouldShowAds();
    }

    /**
     * Production builds always report real ads. Other builds read the ad source preference, which
     * defaults to the test value, so a non-production install whose setting was never changed
     * serves test ads.
     */
    public boolean isServingTestAds() {
        if (BuildConfig.isProduction) {
            return false;
        }
        GalvestonApplication application = GalvestonApplication.getInstance();
        final String galvestonDebugAdsOptionsKey = application.getString(R.string.galveston_debug_ads_options_key);
        final String galvestonAdSourceTest = application.getString(R.string.galveston_debug_ads_source_test_value);
        // The lookup falls back to the test value itself, and the comparison below ignores case.
        final String currentSetting = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext()).getString(galvestonDebugAdsOptionsKey, galvestonAdSourceTest);
        return currentSetting.equalsIgnoreCase(galvestonAdSourceTest);
    }

    /**
     * Builds the "/network/site" prefix that every ad path starts with. Production builds, and
     * non-production builds whose ad source is not set to test, use the plain ids; the test
     * setting uses the _debug ids. For example, network id 1234 and site id sports give
     * "/1234/sports".
     */
    public String getAdsSource() {
        if (BuildConfig.isProduction) {
            return "/" + getDFPNetworkId() + "/" + getDFPSiteId();
        } else {
            GalvestonApplication application = GalvestonApplication.getInstance();
            final String galvestonDebugAdsOptionsKey = application.getString(R.string.galveston_debug_ads_options_key);
            final String galvestonAdSourceTest = application.getString(R.string.galveston_debug_ads_source_test_value);
            final String currentSetting = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext()).getString(galvestonDebugAdsOptionsKey, galvestonAdSourceTest);
            // Same preference test as isServingTestAds, repeated here for the non-production
            // branch.
            if (currentSetting.equalsIgnoreCase(galvestonAdSourceTest)) {
                return "/" + getDFPNetworkIdDebug() + "/" + getDFPSiteIdDebug();
            } else {
                return "/" + getDFPNetworkId() + "/" + getDFPSiteId();
            }
        }
    }

    /**
     * Every ad path getter follows one rule: with test ads it returns the bare prefix, otherwise
     * the prefix, a slash and the remote path segment. For example, prefix "/1234/sports" and
     * segment "radio" give "/1234/sports/radio".
     */
    public String getRadioAdUnitPath() {
        if (isServingTestAds()) {
            return getAdsSource();
        } else {
            return getAdsSource() + "/" + remoteConfigStringForKey(RADIO_VIEW_CAROUSEL_AD_UNIT_PATH_KEY);
        }
    }

    /**
     * Gallery paths nest under the team feed segment and the section, as
     * prefix/team/section/gallery; with test ads the category is ignored. For example, prefix
     * "/1234/sports", team segment "teams", gallery segment "gallery" and a null category give
     * "/1234/sports/teams/other-sports/gallery".
     */
    public String getGalleryAdUnitPath(final String category) {
        if (isServingTestAds()) {
            return getAdsSource();
        } else {
            String sectionName = category;
            // A null or empty category falls back to the other-sports section, so the path never
            // has an empty segment there.
            if (category == null || category.isEmpty()) {
                sectionName = "other-sports";
            }
            // now append the actual ad placement
            return getAdsSource() + "/" + remoteConfigStringForKey(TEAM_FEED_AD_UNIT_PATH_KEY) + "/" + sectionName + "/" + remoteConfigStringForKey(GALLERY_AD_UNIT_PATH_KEY);
        }
    }

    public String getSectionFeedAdUnitPath() {
        if (isServingTestAds()) {
            return getAdsSource();
        } else {
            return getAdsSource() + "/" + remoteConfigStringForKey(SECTION_FEED_AD_UNIT_PATH_KEY);
        }
    }

    public String getTeamFeedAdUnitPath() {
        if (isServingTestAds()) {
            return getAdsSource();
        } else {
            return getAdsSource() + "/" + remoteConfigStringForKey(TEAM_FEED_AD_UNIT_PATH_KEY);
        }
    }

    public String getArticleAdUnitPath() {
        if (isServingTestAds()) {
            return getAdsSource();
        } else {
            return getAdsSource() + "/" + remoteConfigStringForKey(STORY_VIEW_AD_UNIT_PATH_KEY);
        }
    }

    public String getFirstLaunchInterstitialAdUnitPath() {
        if (isServingTestAds()) {
            return getAdsSource();
        } else {
            return getAdsSource() + "/" + remoteConfigStringForKey(APP_LAUNCH_AD_UNIT_PATH_KEY);
        }
    }

    public String getRadioPlayerInterstitialAdUnitPath() {
        if (isServingTestAds()) {
            return getAdsSource();
        } else {
            return getAdsSource() + "/" + remoteConfigStringForKey(RADIO_VIEW_LAUNCH_AD_UNIT_PATH_KEY);
        }
    }

    /**
     * The segment length, the position within a segment and the gallery frequency are all narrowed
     * from long to int, like the newsletter position; a key found nowhere reads as 0.
     */
    public int getAdInsertionSegmentLength() {
        return (int) remoteConfigLongForKey(STORY_FEED_AD_INSERTION_SEGMENT_LENGTH_KEY);
    }

    public int getSectionFeedDFPAdPosition() {
        return (int) remoteConfigLongForKey(STORY_FEED_DOUBLE_CLICK_AD_POSITION_WITHIN_SEGMENT_KEY);
    }

    public int getGalleryDoubleClickAdFrequency() {
        return (int) remoteConfigLongForKey(GALLERY_DOUBLE_CLICK_AD_FREQUENCY_KEY);
    }

    /**
     * The remote top-ad flags read the active value without fetching. The Debug-suffixed getters
     * are their local counterparts and do not consult these.
     */
    public boolean shouldShowTopAdInSectionFeed() {
        return FirebaseRemoteConfig.getInstance().getBoolean(STORY_FEED_SHOULD_SHOW_TOP_AD_KEY);
    }

    /**
     * Interstitials and ad debug info stay off until they are enabled in the debug preferences.
     */
    public boolean showInterstitials() {
        GalvestonApplication application = GalvestonApplication.getInstance();
        final String shouldShowInterstitials = application.getString(R.string.galveston_debug_show_interstitials_key);
        return PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext()).getBoolean(shouldShowInterstitials, false);
    }

    public boolean showDebugAdInfo() {
        GalvestonApplication application = GalvestonApplication.getInstance();
        final String shouldShowDebugAdInfo = application.getString(R.string.galveston_debug_show_ad_debug_info_key);
        return PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext()).getBoolean(shouldShowDebugAdInfo, false);
    }

    public boolean shouldShowTopAdInArticleView() {
        return FirebaseRemoteConfig.getInstance().getBoolean(STORY_VIEW_SHOULD_SHOW_TOP_AD_KEY);
    }
}
