/*
 * Holds a replaceable list, and each replacement is announced to listeners.
 */
package com.welvotec.library.recyclerviewcontroller.dynamiccontent

import java.util.Collections

class ListDynamicContent<ContentType>() : AbstractDynamicContent<ContentType>() {

    private var listContent: List<ContentType> = emptyList<ContentType>()

    override val content: List<ContentType>
        get() = listContent

    /**
     * Each call notifies listeners, even when the new list equals the current one.
     */
    fun setContent(newContent: List<ContentType>) {

        changeContent {
            // Create an unmodifiable defensive copy of the new content
            listContent = Collections.unmodifiableList(ArrayList(newContent))
        }
    }
}
