/*
 * Callbacks sent before and after a section's content changes.
 */
package com.welvotec.library.recyclerviewcontroller

interface MutableContentSectionChangeListener {

	fun contentWillChange()
	fun contentDidChange()

}
