/*
 * Pairs the section handle and the view holder factory handle that addSectionWithFeed registers,
 * so remove can take both out together.
 */
package com.welvotec.library.recyclerfeedbridge

import com.welvotec.library.recyclerviewcontroller.SectionHandle
import com.welvotec.library.recyclerviewcontroller.ViewHolderFactoryHandle

data class ViewHolderFactoryAndSectionHandle(
        val sectionHandle: SectionHandle,
        val viewHolderFactoryHandle: ViewHolderFactoryHandle
)
