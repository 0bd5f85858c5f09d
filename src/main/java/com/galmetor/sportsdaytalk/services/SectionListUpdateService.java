/*
 * Fetches the section list from the sections path under the host base URL, parses the "sections"
 * array into Section objects and replaces the stored set in the default Realm. Save first asks
 * DatabaseHelper which stored sections to drop, given the new list. It then deletes those and
 * upserts the new ones inside one transaction.
 */
package com.galmetor.sportsdaytalk.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.config.AppConfig;
import com.galmetor.sportsdaytalk.database.DatabaseHelper;
import com.galmetor.sportsdaytalk.models.Section;
import com.galmetor.sportsdaytalk.parsing.SectionParser;
import com.welvotec.library.json.JsonHelper;
import com.welvotec.library.logging.Log;

import io.realm.Realm;
import io.realm.RealmObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionListUpdateService extends DataUpdateService<RealmObject> {
    static final int JOB_ID = 6000;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, SectionListUpdateService.class, JOB_ID, work);
    }

    // Override this to fetch from the sections endpoint
    @Override
    public String fetch(Intent intent) throws IOException {
        String serviceUrlString = AppConfig.INSTANCE.getHostBaseUrl();
        // Unlike the base fetch, this appends the sections path segment to the host base URL
        // instead of using that URL as it is.
        HttpUrl httpUrl = HttpUrl.parse(serviceUrlString).newBuilder().addPathSegment(APIManager.SectionListPathComponent).build();
        Request request = new Request.Builder().url(httpUrl.url()).build();
        Response response = SharedHttpClient.OK_HTTP_CLIENT.newCall(request).execute();
        return response.body().string();
    }

    @Override
    public List<RealmObject> parse(Intent intent, String string) {
        List retval;

        JSONObject baseJson = JsonHelper.jsonObjectFromString(string);

        if (baseJson != null) {
            // isNull is true both for a missing key and for a JSON null. Either one makes parse
            // return null, so the base class reports failure.
            if (!baseJson.isNull("sections")) {
                JSONArray sectionsJson = baseJson.optJSONArray("sections");
                final ArrayList<Section> sections = new ArrayList<>();
                // When "sections" is present but is not an array, no elements are parsed and an
                // empty list is returned, which the base class passes to save.
                if (sectionsJson != null) {
                    JsonHelper.ListParserElementListener elementListener = new JsonHelper.ListParserElementListener() {
                        @Override
                        public void onElementFound(JSONObject sectionJson) {
                            Section section = SectionParser.sectionFromJson(sectionJson);
                            // Elements that SectionParser cannot turn into a section are skipped
                            // instead of failing the whole list.
                            if (section != null) {
                                sections.add(section);
                            }
                        }
                    };
                    JsonHelper.parseJSONArrayWithKey(baseJson, "sections", elementListener);
                }
                retval = sections;
            } else {
                Log.e("Sections array from server is null");
                retval = null;
            }
        } else {
            Log.e("Unable to parse section response.");
            retval = null;
        }

        return (List<RealmObject>) retval;
    }

    @Override
    public Bundle save(Intent intent, List<RealmObject> sections) {
        Realm realm = Realm.getDefaultInstance();

        // Computed before the transaction starts, using the same Realm instance that then deletes
        // the results.
        Section[] sectionsToRemove = DatabaseHelper.getSectionsToDelete(realm, sections);

        realm.beginTransaction();

        for (Section section : sectionsToRemove) {
            section.deleteFromRealm();
        }

        // Deletions and upserts commit together, so readers never see old sections removed while
        // the new ones are not yet written.
        realm.copyToRealmOrUpdate(sections);
        realm.commitTransaction();

        realm.close();

        return null;
    }
}
