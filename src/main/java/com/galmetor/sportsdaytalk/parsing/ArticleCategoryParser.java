/*
 * Builds an ArticleCategory from one entry of a hit's categories array: categoryType selects the
 * enum value, and the name and URL come from the nested category document's obsession and
 * routing.url fields.
 */
package com.galmetor.sportsdaytalk.parsing;

import com.galmetor.sportsdaytalk.models.ArticleCategory;
import com.welvotec.library.json.JsonHelper;
import com.welvotec.library.json.JsonPath;
import com.welvotec.library.logging.Log;

import org.json.JSONObject;

/**
 * ParserUtility class that handles parsing of article categories.
 */
public class ArticleCategoryParser {

    public static ArticleCategory articleCategoryFromJson(JSONObject json) {
        JsonPath obsessionJsonPath = new JsonPath.JsonPathBuilder().add("category").add("_source").add("content").add("data").add("obsession").buildPath();
        JsonPath urlJsonPath = new JsonPath.JsonPathBuilder().add("category").add("_source").add("routing").add("url").buildPath();

        String typeString = json.optString("categoryType");

        ArticleCategory.Type type;
        // An unrecognised or missing categoryType is logged and gives null, as does a missing name
        // or URL below.
        try {
            type = ArticleCategory.Type.valueOf(typeString);
        } catch (IllegalArgumentException exception) {
            Log.e("Article category type not supported: " + typeString);
            return null;
        }

        String name = JsonHelper.optNestedString(json, obsessionJsonPath);
        String url = JsonHelper.optNestedString(json, urlJsonPath);

        if (name == null || url == null) {
            return null;
        }

        return new ArticleCategory(name, type, url);
    }
}
