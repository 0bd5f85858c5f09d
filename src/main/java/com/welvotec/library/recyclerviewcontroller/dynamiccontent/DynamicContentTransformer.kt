package com.welvotec.library.recyclerviewcontroller.dynamiccontent

interface DynamicContentTransformer<FromContentType, ToContentType> {
    /**
     * Gets the full underlying list on every change and must return the complete new list.
     */
    fun transformContent(content: List<FromContentType>): List<ToContentType>
}
