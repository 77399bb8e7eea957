/*
 * Keeps the action bar's shared ColorDrawable in step with the navigation drawer, and posts
 * IssueSelectedEvent on the default EventBus when the drawer opens or closes. While the drawer
 * slides, the colour fades toward opaque black. When it closes, the colour is chosen from the
 * back-stack depth, which tagged fragments are visible and the brand_enable_new_ui flag, and is
 * then applied to the support action bar. All three callbacks change the one drawable instance
 * passed in.
 */
package com.alvavex.svenbenny.applib

import android.animation.IntEvaluator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.alvavex.svenbenny.applib.fragments.BaseFragment
import com.alvavex.svenbenny.applib.fragments.ContentFragment
import com.alvavex.svenbenny.applib.fragments.ShowPdfContentFragment
import com.alvavex.svenbenny.applib.fragments.ZipReaderFragment
import com.alvavex.svenbenny.mibkit.events.IssueSelectedEvent
import de.greenrobot.event.EventBus

open class AlvaVexDrawerToggle(private val mActivity: AlvaVexActivity, private val mDrawerLayout: DrawerLayout,
                               drawerImageRes: Toolbar, openDrawerContentDescRes: Int,
                               closeDrawerContentDescRes: Int, private val mActionBarDrawable: ColorDrawable) :
    ActionBarDrawerToggle(mActivity, mDrawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes) {


    /**
     * Interpolates as start + fraction * (end - start), truncated to Int; one instance serves
     * every onDrawerSlide call.
     */
    private val evaluator = IntEvaluator()

    override fun onDrawerClosed(drawerView: View) {
        super.onDrawerClosed(drawerView)
        // Rebuilds the options menu so it matches the closed-drawer state.
        mActivity.invalidateOptionsMenu()

        // Fragment visibility is looked at only when the back stack holds more than one entry; a
        // shallower stack takes the custom colour directly.
        if (mActivity.supportFragmentManager.backStackEntryCount > 1) {
            val zipReaderFragment = mActivity.supportFragmentManager.findFragmentByTag(
                mActivity.resources
                    .getString(R.string.non_mib_content_title)
            ) as? ZipReaderFragment
            // Each of the three checks below writes the colour again, so the result of the
            // grid_content check is the one that remains.
            if (zipReaderFragment != null && zipReaderFragment.isVisible) {
                mActionBarDrawable.color = mActivity.resources
                    .getColor(R.color.custom_actionbar_background_color)
            } else {
                mActionBarDrawable.color = mActivity.resources.getColor(R.color.solid_grey_40)
            }
            //for pdf reader
            val pdfFragment = mActivity.supportFragmentManager.findFragmentByTag(
                mActivity.resources.getString(R.string.pdf_content)
            ) as? ShowPdfContentFragment
            if (pdfFragment != null && pdfFragment.isVisible) {
                mActionBarDrawable.color = mActivity.resources
                    .getColor(R.color.custom_actionbar_background_color)
            } else {
                mActionBarDrawable.color = mActivity.resources.getColor(R.color.solid_grey_40)
            }

            val fragment = mActivity.supportFragmentManager.findFragmentByTag(
                mActivity.resources.getString(R.string.grid_content)
            ) as? BaseFragment
            if (fragment != null && fragment.isVisible) {
                mActionBarDrawable.color = mActivity.resources
                    .getColor(R.color.custom_actionbar_background_color)
            } else {
                mActionBarDrawable.color = mActivity.resources.getColor(R.color.solid_grey_40)
            }
        } else {
            mActionBarDrawable.color = mActivity.resources
                .getColor(R.color.custom_actionbar_background_color)
        }
        // The new-UI flag overrides whatever colour the back-stack checks picked.
        if (mActivity.resources.getBoolean(R.bool.brand_enable_new_ui)) {
            mActionBarDrawable.color = mActivity.resources.getColor(R.color.brand_action_bar_color)
        }
        mActivity.supportActionBar!!.setBackgroundDrawable(mActionBarDrawable)

        val backstackCount = mActivity.supportFragmentManager.backStackEntryCount
        // The top back-stack entry decides what happens next; with an empty back stack nothing is
        // being read.
        val entry = if (backstackCount == 0) null else mActivity.supportFragmentManager.getBackStackEntryAt(backstackCount - 1)
        // Comparing against entry?.name means an empty back stack never matches, because the
        // resource string itself is non-null.
        if (mActivity.resources.getString(R.string.nowreading_title) == entry?.name) {
            val contentFragment = mActivity.supportFragmentManager.findFragmentByTag(
                mActivity.resources.getString(R.string.nowreading_title)
            ) as ContentFragment
            val iss = contentFragment.mibIssue
            // The event goes out only when both the issue and its GUID are known, so subscribers
            // get a concrete issue to select.
            if (iss != null && iss.issueGUID != null) {
                val issueSelectedEvent = IssueSelectedEvent()
                issueSelectedEvent.mIssueGUID = iss.issueGUID
                EventBus.getDefault().post(issueSelectedEvent)
            }
        } else {
            // Any other top entry gets the brand colour or grey again, and the drawable is handed
            // to the action bar a second time.
            if (mActivity.resources.getBoolean(R.bool.brand_enable_new_ui)) {
                mActionBarDrawable.color =
                mActivity.resources.getColor(R.color.brand_action_bar_color)
            } else {
                mActionBarDrawable.color = mActivity.resources.getColor(R.color.solid_grey_40)
            }

            mActivity.supportActionBar!!.setBackgroundDrawable(mActionBarDrawable)
        }
    }

    override fun onDrawerOpened(drawerView: View) {
        super.onDrawerOpened(drawerView)
        mActivity.invalidateOptionsMenu()
        // This event is posted without assigning mIssueGUID.
        val issueSelectedEvent = IssueSelectedEvent()
        EventBus.getDefault().post(issueSelectedEvent)
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        super.onDrawerSlide(drawerView, slideOffset)

        // Base colour is the custom one for a stack of at most one entry, grey when deeper, and
        // the brand colour whenever the new-UI flag is set.
        var actionBarColor = mActivity.resources.getColor(R.color.custom_actionbar_background_color)
        if (mActivity.supportFragmentManager.backStackEntryCount > 1) {
            actionBarColor = mActivity.resources.getColor(R.color.solid_grey_40)
        }
        if (mActivity.resources.getBoolean(R.bool.brand_enable_new_ui)) {
            actionBarColor = mActivity.resources.getColor(R.color.brand_action_bar_color)
        }
        // Every channel moves from the base colour toward opaque black as slideOffset goes from 0
        // to 1. For example, red 200 at offset 0.5 gives 200 + 0.5 * (0 - 200) = 100, while alpha
        // rises toward 255.
        val newColor = Color.argb(
            evaluator.evaluate(slideOffset, Color.alpha(actionBarColor), 255),
            evaluator.evaluate(slideOffset, Color.red(actionBarColor), 0),
            evaluator.evaluate(slideOffset, Color.green(actionBarColor), 0),
            evaluator.evaluate(slideOffset, Color.blue(actionBarColor), 0))
        // Only the drawable's colour changes here; setBackgroundDrawable is not called while
        // sliding.
        mActionBarDrawable.color = newColor
    }
}
