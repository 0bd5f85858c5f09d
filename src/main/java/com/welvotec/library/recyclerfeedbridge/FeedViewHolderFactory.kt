/*
 * Creates view holders from a feed's view adapter, but only for item view types the adapter
 * reports it can bind. For any other type it returns null instead of calling onCreateViewHolder.
 */
package com.welvotec.library.recyclerfeedbridge

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welvotec.library.feeds.RecyclerViewFeedViewAdapter
import com.welvotec.library.recyclerviewcontroller.ViewHolderFactory

class FeedViewHolderFactory<FeedContentType>(val feedViewAdapter: RecyclerViewFeedViewAdapter<FeedContentType>) : ViewHolderFactory
{
    override fun createViewHolderForItemViewType(parent: ViewGroup, itemViewType: Int): RecyclerView.ViewHolder?
    {
        return if (feedViewAdapter.canBindViewType(itemViewType))
        {
            feedViewAdapter.onCreateViewHolder(parent, itemViewType)
        }
        else
        {
            null
        }
    }
}
