/*
 * Returned when a content section is added: its handle for removal, plus the hideable content
 * wrapper built around the list.
 */
package com.welvotec.library.recyclerviewcontroller

import com.welvotec.library.recyclerviewcontroller.dynamiccontent.HideableDynamicContent

data class SectionHandleAndHideableDynamicContent<ContentType>(
        val sectionHandle: SectionHandle,
        val hideableDynamicContent: HideableDynamicContent<ContentType>
)
