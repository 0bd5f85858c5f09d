/*
 * Base for dynamic content that keeps its listeners in one store and brackets each content
 * mutation with change notifications.
 */
package com.welvotec.library.recyclerviewcontroller.dynamiccontent

abstract class AbstractDynamicContent<ContentType> : DynamicContent<ContentType> {

    protected val listenerStore: DynamicContentChangeListenerStore = DynamicContentChangeListenerStore()

    override fun removeContentChangeListener(listener: DynamicContentChangeListener) {
        listenerStore.removeContentChangeListener(listener)
    }

    override fun addContentChangeListener(listener: DynamicContentChangeListener) {
        listenerStore.addContentChangeListener(listener)
    }

    protected fun changeContent(changes: () -> Unit) {
        listenerStore.notifyContentWillChange()
        try {
            changes.invoke()
        } finally {
            listenerStore.notifyContentDidChange()
        }
    }
}
