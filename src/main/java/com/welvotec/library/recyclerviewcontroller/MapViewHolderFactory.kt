/*
 * Creates view holders by inflating a layout looked up from a map of item view types to layout
 * resource ids.
 */
package com.welvotec.library.recyclerviewcontroller

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class MapViewHolderFactory(val itemViewTypeToLayoutResourceId: Map<Int, Int>): ViewHolderFactory {

	override fun createViewHolderForItemViewType(parent: ViewGroup, itemViewType: Int): RecyclerView.ViewHolder? {
		// Unmapped view types yield null.
		return itemViewTypeToLayoutResourceId[itemViewType]?.let {
			val view = LayoutInflater.from(parent.context).inflate(it, parent, false)
			return SimpleViewHolder(view)
		}
	}

}
