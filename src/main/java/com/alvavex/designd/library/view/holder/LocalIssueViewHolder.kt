/*
 * Caches the card, title, description, cover, menu button and price views of one library row,
 * looked up once when the holder is built.
 */
package com.alvavex.designd.library.view.holder

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.alvavex.designd.library.R

class LocalIssueViewHolder(itemView: View) : LibraryViewHolder(itemView) {
    /**
     * Each field is null when the inflated layout has no view with that id, so callers must check
     * before use.
     */
    val cardView: CardView? = itemView.findViewById(R.id.card_view)
    val title: TextView? = itemView.findViewById(R.id.title)
    val description: TextView? = itemView.findViewById(R.id.description)
    val cover: ImageView? = itemView.findViewById(R.id.cover)
    val menu: ImageButton? = itemView.findViewById(R.id.menu_button)
    val price: TextView? = itemView.findViewById(R.id.price)
}
