/*
 * Wraps a section as an opaque value that callers pass back to remove it.
 */
package com.welvotec.library.recyclerviewcontroller

data class SectionHandle(val section: Any)
