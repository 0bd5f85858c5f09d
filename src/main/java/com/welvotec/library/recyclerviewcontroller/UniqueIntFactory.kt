/*
 * Hands out consecutive integers from firstInt, for example 0, 1 and 2 on three calls.
 */
package com.welvotec.library.recyclerviewcontroller

class UniqueIntFactory(firstInt: Int = 0) {
    var nextInt = firstInt

    fun getAndIncrement(): Int {
        return nextInt++
    }
}
