/*
 * Declares a factory that builds a view holder for an item view type and may return null instead.
 */
package com.welvotec.library.recyclerviewcontroller

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

interface ViewHolderFactory {
    fun createViewHolderForItemViewType(
        parent: ViewGroup,
        itemViewType: Int
    ): RecyclerView.ViewHolder?
}
