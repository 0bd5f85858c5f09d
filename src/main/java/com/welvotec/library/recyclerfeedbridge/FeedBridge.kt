/*
 * Extension functions that plug a Feed into a RecyclerViewController update transaction.
 * addSectionWithFeed wraps the feed and its view adapter in a cell controller, a view holder
 * factory and dynamic section content. It registers the factory and the section, then returns both
 * handles so the matching remove can take them out again together.
 */
package com.welvotec.library.recyclerfeedbridge

import com.welvotec.library.feeds.Feed
import com.welvotec.library.feeds.RecyclerViewFeedViewAdapter
import com.welvotec.library.recyclerviewcontroller.RecyclerViewController
import com.welvotec.library.recyclerviewcontroller.cellcontroller.CellController

fun <FeedContentType> RecyclerViewController.UpdateTransaction.addSectionWithFeed(
        feed: Feed<FeedContentType>,
        feedViewAdapter: RecyclerViewFeedViewAdapter<FeedContentType>,
        keyForContentFactory: ((FeedContentType) -> Any) = keyForContentFactoryIdentity<FeedContentType>()
):
        ViewHolderFactoryAndSectionHandle
{
    val feedCellController: CellController<FeedContentType> = FeedCellController(feedViewAdapter, keyForContentFactory)
    val feedViewHolderFactory = FeedViewHolderFactory(feedViewAdapter)
    val feedDynamicContent = FeedDynamicContent(feed)

    val viewHolderFactoryHandle = addViewHolderFactory(feedViewHolderFactory)
    val sectionHandle = addSectionWithDynamicContent(feedDynamicContent, feedCellController)

    return ViewHolderFactoryAndSectionHandle(sectionHandle, viewHolderFactoryHandle)
}

fun RecyclerViewController.UpdateTransaction.remove(viewHolderFactoryAndSectionHandle: ViewHolderFactoryAndSectionHandle)
{
    remove(viewHolderFactoryAndSectionHandle.viewHolderFactoryHandle)
    remove(viewHolderFactoryAndSectionHandle.sectionHandle)
}

fun <FeedContentType> keyForContentFactoryIdentity(): (FeedContentType) -> Any
{
    return {
        feedContent -> FeedContentKeyIdentity(feedContent)
    }
}
