package com.alvavex.svenbenny.whitelabelapplication.views

import android.util.SparseArray
import android.view.View

/**
 * Looks up the child views of a row once and keeps them in the row's tag.
 */
object ViewHolder {

    @JvmStatic
    fun get(view: View, id: Int): View? {
        @Suppress("UNCHECKED_CAST")
        var holder = view.tag as? SparseArray<View?>
        if (holder == null) {
            holder = SparseArray()
            view.tag = holder
        }
        var child = holder.get(id)
        // A missing view is stored as null and so looked up again on every call.
        if (child == null) {
            child = view.findViewById(id)
            holder.put(id, child)
        }
        return child
    }

    /**
     * The cast is unchecked, so a wrong T fails only where the caller uses the result.
     */
    @JvmStatic
    @JvmName("getTyped")
    @Suppress("UNCHECKED_CAST")
    fun <T : View> get(view: View, id: Int): T? = get(view, id) as T?
}
