/*
 * Converts one element of an article body array into an ArticleBodyChunk: chronicle_type picks the
 * chunk type, source holds its content and images are parsed through ImageParser. For embed
 * chunks, source is itself a JSON string, parsed again into ArticleBodyEmbedDetails from its type,
 * html and providerType keys.
 */
package com.galmetor.sportsdaytalk.parsing;

import com.galmetor.sportsdaytalk.models.ArticleBodyChunk;
import com.galmetor.sportsdaytalk.models.ArticleBodyEmbedDetails;
import com.galmetor.sportsdaytalk.models.Image;
import com.welvotec.library.json.JsonHelper;
import com.welvotec.library.logging.Log;

import io.realm.RealmList;

import org.json.JSONObject;

class ArticleBodyChunkParser {
    private final static String EmbedDetailsTypeKey = "type";
    private final static String EmbedDetailsHtmlKey = "html";
    private final static String EmbedDetailsProviderTypeKey = "providerType";

    static ArticleBodyChunk chunkFromJson(JSONObject json) {
        String typeString = json.optString("chronicle_type");
        if (typeString == null) {
            return null;
        }

        ArticleBodyChunk.Type type;

        // valueOf matches enum constant names exactly, case included; an unknown type, or a
        // missing one (which optString gives as an empty string), is logged and the chunk is
        // dropped.
        try {
            type = ArticleBodyChunk.Type.valueOf(typeString);
        } catch (IllegalArgumentException exception) {
            Log.e("Chunk type not supported: " + typeString);
            return null;
        }

        String source = json.optString("source");
        final RealmList<Image> images = new RealmList<>();
        JsonHelper.parseJSONArrayWithKey(json, "images", imageJson -> {
            Image image = ImageParser.imageFromJson(imageJson);
            if (image != null) {
                images.add(image);
            }
        });

        //Decode any embed data
        ArticleBodyEmbedDetails embedDetails = null;
        // Only embed chunks carry details; if source does not yield an object, the chunk is still
        // built with null details.
        if (type == ArticleBodyChunk.Type.embed) {
            JSONObject embedJSON = JsonHelper.jsonObjectFromString(source);
            if (embedJSON != null) {
                embedDetails = embedDetailsFromJson(embedJSON);
            }
        }
        return new ArticleBodyChunk(type, source, images, embedDetails);
    }

    static ArticleBodyEmbedDetails embedDetailsFromJson(JSONObject json) {
        String type = JsonHelper.optString(json, EmbedDetailsTypeKey);
        String html = JsonHelper.optString(json, EmbedDetailsHtmlKey);
        String providerType = JsonHelper.optString(json, EmbedDetailsProviderTypeKey);
        return new ArticleBodyEmbedDetails(type, html, providerType);
    }

}
