/*
 * Shows a fixed list with entries hidden by index; a show or hide call rebuilds the visible list
 * and notifies listeners only when the shown set actually changed.
 */
package com.welvotec.library.recyclerviewcontroller.dynamiccontent

class HideableDynamicContent<ContentType>(val originalContent: List<ContentType>) : AbstractDynamicContent<ContentType>() {

    var visibleContent: List<ContentType> = originalContent

    override val content: List<ContentType>
        get() = visibleContent

    var shownIndexes: MutableSet<Int> = HashSet()

    init {
        // All indexes start shown, so content initially equals originalContent.
        shownIndexes.addAll(0 until originalContent.size)
    }

    fun showContent(content: ContentType) {
        // indexOf returns the first equal element, so with duplicates only the first one's index
        // is shown or hidden.
        val index = originalContent.indexOf(content)
        if(index == -1)
            throw NoSuchElementException("Requested content ${content} isn't in the list of " +
                    "recognized content")
        showIndex(index)
    }

    fun showIndex(index: Int) {
        // An index outside originalContent is still stored and triggers a notification, but the
        // filter ignores it.
        if(shownIndexes.add(index))
            updateVisibleContent()
    }

    fun hideContent(content: ContentType) {
        val index = originalContent.indexOf(content)
        if(index == -1)
            throw NoSuchElementException("Requested content ${content} isn't in the list of " +
                    "recognized content")
        hideIndex(index)
    }

    fun hideIndex(index: Int) {
        if(shownIndexes.remove(index))
            updateVisibleContent()
    }

    private fun updateVisibleContent() {
        // Filtering keeps original order; with [a, b, c] and indexes {0, 2} shown, visible content
        // becomes [a, c].
        val newContent = originalContent.filterIndexed { index, _ -> shownIndexes.contains(index) }
        changeContent {
            visibleContent = newContent
        }
    }
}
