/*
 * Declares a factory that builds a RecyclerView view holder for a given parent.
 */
package com.welvotec.library.recyclerviewcontroller

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

interface StaticCellFactory {
    fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
}
