/*
 * Shows each License from a LicenseInfo as one row of a RecyclerView. The item count comes from
 * the licenses list, each row inflates license_list_item into a LicenseViewHolder, and binding
 * fills the row's text from its License and a shared template.
 */
package com.alvavex.designd.license

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.alvavex.svenbenny.applib.R

class LicenseAdapter(private val licenseInfo: LicenseInfo) : RecyclerView.Adapter<LicenseViewHolder>() {

    override fun getItemCount(): Int {
        return licenseInfo.licenses.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LicenseViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.license_list_item, parent, false)


        return LicenseViewHolder(view)
    }

    override fun onBindViewHolder(holder: LicenseViewHolder, position: Int) {
        val license = licenseInfo.licenses[position]
        holder.title.text = license.title
        holder.link.text = license.url
        // Every license_template must be a key of templates, or the !! throws while binding.
        val template = licenseInfo.templates[license.license_template]!!
        holder.license.text = template.text.replace("<copyright>", license.template_copyright)
    }

}
