/*
 * Keeps the title, link and license text views of one license_list_item row, so binding does not
 * search the view tree again.
 */
package com.alvavex.designd.license

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alvavex.svenbenny.applib.R

class LicenseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var title = itemView.findViewById<TextView>(R.id.title)
    var link = itemView.findViewById<TextView>(R.id.link)
    var license = itemView.findViewById<TextView>(R.id.license)
}
