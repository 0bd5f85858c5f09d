/*
 * Builds a Section from one JSON object, requiring city, name, slug, logo, socket and includedtags
 * to be present and not JSON null. The two statscom fields are optional and become empty strings
 * when absent. The includedtags value is turned into a list of strings.
 */
package com.galmetor.sportsdaytalk.parsing;

import com.galmetor.sportsdaytalk.models.Section;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionParser {

    private final static String CityKey = "city";
    private final static String NameKey = "name";
    private final static String SlugKey = "slug";
    private final static String LogoUrlKey = "logo";
    private final static String SocketKey = "socket";
    private final static String IncludedTagsKey = "includedtags";
    private final static String StatscomSportKey = "statscomSport";
    private final static String StatsComIdKey = "statscomId";

    public static Section sectionFromJson(JSONObject json) {

        //Required fields
        if (json.isNull(CityKey) || json.isNull(NameKey) || json.isNull(SlugKey) || json.isNull(LogoUrlKey) || json.isNull(SocketKey) || json.isNull(IncludedTagsKey)) {
            return null;
        }

        String city = json.optString(CityKey);
        String name = json.optString(NameKey);
        String slug = json.optString(SlugKey);
        String logoUrl = json.optString(LogoUrlKey);
        String socket = json.optString(SocketKey);
        String statscomSportId = json.optString(StatscomSportKey);
        String statsComId = json.optString(StatsComIdKey);

        List<String> includedTags = new ArrayList<>();
        // If includedtags is present but is not an array, optJSONArray gives null and the section
        // gets an empty tag list rather than being rejected.
        JSONArray includedTagsArray = json.optJSONArray(IncludedTagsKey);
        if (includedTagsArray != null) {
            for (int x = 0; x < includedTagsArray.length(); x ++) {
                // JSON null entries are skipped; other non-string entries are kept in their string
                // form, so a number 7 becomes the tag "7".
                if (!includedTagsArray.isNull(x)) {
                    String tag = includedTagsArray.optString(x);
                    if (tag != null) {
                        includedTags.add(tag);
                    }
                }
            }
        }

        return new Section(slug, includedTags, socket, city, name, logoUrl, statscomSportId, statsComId);
    }
}
