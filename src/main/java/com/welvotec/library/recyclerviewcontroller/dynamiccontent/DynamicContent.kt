/*
 * Exposes a current list of content and lets callers register listeners for changes to it.
 */
package com.welvotec.library.recyclerviewcontroller.dynamiccontent

interface DynamicContent<ContentType> {
    val content: List<ContentType>

    fun removeContentChangeListener(listener: DynamicContentChangeListener)

    fun addContentChangeListener(listener: DynamicContentChangeListener)
}
