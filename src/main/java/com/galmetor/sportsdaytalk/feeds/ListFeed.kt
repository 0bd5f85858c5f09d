/*
 * Serves a fixed list as a feed; reload leaves the content unchanged.
 */
package com.galmetor.sportsdaytalk.feeds

import com.welvotec.library.feeds.Feed

class ListFeed<FeedContentType>(content: List<FeedContentType>) : Feed<FeedContentType>() {
    init {
        this.content = content
    }

    override fun reload() {
    }
}
