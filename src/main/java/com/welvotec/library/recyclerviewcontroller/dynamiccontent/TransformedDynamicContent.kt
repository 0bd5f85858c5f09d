/*
 * Presents another dynamic content through a transformer, recomputing the mapped list whenever the
 * underlying content reports a change and forwarding both notifications to its own listeners. It
 * subscribes on construction and stays registered until release is called.
 */
package com.welvotec.library.recyclerviewcontroller.dynamiccontent

class TransformedDynamicContent<FromContentType, ToContentType>(
        private val underlyingDynamicContent: DynamicContent<out FromContentType>,
        private val transformer: DynamicContentTransformer<in FromContentType, out ToContentType>)
    : AbstractDynamicContent<ToContentType>() {

    private var transformedContent: List<ToContentType> = emptyList()

    private val fromDynamicContentChangeListener = object : DynamicContentChangeListener {
        override fun contentWillChange() {
            listenerStore.notifyContentWillChange()
        }

        override fun contentDidChange() {
            // Recompute before notifying so listeners read the new transformed list in
            // contentDidChange.
            transformedContent = transformer.transformContent(underlyingDynamicContent.content)
            listenerStore.notifyContentDidChange()
        }
    }

    override val content: List<ToContentType>
        get() = transformedContent

    init {
        // Transform once up front so content is valid before any change arrives.
        transformedContent = transformer.transformContent(underlyingDynamicContent.content)
        underlyingDynamicContent.addContentChangeListener(fromDynamicContentChangeListener)
    }

    /**
     * Stops following the underlying content, so that it no longer holds a discarded wrapper.
     */
    fun release() {
        underlyingDynamicContent.removeContentChangeListener(fromDynamicContentChangeListener)
    }
}
