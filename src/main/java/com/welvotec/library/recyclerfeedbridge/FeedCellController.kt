/*
 * Adapts a RecyclerViewFeedViewAdapter to the CellController interface so a feed section can
 * supply view types, bindings and item keys. Every position argument is ignored, so each result
 * depends on the content alone.
 */
package com.welvotec.library.recyclerfeedbridge

import androidx.recyclerview.widget.RecyclerView

import com.welvotec.library.feeds.RecyclerViewFeedViewAdapter
import com.welvotec.library.recyclerviewcontroller.cellcontroller.CellController

class FeedCellController<FeedContentType>(
        val feedViewAdapter: RecyclerViewFeedViewAdapter<FeedContentType>,
        val keyForContentFactory: (FeedContentType) -> Any)
:
        CellController<FeedContentType>
{
    override fun getItemViewTypeForContent(content: FeedContentType, positionInRecyclerView: Int, positionInSection: Int): Int
    {
        return feedViewAdapter.getItemViewType(content)
    }

    override fun configureViewHolderForContent(viewHolder: RecyclerView.ViewHolder, content: FeedContentType, positionInRecyclerView: Int, positionInSection: Int)
    {
        feedViewAdapter.onBindViewHolder(viewHolder, content)
    }

    /**
     * The key comes entirely from the factory passed in, which by default builds a
     * FeedContentKeyIdentity from the content.
     */
    override fun keyForContent(content: FeedContentType, positionInRecyclerView: Int, positionInSection: Int): Any
    {
        return keyForContentFactory(content)
    }
}
