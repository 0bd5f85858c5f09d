/*
 * Maps a flat list of RecyclerView positions onto an ordered series of sections, each one a
 * content list paired with a cell controller, and exposes an adapter over them. Changes are staged
 * in an UpdateTransaction, which copies the current sections and view holder factories and applies
 * them only on commit. Commit rebuilds the position index, moves the content change listener to
 * the new sections and notifies the adapter. The adapter resolves each position with a floor
 * lookup in a sorted map keyed by each section's start position and index. It then hands the item
 * to that section's cell controller, and stable item IDs come from content keys mapped to counter
 * values.
 */
package com.welvotec.library.recyclerviewcontroller

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvotec.library.recyclerviewcontroller.cellcontroller.CellController
import com.welvotec.library.recyclerviewcontroller.cellcontroller.ViewArrayCellController
import com.welvotec.library.recyclerviewcontroller.dynamiccontent.DynamicContent
import com.welvotec.library.recyclerviewcontroller.dynamiccontent.HideableDynamicContent
import java.util.NavigableMap
import java.util.TreeMap
import org.apache.commons.collections4.BidiMap
import org.apache.commons.collections4.bidimap.DualHashBidiMap

class RecyclerViewController(val context: Context) {
    private var viewHolderFactories = emptyList<ViewHolderFactory>()
    /**
     * Keyed by each section's starting adapter position plus its index; the whole map is replaced
     * by setSections and refreshSectionIndices rather than edited in place.
     */
    private var sections: NavigableMap<PositionAndSectionIndex, Section<*>> = TreeMap()

    /**
     * View types and item IDs are drawn from separate counters, so the two number series are
     * independent.
     */
    private val nextViewTypeFactory = UniqueIntFactory(0xACCEDE00.toInt())
    /**
     * Key-to-ID entries are kept for the controller's lifetime, so a key seen in an earlier commit
     * gets the same ID again, which the adapter's stable IDs depend on.
     */
    private val contentKeyToItemIDMap: BidiMap<Any, Int> = DualHashBidiMap()
    private val nextItemIDFactory = UniqueIntFactory()

    val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> = Adapter()

