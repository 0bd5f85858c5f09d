/*
 * Sends each CellController call to the first registered controller whose predicate accepts the
 * content, so content of several kinds can share one controller. The Builder collects
 * predicate-controller pairs in the order they are added, and build hands them to the constructor,
 * which copies them. Because the search stops at the first match, that order decides which
 * controller wins when several predicates accept the same content. If no predicate accepts it,
 * every call throws NoMatchingPredicateError.
 */
package com.welvotec.library.recyclerviewcontroller.cellcontroller

import androidx.recyclerview.widget.RecyclerView

import java.util.LinkedList

class MultiCellController<CommonContentType> private constructor(
    pccList: List<PredicateToCellController<CommonContentType, *>>
) : CellController<CommonContentType> {
    /**
     * The in projection lets a controller written for a supertype of SpecificContentType be paired
     * with a predicate over the common type.
     */
    private class PredicateToCellController<CommonContentType, in SpecificContentType : CommonContentType>(
        val predicate: (CommonContentType) -> Boolean,
        val cellController: CellController<in SpecificContentType>
    )

    /**
     * Copied into its own list, so adding to the Builder after build cannot change what this
     * instance searches.
     */
    private val cellControllers = ArrayList(pccList)

    override fun getItemViewTypeForContent(
        content: CommonContentType,
        positionInRecyclerView: Int,
        positionInSection: Int
    ): Int {
        val cellController = findCellControllerForContent<CommonContentType>(content)
        return cellController.getItemViewTypeForContent(content, positionInRecyclerView, positionInSection)
    }

    override fun configureViewHolderForContent(
        viewHolder: RecyclerView.ViewHolder,
        content: CommonContentType,
        positionInRecyclerView: Int,
        positionInSection: Int
    ) {
        return findCellControllerForContent<CommonContentType>(content)
            .configureViewHolderForContent(
                viewHolder,
                content,
                positionInRecyclerView,
                positionInSection
            )
    }

    override fun keyForContent(
        content: CommonContentType,
        positionInRecyclerView: Int,
        positionInSection: Int
    ): Any {
        return findCellControllerForContent<CommonContentType>(content)
            .keyForContent(
                content,
                positionInRecyclerView,
                positionInSection
            )
    }

    /**
     * Searches linearly in registration order. With pairs (isHeader to A) and (always true to B),
     * header content goes to A and all other content to B. The unchecked cast holds only if each
     * predicate accepts just the content its paired controller handles.
     */
    private fun <ContentType : CommonContentType> findCellControllerForContent(
        content: CommonContentType
    ): CellController<ContentType> {
        for (cellControllerPredicate in cellControllers) {
            if (cellControllerPredicate.predicate(content)) {
                @Suppress("UNCHECKED_CAST")
                return cellControllerPredicate.cellController as CellController<ContentType>
            }
        }

        // Also reached when no controller was registered at all.
        throw NoMatchingPredicateError()
    }

    class Builder<CommonContentType> {
        private val pccList = LinkedList<PredicateToCellController<CommonContentType, *>>()

        /**
         * Returns the same builder for chaining. If two predicates both accept some content, only
         * the one added first is ever used for it.
         */
        fun <ContentType : CommonContentType> addCellController(
            predicate: (CommonContentType) -> Boolean,
            cellController: CellController<in ContentType>
        ) : Builder<CommonContentType>{
            pccList.add(PredicateToCellController<CommonContentType, ContentType>(predicate, cellController))

            return this
        }

        fun build() = MultiCellController(pccList)
    }

    /**
     * Extends IllegalArgumentException, so handlers for that type also catch a missing match.
     */
    class NoMatchingPredicateError : IllegalArgumentException()
}
