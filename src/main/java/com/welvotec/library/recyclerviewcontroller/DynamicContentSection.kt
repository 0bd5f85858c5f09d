/*
 * Wraps a DynamicContent source as a Section whose content is read live, and relays its
 * will-change and did-change events to section listeners. The section subscribes to the source
 * only while it has at least one listener, so an unobserved section holds no registration on the
 * source.
 */
package com.welvotec.library.recyclerviewcontroller

import com.welvotec.library.recyclerviewcontroller.cellcontroller.CellController
import com.welvotec.library.recyclerviewcontroller.dynamiccontent.DynamicContent
import com.welvotec.library.recyclerviewcontroller.dynamiccontent.DynamicContentChangeListener

class DynamicContentSection<ContentType>(cellController: CellController<in ContentType>, dynamicContent: DynamicContent<out ContentType>): Section<ContentType>,
	MutableContentSection {

	override val cellController = cellController as CellController<ContentType>
	override val content: List<ContentType>
		get() = dynamicContent.content
	val dynamicContent = dynamicContent as DynamicContent<ContentType>

	private val listeners: HashSet<MutableContentSectionChangeListener> = HashSet()
	/**
	 * A single adapter object, so the same instance is added to and removed from the source.
	 */
	private val dynamicContentChangeListener: DynamicContentChangeListener = object: DynamicContentChangeListener {
		override fun contentWillChange() { notifyContentWillChange() }
		override fun contentDidChange() { notifyContentDidChange() }
	}

	private fun notifyContentWillChange() {
		// Iterating a copy lets a listener add or remove listeners during the callback without
		// disturbing the loop.
		val listeners = HashSet(listeners)
		listeners.forEach { it.contentWillChange() }
	}

	private fun notifyContentDidChange() {
		val listeners = HashSet(listeners)
		listeners.forEach { it.contentDidChange() }
	}

	override fun addContentChangeListener(listener: MutableContentSectionChangeListener) {
		if (listeners.isEmpty()) { dynamicContent.addContentChangeListener(dynamicContentChangeListener) }
		listeners.add(listener)
	}

	override fun removeContentChangeListener(listener: MutableContentSectionChangeListener) {
		listeners.remove(listener)
		if (listeners.isEmpty()) { dynamicContent.removeContentChangeListener(dynamicContentChangeListener) }
	}

}
