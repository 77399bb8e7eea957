package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.database.Cursor
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alvavex.svenbenny.applib.favorites.FavoritesDatabaseHelper
import com.alvavex.svenbenny.whitelabelapplication.R

/**
 * The bookmarks of the new UI's favourites list, one row per row of the cursor; the rows at the
 * positions in [mPositionsToDelete] are shown selected.
 */
class FavoritesCursorAdapter(var mPositionsToDelete: ArrayList<Int>) : RecyclerView.Adapter<FavoritesCursorAdapter.ViewHolder>() {
    var cursor: Cursor? = null
        private set

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.vertical_name)
    }

    /**
     * Shows the rows of another cursor; the old one is left open for its loader to close.
     */
    fun swapCursor(newCursor: Cursor?) {
        // Every row is bound again, since the rows of two cursors cannot be matched.
        cursor = newCursor
        notifyDataSetChanged()
    }

    /**
     * Without a cursor the list is empty.
     */
    override fun getItemCount(): Int = cursor?.count ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.favorites_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Binding happens only while the count is above 0, so a cursor is set here.
        val c = cursor!!
        // All rows share the one cursor, so it is moved before every read.
        c.moveToPosition(position)
        // Throws if the cursor lacks the bookmark-name column.
        holder.name.text = c.getString(c.getColumnIndexOrThrow(FavoritesDatabaseHelper.COLUMN_BOOKMARK_NAME))
        // Positions are read at bind time; a change to the list shows after the rows are bound
        // again.
        holder.itemView.setBackgroundColor(if (mPositionsToDelete.contains(position))
            ContextCompat.getColor(holder.itemView.context, R.color.solid_grey_220) else Color.TRANSPARENT)
    }
}
