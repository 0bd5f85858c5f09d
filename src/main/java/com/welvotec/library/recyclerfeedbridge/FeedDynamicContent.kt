/*
 * Exposes a Feed as dynamic section content. content reads the feed's list live on every access.
 * This object subscribes to the feed only while it has at least one listener of its own: it
 * registers on the first add and unregisters when the last listener is removed. Of the feed
 * callbacks, only content updates are forwarded; reload and load-more start, finish and failure
 * events leave the section unchanged.
 */
package com.welvotec.library.recyclerfeedbridge

import com.welvotec.library.feeds.Feed
import com.welvotec.library.recyclerviewcontroller.dynamiccontent.AbstractDynamicContent
import com.welvotec.library.recyclerviewcontroller.dynamiccontent.DynamicContentChangeListener

class FeedDynamicContent<FeedContentType>(val feed: Feed<FeedContentType>) : AbstractDynamicContent<FeedContentType>(), Feed.FeedChangeListener<FeedContentType>
{
    /**
     * Prevents adding this object to the feed more than once when several listeners subscribe.
     */
    private var isRegisteredAsContentChangeListener = false

    override fun addContentChangeListener(listener: DynamicContentChangeListener)
    {
        super.addContentChangeListener(listener)

        if (!isRegisteredAsContentChangeListener)
        {
            feed.addFeedChangeListener(this)

            isRegisteredAsContentChangeListener = true
        }
    }

    override fun removeContentChangeListener(listener: DynamicContentChangeListener)
    {
        super.removeContentChangeListener(listener)

        // listenerStore comes from the superclass and already reflects the removal made just
        // above.
        if (listenerStore.listeners.isEmpty() && isRegisteredAsContentChangeListener)
        {
            feed.removeFeedChangeListener(this)

            isRegisteredAsContentChangeListener = false
        }
    }

    override val content: List<FeedContentType>
        get() = feed.content

    override fun feedDidStartReload(feed: Feed<FeedContentType>)
    {

    }

    override fun feedDidFinishReload(feed: Feed<FeedContentType>)
    {

    }

    override fun feedDidFailReload(feed: Feed<FeedContentType>)
    {

    }

    override fun feedDidStartLoadMore(feed: Feed<FeedContentType>)
    {

    }

    override fun feedDidFinishLoadMore(feed: Feed<FeedContentType>)
    {

    }

    override fun feedDidFailLoadMore(feed: Feed<FeedContentType>)
    {

    }

    override fun feedDidUpdateContent(feed: Feed<FeedContentType>)
    {
        changeContent {
            //Nothing to do in callback, just trigger callbacks
        }
    }
}
