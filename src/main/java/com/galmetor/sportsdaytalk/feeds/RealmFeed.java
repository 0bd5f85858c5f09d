package com.galmetor.sportsdaytalk.feeds;

import com.welvotec.library.feeds.Feed;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.List;

/**
 * RealmFeed provides the basis for Realm backed feeds.
 *
 * Subclasses are required to override `fetchResults`, at minimum.
 *
 * This class will setup a RealmChangeListener with the returned results and invoke subscribed listeners
 * on updates to the content.
 *
 * Requires `setupRealm()` to have been manually called once constructed before use.
 * Requires `cleanUp()` to have been manually called when the feed is no longer needed.
 *
 */

public abstract class RealmFeed extends Feed<RealmObject> {

    protected Realm realm;

    /**
     * Starts empty so getCount() returns 0 before setupRealm() runs.
     */
    protected List<RealmObject> content = new RealmList<>();
    private RealmResults<RealmObject> results;
    private RealmChangeListener changeListener;

    /**
     * Opens the default Realm, copies the fetched results into `content` and
     * listens for changes to them.
     */

    protected void setupRealm(){
        this.realm = Realm.getDefaultInstance();
        this.results = this.fetchResults();
        // content holds detached copies. Items stay readable after cleanUp() closes the realm and
        // don't change under the adapter between notifications.
        this.content = this.realm.copyFromRealm(this.results);

        this.changeListener = new RealmChangeListener() {
            @Override
            public void onChange(Object o) {
                // Each change recopies and replaces the whole list, then tells every listener.
                content = realm.copyFromRealm(results);

                for (FeedChangeListener feedChangeListener : feedChangeListeners) {
                    feedChangeListener.feedDidUpdateContent(RealmFeed.this);
                }
            }
        };

        // Realm delivers change listeners only on a thread with a Looper and only while this
        // instance is open.
        this.results.addChangeListener(this.changeListener);
    }

    /**
     * Subclasses MUST override to return the basis RealmResults to be fetched and copied
     *
     * @return Basis RealmResults object to be fetched
     */

    protected abstract RealmResults<RealmObject> fetchResults();


    /**
     * Return the stored content in self.
     *
     * @return List of content items
     */

    @Override
    public List getContent(){
        return(content);
    }

    /**
     * Returns number of items in content list
     * @return integer count of items in content list
     */

    @Override
    public int getCount(){
        return(this.content.size());
    }

    @Override
    public void cleanUp(){
        // Calling cleanUp() before setupRealm() throws, because results and realm are still null.
        this.results.removeChangeListener(this.changeListener);
        this.realm.close();
    }
}
