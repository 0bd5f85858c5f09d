/*
 * Shows a fixed list of StaticCellFactory entries, each as its own cell type. The constructor
 * gives every factory an item view type from getNewItemViewType and stores the pairing in a
 * two-way map. The forward direction answers item view type and key queries. The inverse direction
 * lets the factory from createViewHolderFactory turn a type back into the StaticCellFactory that
 * builds the view holder. Binding does nothing.
 */
package com.welvotec.library.recyclerviewcontroller.cellcontroller

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welvotec.library.recyclerviewcontroller.StaticCellFactory
import com.welvotec.library.recyclerviewcontroller.ViewHolderFactory

import org.apache.commons.collections4.BidiMap
import org.apache.commons.collections4.bidimap.DualHashBidiMap

class ViewArrayCellController(
    contents: List<StaticCellFactory>,
    getNewItemViewType: () -> Int
) : CellController<StaticCellFactory> {
    /**
     * DualHashBidiMap drops an older entry when a type repeats, so getNewItemViewType must return
     * distinct values, for example from UniqueIntFactory.getAndIncrement.
     */
    private val contentToItemViewType: BidiMap<StaticCellFactory, Int> = DualHashBidiMap<StaticCellFactory, Int>()

    init {
        for (content in contents) {
            contentToItemViewType.put(content, getNewItemViewType())
        }
    }

    override fun getItemViewTypeForContent(
        content: StaticCellFactory,
        positionInRecyclerView: Int,
        positionInSection: Int
    ): Int {
        // Throws NullPointerException for a factory that was not passed to the constructor.
        return contentToItemViewType[content]!!
    }

    override fun configureViewHolderForContent(
        viewHolder: RecyclerView.ViewHolder,
        content: StaticCellFactory,
        positionInRecyclerView: Int,
        positionInSection: Int
    ) {
        // NO-OP
    }

    override fun keyForContent(content: StaticCellFactory, positionInRecyclerView: Int, positionInSection: Int): Any {
        // The key wraps the item view type, so two contents share a key only if they share a type.
        return ContentKey(contentToItemViewType[content]!!)
    }

    fun createViewHolderFactory(): ViewHolderFactory = CellArrayControllerViewHolderFactory()

    private inner class CellArrayControllerViewHolderFactory : ViewHolderFactory {
        override fun createViewHolderForItemViewType(
            parent: ViewGroup,
            itemViewType: Int
        ): RecyclerView.ViewHolder? {
            // Returns null for a type this controller never assigned.
            return contentToItemViewType.inverseBidiMap()[itemViewType]?.createViewHolder(parent)
       }
    }

    /**
     * Equality and hash depend only on the item view type. The exact class check keeps keys of any
     * other class unequal.
     */
    private class ContentKey(private val itemViewType: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ContentKey

            return itemViewType == other.itemViewType
        }

        override fun hashCode(): Int {
            return itemViewType
        }
    }
}
