/*
 * Static helpers that read and write the Realm data for sections, their paging progress and
 * articles. Each method that opens the default Realm closes it before returning. The read methods
 * among them return detached copies made with copyFromRealm, so the results stay usable after the
 * close. The two methods that take a Realm argument return managed objects instead, so the caller
 * must keep that Realm open while using or deleting them. Each write runs in its own transaction.
 */
package com.galmetor.sportsdaytalk.database;

import com.galmetor.sportsdaytalk.models.Article;
import com.galmetor.sportsdaytalk.models.Gallery;
import com.galmetor.sportsdaytalk.models.Section;
import com.galmetor.sportsdaytalk.models.SectionLoadState;
import com.galmetor.sportsdaytalk.parsing.ArticleAndGalleryParser;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DatabaseHelper {

    /**
     * Returns a detached copy of the first Section whose slug matches, or null when none is
     * stored.
     */
    public static Section getSectionForSlug(String slug){

        Realm realm = Realm.getDefaultInstance();

        Section section = realm.where(Section.class).equalTo("slug", slug).findFirst();

        if(section != null){
            // The copy is needed because a managed object can no longer be read once the Realm is
            // closed below.
            section = realm.copyFromRealm(section);
        }

        realm.close();

        return(section);
    }

    public static int getLastLoadedIndexForSectionWithSlug(String slug){

        Realm realm = Realm.getDefaultInstance();

        SectionLoadState sectionLoadState = realm.where(SectionLoadState.class).equalTo("sectionSlug", slug).findFirst();

        // Returns 0 when no load state is stored, the same value a reset writes.
        int lastLoadedIndex = 0;
        if(sectionLoadState != null){
            lastLoadedIndex = sectionLoadState.getLastLoadedIndex();
        }

        realm.close();


        return(lastLoadedIndex);
    }

    public static void resetSectionLoadStateForSectionWithSlug(String slug){

        setSectionLoadStateLastLoadedIndex(0, slug);

    }

    /**
     * copyToRealmOrUpdate upserts, so an existing row with the same primary key is overwritten
     * instead of duplicated.
     */
    public static void setSectionLoadStateLastLoadedIndex(int lastLoadedIndex, String slug){

        Realm realm = Realm.getDefaultInstance();

        SectionLoadState sectionLoadState = new SectionLoadState(slug, lastLoadedIndex);

        realm.beginTransaction();
        realm.copyToRealmOrUpdate(sectionLoadState);
        realm.commitTransaction();

        realm.close();


    }

    public static Article getArticleForKey(String key){
        Article article = null;

        // Returns null for a null key without opening a Realm.
        if(key == null){
            return(null);
        }

        Realm realm = Realm.getDefaultInstance();

        // Refreshing brings this instance to the latest version so recent writes are visible; it
        // is skipped inside a transaction, where Realm does not allow a refresh.
        if(!realm.isInTransaction()) {
            realm.refresh();
        }

        Article realmArticle = realm.where(Article.class).equalTo("key", key).findFirst();

        if(realmArticle != null){
            article = realm.copyFromRealm(realmArticle);
        }

        realm.close();

        return(article);
    }

    /**
     * Returns the stored articles and galleries of the section whose key matches no object of the
     * same type in the given list. Example: stored articles A1 and A2 plus gallery G1, with a list
     * holding A1 and G1, returns [A2]. The results are managed by the caller's Realm.
     */
    public static List<RealmObject> getArticlesAndGalleriesToDeleteInSection(Realm realm, List<RealmObject> potentialArticlesAndGalleriesToDelete, String sectionId){

        RealmResults<Article> allArticlesForSectionId = realm.where(Article.class).equalTo("sectionSlug", sectionId).findAll();
        RealmResults<Gallery> allGalleriesForSectionId = realm.where(Gallery.class).equalTo("sectionSlug", sectionId).findAll();

        List<RealmObject> articlesToDelete = new ArrayList<>();

        for(Article realmArticle : allArticlesForSectionId){
            boolean isArticleToDelete = true;
            for(RealmObject potentialRealmObject : potentialArticlesAndGalleriesToDelete){
                // Articles are matched only against articles, and galleries only against
                // galleries, so an item of the other type with an equal key does not keep a stored
                // object.
                if(!(potentialRealmObject instanceof Article)){
                    continue;
                }

                Article article = (Article) potentialRealmObject;

                if(realmArticle.getKey().equals(article.getKey())){
                    isArticleToDelete = false;
                    break;
                }
            }

            if(isArticleToDelete){
                articlesToDelete.add(realmArticle);
            }
        }

        for(Gallery realmGallery : allGalleriesForSectionId){
            boolean isGalleryToDelete = true;
            for(RealmObject potentialRealmObject : potentialArticlesAndGalleriesToDelete){
                if(!(potentialRealmObject instanceof Gallery)){
                    continue;
                }

                Gallery gallery = (Gallery) potentialRealmObject;

                if(realmGallery.getKey().equals(gallery.getKey())){
                    isGalleryToDelete = false;
                    break;
                }
            }

            if(isGalleryToDelete){
                articlesToDelete.add(realmGallery);
            }
        }


        return(articlesToDelete);
    }

    /**
     * The set difference depends on Section's equals and hashCode matching server objects to
     * stored ones; the returned sections are managed by the caller's Realm.
     */
    public static Section[] getSectionsToDelete(Realm realm, List<RealmObject> sectionsFromServer) {
        Set<Section> allSectionsInRealm = new HashSet<>(realm.where(Section.class).findAll());

        Set<RealmObject> allSectionsFromServerSet = new HashSet<>(sectionsFromServer);

        allSectionsInRealm.removeAll(allSectionsFromServerSet);

        return allSectionsInRealm.toArray(new Section[allSectionsInRealm.size()]);
    }

    public static void saveArticleForUrl(Article article, String url){
        Realm realm = Realm.getDefaultInstance();

        // The caller's Article object itself is changed, since its key is updated from the url
        // before it is saved.
        article.updateKeyForArticleUrl(url);

        realm.beginTransaction();
        realm.copyToRealmOrUpdate(article);
        realm.commitTransaction();

        realm.close();
    }

    public static Article getArticleForUrl(String url){
        return(getArticleForKey(url));
    }

    public static void cleanUpIndividualArticles(){
        Realm realm = Realm.getDefaultInstance();

        List<Article> individualArticles = realm.where(Article.class).equalTo("sectionSlug", ArticleAndGalleryParser.SINGLE_ARTICLE_SECTION_SLUG).findAll();

        // With no matching articles, no write transaction is opened.
        if(individualArticles.size() > 0){
            realm.beginTransaction();
            for(Article article : individualArticles){
                article.deleteFromRealm();
            }
            realm.commitTransaction();
        }

        realm.close();
    }
}
