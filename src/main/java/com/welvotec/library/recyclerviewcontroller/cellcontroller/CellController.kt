/*
 * Describes how one content type appears in a RecyclerView: which item view type it uses, how a
 * view holder is bound to it, and which key identifies it. Each method gets both the absolute
 * position and the position within the section.
 */
package com.welvotec.library.recyclerviewcontroller.cellcontroller

import androidx.recyclerview.widget.RecyclerView

interface CellController<ContentType> {

    fun getItemViewTypeForContent(
        content: ContentType,
        positionInRecyclerView: Int,
        positionInSection: Int
    ): Int
    fun configureViewHolderForContent(
        viewHolder: RecyclerView.ViewHolder,
        content: ContentType,
        positionInRecyclerView: Int,
        positionInSection: Int
    )

    fun keyForContent(
        content: ContentType,
        positionInRecyclerView: Int,
        positionInSection: Int
    ): Any
}
