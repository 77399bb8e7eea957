/*
 * A drawer toggle that refreshes the new-items badge on the drawer's issues entry each time the
 * drawer enters the settling state while opening or closing.
 */
package com.alvavex.svenbenny.whitelabelapplication

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.alvavex.svenbenny.applib.AlvaVexDrawerToggle

internal class WhiteLabelDrawerToggle(private val activity: WhiteLabelActivity, private val res: Resources, drawerLayout: DrawerLayout, toolbar: Toolbar, shadowColorDrawable: ColorDrawable) : AlvaVexDrawerToggle(activity, drawerLayout, toolbar, 0, 0, shadowColorDrawable) {
    override fun onDrawerStateChanged(newState: Int) {
        if(newState==DrawerLayout.STATE_SETTLING)
        {
            // Reads the badge count from the BADGE_NEW preferences, which is 0 when nothing has
            // been stored yet.
            val isShowBadge = activity.getSharedPreferences(IssueManager.BADGE_NEW, Context.MODE_PRIVATE).getInt(IssueManager.BADGE_COUNT, 0)
            // The issues entry is found by a view tag equal to the issues title string. If no view
            // carries that tag, the badge is left unchanged.
            if (activity.mDrawerLayout.findViewWithTag<View>(res.getString(R.string.issues_title)) == null) {
                return
            }
            val newCount = activity.mDrawerLayout.findViewWithTag<View>(res.getString(R.string.issues_title)) as View
            val newItemCount = newCount.findViewById<View>(R.id.nav_drawer_new_items) as TextView
            newItemCount.text = isShowBadge.toString() + ""
            // For example, a count of 3 shows "3", while 0 or a negative count hides the badge.
            newItemCount.visibility = if (isShowBadge > 0) View.VISIBLE else View.GONE
        }
    }

}
