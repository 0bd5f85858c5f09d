/*
 * Builds an Image from an object with source, credit and caption, stripping tags and entities from
 * the last two; an entry whose source is missing or empty gives null, since optString returns an
 * empty string for a missing key.
 */
package com.galmetor.sportsdaytalk.parsing;

import com.galmetor.sportsdaytalk.Util;
import com.galmetor.sportsdaytalk.models.Image;

import org.json.JSONObject;

/**
 * Parser Utility responsible for parsing images
 */
public class ImageParser {
    public static Image imageFromJson(JSONObject json) {
        String source = json.optString("source");
        String credit = Util.stringByStrippingTagsAndEntities(json.optString("credit"));
        String caption = Util.stringByStrippingTagsAndEntities(json.optString("caption"));

        if (source == null || source.length() == 0) {
            return null;
        }

        return new Image(source, caption, credit);
    }
}
