/*
 * Pairs a list position with a section index, ordered first by position and then by section index.
 */
package com.welvotec.library.recyclerviewcontroller

internal data class PositionAndSectionIndex(val position: Int, val sectionIndex: Int): Comparable<PositionAndSectionIndex> {

	companion object {
		/**
		 * Sorts after every entry with the same position: for example, (5, MAX_VALUE) is above (5,
		 * 3) but below (6, 0).
		 */
		fun maxSectionIndexForPosition(position: Int): PositionAndSectionIndex {
			return PositionAndSectionIndex(position, Integer.MAX_VALUE)
		}
	}

	override fun compareTo(other: PositionAndSectionIndex): Int {
		val positionComparison = this.position.compareTo(other.position)
		if (positionComparison != 0) { return positionComparison }

		val sectionIndexComparison = this.sectionIndex.compareTo(other.sectionIndex)
		if (sectionIndexComparison != 0) { return sectionIndexComparison }

		return 0
	}

}