    /**
     * Both lists are copied when the transaction is created, so edits stay invisible to the
     * adapter until commit; if two transactions overlap, the later commit replaces whatever the
     * earlier one set.
     */
    inner class UpdateTransaction {
        private val transactionSections = ArrayList(sections.values)
        private val transactionViewHolderFactories = ArrayList(viewHolderFactories)

        fun removeAllSections() {
            transactionSections.clear()
        }

        fun removeAllViewHolderFactories() {
            transactionViewHolderFactories.clear()
        }

        fun remove(sectionHandle: SectionHandle) {
            // ArrayList.remove drops only the first element equal to the handle's section.
            this@UpdateTransaction.transactionSections.remove(sectionHandle.section as Section<*>)
        }

        fun remove(viewHolderFactory: ViewHolderFactoryHandle) {
            this@UpdateTransaction.transactionViewHolderFactories.remove(viewHolderFactory.viewHolderFactory as ViewHolderFactory)
        }

        fun <ContentType> remove(
            handle: SectionHandleAndViewHolderFactoryHandleAndHideableDynamicContent<ContentType>
        ) {
            remove(handle.sectionHandle)
            remove(handle.viewHolderFactory)
        }

        fun <ContentType> remove(
                handle: SectionHandleAndHideableDynamicContent<ContentType>
        ) {
            remove(handle.sectionHandle)
        }

        fun addSectionWithCells(
                staticViewHolderFactories: List<StaticCellFactory>
        ): SectionHandleAndViewHolderFactoryHandleAndHideableDynamicContent<StaticCellFactory> {
            // The cell controller asks the outer controller for fresh view types, and the view
            // holder factory it creates is registered in this same transaction so
            // onCreateViewHolder can build those types once committed.
            val viewArrayCellController = ViewArrayCellController(
                    staticViewHolderFactories,
                    { this@RecyclerViewController.incrementNextItemViewType() }
            )
            val dynamicContent = HideableDynamicContent(staticViewHolderFactories)
            val section = DynamicContentSection(
                    viewArrayCellController,
                    dynamicContent
            )
            transactionSections.add(section)
            val viewHolderFactory = viewArrayCellController.createViewHolderFactory()
            addViewHolderFactory(viewHolderFactory)

            return SectionHandleAndViewHolderFactoryHandleAndHideableDynamicContent(
                    SectionHandle(section),
                    ViewHolderFactoryHandle(viewHolderFactory),
                    dynamicContent
            )
        }

        fun addSectionWithLayouts(
                layoutResourceIDs: Iterable<Int>
        ): SectionHandleAndViewHolderFactoryHandleAndHideableDynamicContent<StaticCellFactory> {
            val inflater = LayoutInflater.from(this@RecyclerViewController.context)
            val cellFactories = layoutResourceIDs.map { layoutID ->
                StaticCellFactory { parent: ViewGroup ->
                    val view = inflater.inflate(layoutID, parent, false)
                    SimpleViewHolder(view)
                }
            }

            return addSectionWithCells(cellFactories)
        }

        fun addSectionWithSingleCell(
                staticCellFactory: StaticCellFactory
        ): SectionHandleAndViewHolderFactoryHandleAndHideableDynamicContent<StaticCellFactory> {
            return addSectionWithCells(listOf(staticCellFactory))
        }

        fun addSectionWithSingleLayout(
                layoutResourceID: Int
        ): SectionHandleAndViewHolderFactoryHandleAndHideableDynamicContent<StaticCellFactory> {
            return addSectionWithLayouts(listOf(layoutResourceID))
        }

        fun addViewHolderFactory(factory: ViewHolderFactory): ViewHolderFactoryHandle {
            transactionViewHolderFactories.add(factory)
            return ViewHolderFactoryHandle(factory)
        }

        // Unlike the cell-based variants, no view holder factory is registered here; one able to
        // build the view types this cell controller returns must be added, or onCreateViewHolder
        // throws.
        fun <ContentType> addSectionWithContent(
                content: List<ContentType>,
                cellController: CellController<in ContentType>
        ): SectionHandleAndHideableDynamicContent<ContentType> {
            val dynamicContent = HideableDynamicContent(content)
            val section = DynamicContentSection(
                cellController,
                dynamicContent
            )
            transactionSections.add(section)

            return SectionHandleAndHideableDynamicContent(
                SectionHandle(section),
                dynamicContent
            )
        }

        fun <ContentType> addSectionWithDynamicContent(
                dynamicContent: DynamicContent<out ContentType>,
                cellController: CellController<in ContentType>
        ): SectionHandle {
            val section = DynamicContentSection(
                    cellController,
                    dynamicContent
            )
            transactionSections.add(section)

            return SectionHandle(section)
        }

        fun commit() {
            val sections = createIndexedSectionsMap(transactionSections)

            // setSections must run before notifyDataSetChanged so the adapter re-reads counts and
            // items from the new map.
            setSections(sections)
            viewHolderFactories = transactionViewHolderFactories
            adapter.notifyDataSetChanged()
        }
    }

    fun beginTransaction(): UpdateTransaction {
        return UpdateTransaction()
    }

    /**
     * Applies the block to a fresh transaction and commits it right away.
     */
    inline fun inTransaction(transaction: (UpdateTransaction.() -> Unit)) {
        UpdateTransaction().apply(transaction).commit()
    }

    fun <ContentType> getItem(positionInRecyclerView: Int): PickedItem<ContentType> {
        val recyclerViewPosition = positionInRecyclerView
        // The item type is an unchecked cast, and the !! throws if the content list holds null at
        // that index.
        val (anySection, sectionPosition) = getSectionForPosition(positionInRecyclerView)
        @Suppress("UNCHECKED_CAST")
        val section = anySection as Section<ContentType>
        val pickedItem = section.content[sectionPosition]!!

        // The returned object holds the values captured at this call, so it does not follow later
        // changes to the sections.
        return object : PickedItem<ContentType> {
            override val positionInRecyclerView: Int
                get() = recyclerViewPosition
            override val positionInSection: Int
                get() = sectionPosition
            override val cellControllerForSection: CellController<ContentType>
                get() = section.cellController
            override val item: ContentType
                get() = pickedItem
        }
    }

    fun incrementNextItemViewType(): Int = nextViewTypeFactory.getAndIncrement()

    private fun incrementNextItemID(): Int = nextItemIDFactory.getAndIncrement()

    private fun getItemIDForContentKey(key: Any): Int {
        // An unseen key takes the next counter value and is stored, so repeated calls for the same
        // key return the same ID.
        return contentKeyToItemIDMap[key] ?: run {
            val newID = incrementNextItemID()
            contentKeyToItemIDMap[key] = newID

            newID
        }
    }

