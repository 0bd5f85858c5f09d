/*
 * Pairs a list of items with the cell controller that binds them.
 */
package com.welvotec.library.recyclerviewcontroller

import com.welvotec.library.recyclerviewcontroller.cellcontroller.CellController

interface Section<ContentType> {
    val cellController: CellController<ContentType>
    val content: List<ContentType>
}
