/*
 * Shows one PDF through a PDFView and lets the user share a screenshot of the page on screen.
 * newInstance puts path, name and page into the arguments, onCreate copies them into fields, and
 * onCreateView then builds the PDFView from those fields, so that order must hold. pdfView is
 * lateinit and is only assigned in onCreateView, and onDestroy, onSaveInstanceState and onStop all
 * use it. Sharing writes JPEGs into "<pdfPath>/screenshots", and onDestroy deletes that folder.
 * onStop writes path, name and the view's current page to shared preferences.
 */
package com.alvavex.svenbenny.applib.fragments

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.annotation.RequiresApi

import com.alvavex.designd.reader.activity.ContentReaderActivity
import com.alvavex.svenbenny.applib.AlvaVexActivity
import com.alvavex.svenbenny.applib.R
import com.alvavex.svenbenny.mibkit.activities.AlvaVexSharePreviewActivity
import com.alvavex.svenbenny.mibkit.pdf.PDFView

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ShowPdfContentFragment : BaseFragment() {
    /**
     * Set in onPrepareOptionsMenu and hidden there; null until the menu has been prepared.
     */
    private var mSettingsMenuItem: MenuItem? = null
    lateinit var pdfView: PDFView
    /**
     * Filled in onCreate from the arguments; pagePos is the starting page given to the PDFView,
     * not the page currently shown.
     */
    internal var pdfPath: String? = null
    internal var pdfName: String? = null
    internal var pagePos = 0

    /**
     * Recurses depth-first so each directory's contents are deleted before the directory itself,
     * because File.delete does not remove a non-empty directory; a plain file is deleted directly,
     * and a missing path simply makes delete return false.
     */
    private fun deleteScreenShotsFolder(path: File) {
        if (path.exists() && path.isDirectory) {
            path.listFiles()!!.forEach {
                deleteScreenShotsFolder(it)
            }
        }
        path.delete()
    }

    companion object {
        val TAG = "ShowPdfContentFragment"
        val PDF_PATH = "pdf_path"
        val PDF_NAME = "pdf_name"
        val PAGE_POSITION = "page_position"
        /**
         * Used only for the saved instance state, written in onSaveInstanceState and read back in
         * onCreateView.
         */
        val IS_SCRUBBER_OPENED = "is_scrubber_opened"

        /**
         * Values go into the arguments bundle so they survive the fragment being re-created, and
         * onCreate reads them back under the same keys.
         */
        fun newInstance(
            contentPath: String?,
            contentName: String?,
            pagePosition: Int
        ): ShowPdfContentFragment {
            val f = ShowPdfContentFragment()
            val bundle = Bundle()
            bundle.putString(PDF_PATH, contentPath)
            bundle.putString(PDF_NAME, contentName)
            bundle.putInt(PAGE_POSITION, pagePosition)
            f.arguments = bundle
            return f
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        disableTitle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires that the fragment was created with arguments; a missing page key gives 0 from
        // getInt, and missing strings give null.
        arguments!!.run {
            pdfPath = getString(PDF_PATH)
            pdfName = getString(PDF_NAME)
            pagePos = getInt(PAGE_POSITION)
        }
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only a re-created fragment has saved state, so on first creation the scrubber starts
        // closed.
        val isScrubberOpen: Boolean = savedInstanceState?.getBoolean(IS_SCRUBBER_OPENED)?:false
        pdfView = PDFView(isScrubberOpen)
        // ContentReaderActivity is checked first; any other host must be a AlvaVexActivity, or the
        // cast throws.
        return if (activity is ContentReaderActivity) {
            pdfView.createPDFView(
                this,
                activity as ContentReaderActivity,
                pdfPath,
                pdfName,
                pagePos
            )
        } else pdfView.createPDFView(this, activity as AlvaVexActivity, pdfPath, pdfName, pagePos)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onDestroy() {
        super.onDestroy()
        // The PDF view is torn down first, and then the screenshot folder is removed recursively,
        // using the same path that onOptionsItemSelected builds.
        pdfView.destroyPDFView()
        if (pdfPath != null) deleteScreenShotsFolder(
            File("$pdfPath${File.separator}screenshots")
        )
    }


    /**
     * Each lookup is null-safe because the host's menu may lack an item; only bookmarks and share
     * end up visible here.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        mSettingsMenuItem = menu.findItem(R.id.app_settings)
        val mBookmarksMenuItem = menu.findItem(R.id.bookmarksActionItem)
        val mTocMenuItem = menu.findItem(R.id.tocActionItem)
        val mPlaylistMenuItem = menu.findItem(R.id.playlistActionItem)
        val mLogoutMenuItem = menu.findItem(R.id.logoutActionItem)
        val mRefreshMenuItem = menu.findItem(R.id.refresh)
        val mSearchMenuItem = menu.findItem(R.id.search)
        val mAudioSearchMenuItem = menu.findItem(R.id.searchActionItem)
        mSettingsMenuItem?.isVisible = false
        mBookmarksMenuItem?.isVisible = true
        menu.findItem(R.id.shareActionItem)?.isVisible = true
        mTocMenuItem?.isVisible = false
        mPlaylistMenuItem?.isVisible = false
        mLogoutMenuItem?.isVisible = false
        mRefreshMenuItem?.isVisible = false
        mSearchMenuItem?.isVisible = false
        mAudioSearchMenuItem?.isVisible = false
    }

    /**
     * Share: a screenshot of the page shown goes to the share preview.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.shareActionItem) {
            return super.onOptionsItemSelected(item)
        }
        val page = view!!
        // The whole fragment root view is drawn at its current size, so a 1080×1920 view makes a
        // bitmap of 1080·1920·4 ≈ 8.3 MB.
        val image = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
        page.draw(Canvas(image))
        val screenshots = File("$pdfPath${File.separator}screenshots")
        // The folder must exist before the file stream is opened; mkdirs returns false when it
        // already exists, which is harmless here.
        screenshots.mkdirs()
        // The file is named after the current page, so sharing page 12 twice overwrites "12.jpg".
        val file = saveScreenShotToShare(image, screenshots, pdfView.pdfItemPosition)
        startActivity(Intent(activity, AlvaVexSharePreviewActivity::class.java)
            .putExtras(AlvaVexSharePreviewActivity.createBundle(file.path, null)))
        return true
    }

    override fun onResume() {
        super.onResume()
        // Pull-to-refresh is switched off every time the fragment resumes.
        showPullToRefresh(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored under ContentFragment's keys; pagePos is the starting page, whereas onStop stores
        // the current page.
        outState.putBoolean(IS_SCRUBBER_OPENED, pdfView.isScrubberOpen())
        outState.putString(ContentFragment.ISSUE_KEY, pdfPath)
        outState.putString(ContentFragment.ISSUE_NAME, pdfName)
        outState.putInt(ContentFragment.VERTICAL_KEY, pagePos)
        super.onSaveInstanceState(outState)
    }

    /**
     * Hosts that are not an AlvaVexActivity are left untouched.
     */
    override fun showPullToRefresh(enablePullToRefresh: Boolean) {
        if (activity is AlvaVexActivity) {
            val act = activity as AlvaVexActivity
            act.enablePullTORefresh(enablePullToRefresh)
        }
    }

    override fun onStop() {
        super.onStop()
        // Mode 0 is Context.MODE_PRIVATE; the view check also ensures onCreateView has run, so
        // pdfView has been assigned.
        val settings = activity!!.getSharedPreferences(ContentFragment.PREFERENCE_FILE, 0)
        if (settings != null && view != null) {
            val editor = settings.edit()
            editor.putString(ContentFragment.ISSUE_KEY, pdfPath)
            editor.putString(ContentFragment.ISSUE_NAME, pdfName)
            editor.putInt(ContentFragment.VERTICAL_KEY, pdfView.pdfItemPosition)
            editor.apply()
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 70 to "<path>/<fileName>.jpg"; a null image leaves an
     * empty file, an IOException is ignored, and the File is returned whether or not the write
     * succeeded.
     */
    fun saveScreenShotToShare(image: Bitmap?, path: File, fileName: Int): File {
        val file = File(path.toString(), "$fileName.jpg")
        try {
            val stream = FileOutputStream(file)
            image?.compress(Bitmap.CompressFormat.JPEG, 70, stream)
            stream.flush()
            stream.close()
        } catch (ignored: IOException) {
        }
        return file
    }
}