    private fun setSections(sections: NavigableMap<PositionAndSectionIndex, Section<*>>) {
        // The listener is taken off every old section before the new ones get it, so sections
        // dropped by a commit stop triggering refreshes; a section present in both is removed and
        // then re-added.
        val oldSections = this.sections
        oldSections.values.forEachIndexed { _, section ->
            if (section is MutableContentSection) {
                section.removeContentChangeListener(mutableContentSectionChangeListener)
            }
        }

        this.sections = sections
        sections.values.forEach { section ->
            if (section is MutableContentSection) {
                section.addContentChangeListener(mutableContentSectionChangeListener)
            }
        }
    }

    private fun createIndexedSectionsMap(
        sections: Collection<Section<*>>
    ): NavigableMap<PositionAndSectionIndex, Section<*>> {
        // Start positions are running totals of content sizes: sizes 3, 0 and 2 give keys (0,0),
        // (3,1) and (3,2), so an empty section shares its start with the next one and only the
        // index tells them apart.
        var currentSectionIndex = 0
        var currentPosition = 0
        val map = TreeMap<PositionAndSectionIndex, Section<*>>()

        sections.forEach { section ->
            map[PositionAndSectionIndex(
                currentPosition,
                currentSectionIndex
            )] = section
            currentPosition += section.content.size
            currentSectionIndex += 1
        }

        return map
    }

    private fun refreshSectionIndices() {
        // A content size change shifts the start positions of later sections, so keys are rebuilt
        // from the same sections; listeners are left as they are.
        this.sections = createIndexedSectionsMap(sections.values)
        adapter.notifyDataSetChanged()
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        init {
            setHasStableIds(true)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Factories are asked in registration order, and the first non-null view holder wins.
            for (factory in viewHolderFactories) {
                factory.createViewHolderForItemViewType(parent, viewType)?.let { viewHolder ->
                    return viewHolder
                }
            }

            throw IllegalArgumentException(
                "Was asked to create a ViewHolder for item view type $viewType, but no registered " +
                        "ViewHolderFactory objects were able to do so"
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (section, positionInSection) = getSectionForPosition(position)
            val item = section.content[positionInSection]!!
            @Suppress("UNCHECKED_CAST")
            val cellController = section.cellController as CellController<Any>

            cellController.configureViewHolderForContent(
                holder,
                item,
                position,
                positionInSection
            )
        }

        override fun getItemCount(): Int {
            if (sections.isEmpty()) {
                return 0
            }

            val lastIndexInfo = sections.lastKey()
            val lastSection = sections[lastIndexInfo]!!

            // The total is the last section's start plus its size; with sizes 3, 0 and 2 that is 3
            // + 2 = 5.
            return lastIndexInfo.position + lastSection.content.size
        }

        override fun getItemId(position: Int): Long {
            val (section, positionInSection) = getSectionForPosition(position)
            val item = section.content[positionInSection]!!
            @Suppress("UNCHECKED_CAST")
            val cellController = section.cellController as CellController<Any>

            // The cell controller's key, not the position, decides the ID, so an item that moves
            // to another position keeps its ID.
            val itemKey = cellController.keyForContent(
                item,
                position,
                positionInSection
            )

            return getItemIDForContentKey(itemKey).toLong()
        }

        override fun getItemViewType(position: Int): Int {
            val (section, positionInSection) = getSectionForPosition(position)
            val item = section.content[positionInSection]!!
            @Suppress("UNCHECKED_CAST")
            val cellController = section.cellController as CellController<Any>

            return cellController.getItemViewTypeForContent(
                item,
                position,
                positionInSection
            )
        }
    }

    // Finds the section holding the given adapter position and the position within that section.
    private fun getSectionForPosition(
        position: Int
    ): Pair<Section<*>, Int> {
        // floorEntry picks the greatest key not above a probe built for this position, which gives
        // the section whose start lies closest at or before it.
        val sectionAndPosition = sections.floorEntry(PositionAndSectionIndex.maxSectionIndexForPosition(position))

        // With section starts 0 and 3, position 4 gives 4 - 3 = 1 within the second section.
        val positionInSection = position - sectionAndPosition.key.position

        return sectionAndPosition.value to positionInSection
    }

    private val mutableContentSectionChangeListener = object : MutableContentSectionChangeListener {
        override fun contentWillChange() {
            // no-op
        }

        override fun contentDidChange() {
            // Runs when a registered section's content changes, so start positions are recomputed
            // before the adapter reloads.
            refreshSectionIndices()
        }
    }
}
