/*
 * Wraps any View as a RecyclerView view holder and exposes it as view.
 */
package com.welvotec.library.recyclerviewcontroller

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SimpleViewHolder(val view: View) : RecyclerView.ViewHolder(view)
