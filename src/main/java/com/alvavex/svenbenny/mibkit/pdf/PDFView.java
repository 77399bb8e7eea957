/*
 * Builds the reader view of a PDF issue and keeps what it opened so destroyPDFView can release it.
 * createView opens the document "data" with PdfRenderer and hands renderer and descriptor to
 * PDFViewAdapter for the pager. When a thumbnails folder exists, it binds a horizontal scrubber
 * whose highlight follows the pager. The getters read the views, so they give defaults before
 * createView.
 */
package com.alvavex.svenbenny.mibkit.pdf;

import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvavex.designd.reader.activity.ContentReaderActivity;
import com.alvavex.svenbenny.applib.AlvaVexActivity;
import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.adapters.PDFViewAdapter;
import com.alvavex.svenbenny.mibkit.adapters.PdfScrubberViewPagerAdapter;
import com.alvavex.svenbenny.mibkit.interfaces.FavoriteCallbacks;
import com.alvavex.svenbenny.mibkit.utils.LogUtils;
import com.alvavex.svenbenny.mibkit.views.PdfViewPager;

import java.io.File;
import java.io.IOException;

/**
 * The reader of a PDF issue: its pages in a pager over the page thumbnails (the scrubber). The
 * issue's folder holds the document as "data", the rendered pages and "thumbnails".
 */
public class PDFView {
    private static final String LOG_TAG = "PDFView";

    /**
     * Read only when the view is built; isScrubberOpen asks the view itself instead.
     */
    private boolean mScrubberOpen;
    private PdfViewPager mPager;
    private RecyclerView mScrubber;
    private PDFViewAdapter mAdapter;
    private PdfRenderer mPdfRenderer;
    private ParcelFileDescriptor mFileDescriptor;

    public PDFView(boolean isScrubberOpen) {
        mScrubberOpen = isScrubberOpen;
    }

    /**
     * The reader in the main screen, which keeps the pages' bookmarks.
     */
    public View createPDFView(Fragment fragment, AlvaVexActivity activity, String pdfPath, String pdfName, int pagePosition) {
        // The activity is passed twice, as the context and as the FavoriteCallbacks the adapter
        // gets.
        return createView(activity, activity, pdfPath, pdfName, pagePosition);
    }

    public View createPDFView(Fragment fragment, ContentReaderActivity activity, String pdfPath, String pdfName, int pagePosition) {
        // No callbacks here, so pages of this reader get no bookmarks.
        return createView(activity, null, pdfPath, pdfName, pagePosition);
    }

    private View createView(Context context, FavoriteCallbacks favoriteCallbacks, String pdfPath, String pdfName, int pagePosition) {
        // Inflated without a parent; the caller attaches the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.pdf_content_view, null);
        mPager = view.findViewById(R.id.pdfViewPager);
        mScrubber = view.findViewById(R.id.pdf_scrubber);
        File document = new File(pdfPath, "data");
        try {
            mFileDescriptor = ParcelFileDescriptor.open(document, ParcelFileDescriptor.MODE_READ_ONLY);
            mPdfRenderer = new PdfRenderer(mFileDescriptor);
        } catch (IOException e) {
            // The IOException is logged and not rethrown, so a view is still returned.
            LogUtils.e(LOG_TAG, "Unable to open " + document, e);
        }
        mAdapter = new PDFViewAdapter(context, pdfPath, mScrubber, pdfName, favoriteCallbacks, mPdfRenderer, null, mFileDescriptor);
        mPager.setAdapter(mAdapter);
        // Set after the adapter so the position refers to its pages.
        mPager.setCurrentItem(pagePosition);
        mScrubber.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Without a thumbnails folder the scrubber gets no adapter and stays empty.
        if (new File(pdfPath, "thumbnails").isDirectory()) {
            PdfScrubberViewPagerAdapter scrubberAdapter = new PdfScrubberViewPagerAdapter(context, pdfPath, mPager, pdfName);
            scrubberAdapter.setCurrentItemPosition(pagePosition);
            mScrubber.setAdapter(scrubberAdapter);
            // Keeps the scrubber in step with swipes: the selected thumbnail is marked and
            // scrolled into view.
            mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    scrubberAdapter.setCurrentItemPosition(position);
                    mScrubber.scrollToPosition(position);
                }
            });
        }
        mScrubber.setVisibility(mScrubberOpen ? View.VISIBLE : View.GONE);
        return view;
    }

    public void destroyPDFView() {
        if (mAdapter != null) {
            // The adapter goes first, then the renderer before the descriptor it reads from.
            mAdapter.destroy();
        }
        try {
            if (mPdfRenderer != null) {
                mPdfRenderer.close();
            }
            if (mFileDescriptor != null) {
                mFileDescriptor.close();
            }
        } catch (IOException | IllegalStateException e) {
            // Close errors are logged only, so destroyPDFView does not throw them.
            LogUtils.w(LOG_TAG, "Unable to close the document", e);
        }
    }

    public boolean isScrubberOpen() {
        // False before createView and whenever the scrubber has been hidden.
        return mScrubber != null && mScrubber.getVisibility() == View.VISIBLE;
    }

    public int getPdfItemPosition() {
        // 0 before createView.
        return mPager == null ? 0 : mPager.getCurrentItem();
    }
}
