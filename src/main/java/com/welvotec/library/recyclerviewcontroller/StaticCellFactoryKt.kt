/*
 * Builds a StaticCellFactory from a lambda: the returned object passes each createViewHolder
 * call's parent straight to the lambda and returns its result. Java callers reach the function
 * through StaticCellFactoryKt.
 */
@file:JvmName("StaticCellFactoryKt")

package com.welvotec.library.recyclerviewcontroller

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

fun StaticCellFactory(
    block: (ViewGroup) -> RecyclerView.ViewHolder
): StaticCellFactory {
    return object : StaticCellFactory {
        override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            return block(parent)
        }
    }
}
