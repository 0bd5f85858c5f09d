/*
 * Merges galleries stored locally in the default Realm for one section into the feed's content,
 * ordered by section index. Each transform refreshes the Realm, queries galleries by sectionSlug
 * sorted ascending, and copies them out as unmanaged objects. The Realm opened in the constructor
 * stays open until cleanUp closes it, so cleanUp must be the last call.
 */
package com.galmetor.sportsdaytalk.feeds.transformers;

import com.galmetor.sportsdaytalk.models.Article;
import com.galmetor.sportsdaytalk.models.Gallery;
import com.welvotec.library.feeds.FeedTransformer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryFeedTransformer extends FeedTransformer {
    private Realm realm;
    private String sectionSlug;


    public GalleryFeedTransformer(String sectionSlug) {
        // Initialize some properties
        this.sectionSlug = sectionSlug;
        realm = Realm.getDefaultInstance();
    }


    @Override
    public List transformedContentForOriginalContent(List originalContent) {
        // Refreshing picks up writes made elsewhere; it is skipped while this Realm has a write
        // transaction open.
        if (!realm.isInTransaction()) {
            realm.refresh();
        }

        // Get local data only
        RealmQuery localQuery = realm.where(Gallery.class).equalTo("sectionSlug", sectionSlug).sort("sectionIndex", Sort.ASCENDING);
        // copyFromRealm detaches the results, so the list stays usable after the Realm changes or
        // is closed.
        List galleries = realm.copyFromRealm(localQuery.findAll());

        // If there are no local galleries, then use the remote content only
        if (galleries.size() <= 0) { return originalContent; }

        // With no remote items, the galleries are returned as the query sorts them, by section index.
        if (originalContent.size() == 0 && galleries.size() > 0) {
            return galleries;
        }

        // Add the galleries into the original content
        ArrayList newContent = new ArrayList(originalContent);
        newContent.addAll(galleries);
        // Sort by position
        Collections.sort(newContent, new Comparator<RealmObject>() {
            @Override
            public int compare(RealmObject lhs, RealmObject rhs) {
                // Items that are neither Article nor Gallery keep 0 for their side, so they sort
                // as if at section index 0; an Article at 5 against such an item compares as 5 - 0
                // = 5.
                int lp = 0;
                int rp = 0;

                if (lhs instanceof Article && rhs instanceof Article) {
                    lp = ((Article) lhs).getSectionIndex();
                    rp = ((Article) rhs).getSectionIndex();
                }
                else if (lhs instanceof Article && rhs instanceof Gallery) {
                    lp = ((Article) lhs).getSectionIndex();
                    rp = ((Gallery) rhs).getSectionIndex();
                }
                else if (lhs instanceof Gallery && rhs instanceof Article) {
                    lp = ((Gallery) lhs).getSectionIndex();
                    rp = ((Article) rhs).getSectionIndex();
                }
                else if (lhs instanceof Gallery && rhs instanceof Gallery) {
                    lp = ((Gallery) lhs).getSectionIndex();
                    rp = ((Gallery) rhs).getSectionIndex();
                }

                return lp - rp;
            }
        });

        return newContent;
    }


    @Override
    public void cleanUp() {
        realm.close();
    }

}
