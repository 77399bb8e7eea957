package com.alvavex.designd.library.view.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * The base of the library's item holders (issues on the device, published issues).
 */
open class LibraryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
