/*
 * Bundles a section handle, a view holder factory handle and hideable dynamic content of one
 * content type into one value compared by all three.
 */
package com.welvotec.library.recyclerviewcontroller

import com.welvotec.library.recyclerviewcontroller.dynamiccontent.HideableDynamicContent

data class SectionHandleAndViewHolderFactoryHandleAndHideableDynamicContent<ContentType>(
    val sectionHandle: SectionHandle,
    val viewHolderFactory: ViewHolderFactoryHandle,
    val hideableDynamicContent: HideableDynamicContent<ContentType>
)
