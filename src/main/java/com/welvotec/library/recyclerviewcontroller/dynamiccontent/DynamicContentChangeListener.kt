/*
 * Callback pair called before and after a dynamic content change.
 */
package com.welvotec.library.recyclerviewcontroller.dynamiccontent

interface DynamicContentChangeListener {
    fun contentWillChange()
    fun contentDidChange()
}
