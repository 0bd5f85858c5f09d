package com.galmetor.sportsdaytalk.feeds;

import com.galmetor.sportsdaytalk.api.APIManager;
import com.galmetor.sportsdaytalk.api.SectionFeedHelper;
import com.galmetor.sportsdaytalk.models.Article;

import io.realm.RealmResults;
import io.realm.Sort;

/**
 * ArticleFeed provides the articles of the given section, sorted by their section index.
 *
 * As a SectionFeedUpdateHandler of SectionFeedHelper, ArticleFeed is notified when reloading
 * or loading more finishes. Posts the appropriate updates to FeedChangeListeners when
 * notified. Also maintains isReloading and isLoadingMore and provides them as needed.
 *
 * Requires `cleanUp()` to have been manually called when the feed is no longer needed.
 *
 */

public class ArticleFeed extends RealmFeed implements SectionFeedHelper.SectionFeedUpdateHandler {
    private String sectionSlug;

    private boolean isReloading = false;
    private boolean isLoadingMore = false;

    public ArticleFeed(String sectionSlug){
        super();
        this.sectionSlug = sectionSlug;

        // Must run after sectionSlug is assigned, because fetchResults() reads it.
        setupRealm();


        //Register as an update handler of `SectionFeedHelper`.
        SectionFeedHelper.getInstance().addSectionFeedUpdateHandler(this);
    }

    @Override
    protected RealmResults fetchResults() {
        return this.realm.where(Article.class)
                .equalTo("sectionSlug", this.sectionSlug)
                .sort("sectionIndex", Sort.ASCENDING)
                .findAll();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void reload(){
        // A second reload while one is pending is ignored, so listeners get one start and one
        // finish.
        if(this.isReloading()){
            return;
        }

        //Notify of a pending reload.
        super.reload();

        //Capture the reload as pending
        this.isReloading = true;

        //Reload content in `APIManager`.
        APIManager.reloadSectionFeed(this.sectionSlug);
    }

    @Override
    public boolean isReloading() {
        return(this.isReloading);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void loadMore(){
        if(this.isLoadingMore()){
            return;
        }

        //Notify of a pending load of more.
        super.loadMore();

        //Capture the load of more as pending
        this.isLoadingMore = true;


        //Fetch more content in `APIManager`.
        APIManager.loadMoreSectionFeed(this.sectionSlug);
    }

    @Override
    public boolean isLoadingMore(){
        return(this.isLoadingMore);
    }

    @Override
    public void sectionFeedDidUpdate(SectionFeedHelper.SectionFeedUpdateResult success, String sectionSlug, boolean isReload) {
        // Another section's update leaves this feed's requests pending.
        if(!this.sectionSlug.equals(sectionSlug)){
            return;
        }

        // Reload and load-more each guard only their own flag, so both can be pending; each update
        // settles only the request it answers.
        if(isReload && this.isReloading){

            if(success == SectionFeedHelper.SectionFeedUpdateResult.Success){
                for(FeedChangeListener feedChangeListener : this.feedChangeListeners){
                    feedChangeListener.feedDidFinishReload(this);
                }
            }
            else{
                for(FeedChangeListener feedChangeListener : this.feedChangeListeners){
                    feedChangeListener.feedDidFailReload(this);
                }
            }
        }
        else if(!isReload && this.isLoadingMore){
            if(success == SectionFeedHelper.SectionFeedUpdateResult.Success){
                for(FeedChangeListener feedChangeListener : this.feedChangeListeners){
                    feedChangeListener.feedDidFinishLoadMore(this);
                }
            }
            else{
                for(FeedChangeListener feedChangeListener : this.feedChangeListeners){
                    feedChangeListener.feedDidFailLoadMore(this);
                }
            }
        }

        //Clear the state of the request that finished.
        if(isReload){
            this.isReloading = false;
        }
        else{
            this.isLoadingMore = false;
        }
    }

    @Override
    public void cleanUp(){
        super.cleanUp();
        // Without unregistering, the singleton helper keeps this feed and keeps calling it after
        // its Realm is closed.
        SectionFeedHelper.getInstance().removeSectionFeedUpdateHandler(this);
    }
}
