/*
 * Factory that turns app placements into DFPAd or DFPInterstitialAd instances. For each placement
 * it picks the ad unit path from AppConfig, a "position" targeting value and the allowed sizes.
 * Feed positions are reduced to three indices: 0 for the first slot, 1 for odd slots and 2 for
 * even non-zero slots. The indices map to "x01", "x02" and "x03", and only index 0 is limited to
 * BANNER. Article ads use their own enum, which maps Top, Mid and Bottom to "x01", "x03" and
 * "x04".
 */
package com.galmetor.sportsdaytalk.ads;

import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.models.Article;
import com.google.android.gms.ads.AdSize;

import java.util.HashMap;

public class DFPAdServer {

    /**
     * Every targeting map built here holds at most one entry, under this key.
     */
    private static final String POSITION_KEY    = "position";
    private static final String POSITION_01     = "x01";
    private static final String POSITION_02     = "x02";
    private static final String POSITION_03     = "x03";
    private static final String POSITION_04     = "x04";

    public enum ArticleViewAdPosition {
        Top,
        Mid,
        Bottom
    }

    public static DFPAd getAdForFullscreenRadioPlayer() {
        String adUnitId = AppConfig.INSTANCE.getRadioAdUnitPath();
        // Index 2, so the radio player ad is sent with position "x03".
        HashMap<String, String> customTargeting = getCustomTargetingForPosition(2);
        return new DFPAd(adUnitId, customTargeting, AdSize.MEDIUM_RECTANGLE);
    }

    /**
     * For example, position 0 gives index 0, "x01" and BANNER only; position 3 gives index 1,
     * "x02" and BANNER or MEDIUM_RECTANGLE; position 4 gives index 2 and "x03".
     */
    public static DFPAd getAdForSectionFeed(int position) {
        String adUnitId = AppConfig.INSTANCE.getSectionFeedAdUnitPath();
        int index = 2;

        if (position == 0) {
            index = 0;
        } else if (position % 2 != 0) {
            index = 1;
        }

        HashMap<String, String> customTargeting = getCustomTargetingForPosition(index);
        AdSize[] sizes = getAdSizesForSectionFeedPosition(index);
        return new DFPAd(adUnitId, customTargeting, sizes);
    }

    public static DFPAd getAdForGallery(int position, String galleryId) {
        String adUnitId = AppConfig.INSTANCE.getGalleryAdUnitPath(galleryId);
        // Cycles through 0, 1 and 2; position 4, for example, gives 1 and "x02". A negative
        // position gives a negative remainder, which matches no case, so the targeting map stays
        // empty.
        int index = position % 3;
        HashMap<String, String> customTargeting = getCustomTargetingForPosition(index);
        return new DFPAd(adUnitId, customTargeting, AdSize.MEDIUM_RECTANGLE);
    }

    public static DFPAd getAdForTeamArticlesFeed(int position, String teamSlug) {
        // The team slug is appended as a child of the team feed ad unit path.
        String adUnitId = AppConfig.INSTANCE.getTeamFeedAdUnitPath() + "/" + teamSlug;
        int index = 2;

        if (position == 0) {
            index = 0;
        } else if (position % 2 != 0) {
            index = 1;
        }

        HashMap<String, String> customTargeting = getCustomTargetingForPosition(index);
        AdSize[] sizes = getAdSizesForTeamArticlesFeedPosition(index);
        return new DFPAd(adUnitId, customTargeting, sizes);
    }

    public static DFPAd getAdForArticleView(Article article, ArticleViewAdPosition position) {
        // Each article's ad slug is appended as a child of the article ad unit path.
        String adUnitId = AppConfig.INSTANCE.getArticleAdUnitPath() + "/" + article.getAdSlug();
        HashMap<String, String> customTargeting = getCustomTargetingForPosition(position);
        AdSize[] sizes = getAdSizeForArticleAdPosition(position);
        return new DFPAd(adUnitId, customTargeting, sizes);
    }

    public static DFPInterstitialAd getInterstitialAdForAppLaunch() {
        String adUnitId = AppConfig.INSTANCE.getFirstLaunchInterstitialAdUnitPath();
        return new DFPInterstitialAd(adUnitId);
    }

    public static DFPInterstitialAd getInterstitialAdForRadioPlayer() {
        String adUnitId = AppConfig.INSTANCE.getRadioPlayerInterstitialAdUnitPath();
        return new DFPInterstitialAd(adUnitId);
    }

    /**
     * Any value other than 0, 1 or 2 returns an empty map, so no position targeting is sent.
     */
    private static HashMap<String, String> getCustomTargetingForPosition(int position) {
        HashMap<String, String> customTargeting = new HashMap(1);

        switch (position) {
            case 0:
                customTargeting.put(POSITION_KEY, POSITION_01);
                break;
            case 1:
                customTargeting.put(POSITION_KEY, POSITION_02);
                break;
            case 2:
                customTargeting.put(POSITION_KEY, POSITION_03);
                break;
        }

        return customTargeting;
    }

    /**
     * Mid maps to "x03", not "x02". A null position throws NullPointerException at the switch.
     */
    private static HashMap<String, String> getCustomTargetingForPosition(ArticleViewAdPosition position) {
        HashMap<String, String> customTargeting = new HashMap(1);

        switch (position) {
            case Top:
                customTargeting.put(POSITION_KEY, POSITION_01);
                break;
            case Mid:
                customTargeting.put(POSITION_KEY, POSITION_03);
                break;
            case Bottom:
                customTargeting.put(POSITION_KEY, POSITION_04);
                break;
            default:
                break;
        }

        return customTargeting;
    }

    private static AdSize[] getAdSizesForSectionFeedPosition(int position) {
        return getAdSizesForFeedPosition(position);
    }

    private static AdSize[] getAdSizesForTeamArticlesFeedPosition(int position) {
        return getAdSizesForFeedPosition(position);
    }

    /**
     * Only index 0, the first feed slot, is limited to BANNER. Every other slot may be filled with
     * either a banner or a medium rectangle.
     */
    private static AdSize[] getAdSizesForFeedPosition(int position) {
        // Only top one should be BANNER
        if (position == 0) {
            return new AdSize[]{AdSize.BANNER};
        }

        return new AdSize[]{AdSize.BANNER, AdSize.MEDIUM_RECTANGLE};
    }

    private static AdSize[] getAdSizeForArticleAdPosition(ArticleViewAdPosition position) {
        switch (position) {
            case Top:
                return new AdSize[]{AdSize.BANNER};
            case Mid:
                return new AdSize[]{AdSize.BANNER, AdSize.MEDIUM_RECTANGLE};
            case Bottom:
                return new AdSize[]{AdSize.BANNER, AdSize.MEDIUM_RECTANGLE };
            default:
                // Reached only by an enum constant not listed above, and it also allows a 300x600
                // size.
                return new AdSize[]{AdSize.BANNER, AdSize.MEDIUM_RECTANGLE, new AdSize(300, 600)};
        }
    }
}
