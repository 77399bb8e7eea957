/*
 * Caches the same six views as LocalIssueViewHolder for a publish row, looked up once at
 * construction; any field is null when the layout lacks that id.
 */
package com.alvavex.designd.library.view.holder

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.alvavex.designd.library.R

class PublishViewHolder(itemView: View) : LibraryViewHolder(itemView) {
    val cardView: CardView? = itemView.findViewById(R.id.card_view)
    val title: TextView? = itemView.findViewById(R.id.title)
    val description: TextView? = itemView.findViewById(R.id.description)
    val cover: ImageView? = itemView.findViewById(R.id.cover)
    val menu: ImageButton? = itemView.findViewById(R.id.menu_button)
    val price: TextView? = itemView.findViewById(R.id.price)
}
