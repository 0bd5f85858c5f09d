/*
 * Describes an item with its section's cell controller and its positions in the list and in its
 * section.
 */
package com.welvotec.library.recyclerviewcontroller

import com.welvotec.library.recyclerviewcontroller.cellcontroller.CellController

interface PickedItem<ContentType> {

	val positionInRecyclerView: Int
	val cellControllerForSection: CellController<ContentType>
	val item: ContentType
	val positionInSection: Int

}
