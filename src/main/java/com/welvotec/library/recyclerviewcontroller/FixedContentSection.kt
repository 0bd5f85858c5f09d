/*
 * A Section whose content is a list copied once at construction, so later changes to the passed
 * iterable do not reach it.
 */
package com.welvotec.library.recyclerviewcontroller

import com.welvotec.library.recyclerviewcontroller.cellcontroller.CellController

class FixedContentSection<ContentType>(cellController: CellController<in ContentType>, content: Iterable<out ContentType>): Section<ContentType> {

	override val cellController = cellController as CellController<ContentType>
	override val content: List<ContentType> = content.toList()

}
