package com.alvavex.designd.reader.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.alvavex.semblekit.InternalLinkEvent
import com.alvavex.semblekit.events.LinkEvent
import com.alvavex.svenbenny.applib.fragments.ShowPdfContentFragment
import com.alvavex.svenbenny.applib.gridfragments.GridPageFragment
import de.greenrobot.event.EventBus
import java.io.File

/**
 * Shows one content of the library on its own screen: a PDF or a grid page, as
 * createOpenContentIntent (MibUtil) names it with file_path, file_name, file_page_pos and
 * content-type.
 */
class ContentReaderActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val frame = FrameLayout(this)
        frame.id = CONTENT_FRAME_ID
        setContentView(frame)
        // Only on a first start; after a configuration change the fragment manager restores the
        // fragment it already holds.
        if (savedInstanceState == null) {
            val path = intent.getStringExtra("file_path")
            val fragment: Fragment = if (intent.getStringExtra("content-type") == "grid") {
                // The count lives in the companion object, so every instance of this screen shares
                // it and it outlives each of them.
                gridFragCount++
                // A grid page's folder is named after the page.
                GridPageFragment.newInstance(File(path!!).name, path, 0)
            } else {
                ShowPdfContentFragment.newInstance(path, intent.getStringExtra("file_name"), intent.getIntExtra("file_page_pos", 0))
            }
            // The tag "Grid" is how SembleWebViewClient and SembleWebView find the link handler,
            // so a PDF fragment gets it too.
            supportFragmentManager.beginTransaction().add(CONTENT_FRAME_ID, fragment, "Grid").commit()
        }
        // Kept registered for the whole life of the screen and unregistered in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * A link of the grid page shown opens its target page on top of it.
     */
    fun onEventMainThread(event: InternalLinkEvent) {
        // The count rises only when openLinkedPage reports that it opened a page.
        if (GridPageFragment.openLinkedPage(this, event.activity.get(), event.targetId, event.transition)) gridFragCount++
    }

    fun onEventMainThread(event: LinkEvent) {
        if (GridPageFragment.openLinkedPage(this, event.activity.get(), event.targetId, event.transition)) gridFragCount++
    }

    fun toggleActionBar() {
        val actionBar = supportActionBar ?: return
        if (actionBar.isShowing) actionBar.hide() else actionBar.show()
    }

    /**
     * Takes a grid page off the screen; the last one closes the screen.
     */
    fun removeGridFragment(fragment: Fragment, popBackStack: Boolean) {
        // The guard keeps the count at zero or above when more pages are removed than were
        // counted.
        if (gridFragCount > 0) {
            gridFragCount--
        }
        supportFragmentManager.beginTransaction().remove(fragment).commit()
        if (popBackStack) {
            supportFragmentManager.popBackStack()
        } else {
            // Without a back stack to pop, the screen closes rather than showing a page beneath.
            finish()
        }
    }

    companion object {
        private const val CONTENT_FRAME_ID = 1

        /**
         * Grid pages opened on top of each other.
         */
        var gridFragCount = 0
    }
}
