/*
 * Lets observers subscribe to and unsubscribe from a section's content change notifications.
 */
package com.welvotec.library.recyclerviewcontroller

interface MutableContentSection {

	fun addContentChangeListener(listener: MutableContentSectionChangeListener)
	fun removeContentChangeListener(listener: MutableContentSectionChangeListener)

}
