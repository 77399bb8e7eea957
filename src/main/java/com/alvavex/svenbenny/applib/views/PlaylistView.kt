package com.alvavex.svenbenny.applib.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.ListView
import com.alvavex.svenbenny.mibkit.utils.PlaylistPlayer

/**
 * The audio playlist: one row per item of the player, named by its title (else its number
 * in the list); a tap plays that item.
 */
class PlaylistView(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {

    fun setPlayer(player: PlaylistPlayer) {
        val names = (0 until player.count()).map { index ->
            player.getMetadata(index)?.mTitle ?: (index + 1).toString()
        }
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, names)
        setOnItemClickListener { _, _, position, _ -> player.play(position) }
    }
}
