/*
 * Holds a set of change listeners and notifies each of them before or after a content change;
 * adding the same listener twice has no effect.
 */
package com.welvotec.library.recyclerviewcontroller.dynamiccontent

class DynamicContentChangeListenerStore() {

    var listeners: MutableSet<DynamicContentChangeListener> = HashSet()
        private set

    fun notifyContentWillChange() {
        // Iterating a copy lets a listener add or remove listeners during notification without a
        // concurrent modification error.
        for(listener in HashSet(listeners)) {
            listener.contentWillChange()
        }
    }

    fun notifyContentDidChange() {
        for(listener in HashSet(listeners)) {
            listener.contentDidChange()
        }
    }

    fun removeContentChangeListener(listener: DynamicContentChangeListener) {
        listeners.remove(listener)
    }

    fun addContentChangeListener(listener: DynamicContentChangeListener) {
        listeners.add(listener)
    }
}
