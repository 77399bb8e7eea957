/*
 * Shows a PDF in a ViewPager-based viewer inside rootLayout, from one of three sources chosen by
 * the extras. A remote URL goes through RemotePDFViewPager with this activity as its download
 * listener, and onSuccess attaches a pager adapter when the file is ready. An http(s) URL with an
 * assets path is handed to AlvaVexDownloadFileUtils together with rootLayout. Anything else is
 * opened as a local file path. onDestroy closes whichever adapter was created.
 */
package com.alvavex.svenbenny.mibkit.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.utils.AlvaVexDownloadFileUtils;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.BasePDFPagerAdapter;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import helper.BundleHelper;

import java.io.File;

public class PDFViewActivity extends Activity implements DownloadFile.Listener {

    public static final String URL = "url";
    public static final String IS_REMOTE_URL = "is_remote_url";
    public static final String MIB_ASSETS_PATH = "mib_assets_path";
    private LinearLayout rootLayout;
    /**
     * Created only in onSuccess for the remote case; onDestroy closes it when set.
     */
    private PDFPagerAdapter adapter;

    private RemotePDFViewPager remotePDFViewPager;
    private PDFViewPager pdfViewPager;

    private DownloadFile.Listener listener;

    /**
     * Sets only the URL, so onCreate treats it as a local file path.
     */
    public static Bundle createBundle(String url) {
        return BundleHelper.withString(URL, url);
    }

    public static Bundle createBundle(String url, boolean isRemoteUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putBoolean(IS_REMOTE_URL, isRemoteUrl);
        return bundle;
    }

    public static Bundle createBundle(String url, String mibAssetsPath) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putString(MIB_ASSETS_PATH, mibAssetsPath);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme and title are set before setContentView so the inflated layout picks them up.
        setTheme(android.R.style.Theme_DeviceDefault);
        setTitle(null);
        setFinishOnTouchOutside(true);

        // Extras are read without a null check, so the launch intent must carry them.
        Bundle extras = getIntent().getExtras();
        String url = extras.getString(URL);
        String mibAssetsPath = extras.getString(MIB_ASSETS_PATH);
        boolean isRemoteUrl = extras.getBoolean(IS_REMOTE_URL, false);

        setContentView(R.layout.pdf_view_layout);

        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        // With no URL nothing is loaded and the layout stays as inflated.
        if (url != null) {
            if (isRemoteUrl) {
                listener = this;
                remotePDFViewPager = new RemotePDFViewPager(getApplicationContext(), url, listener);
            } else {
                // Download is chosen only when both an assets path is given and the URL is http or
                // https. Otherwise the string is taken as a file path.
                if (mibAssetsPath != null && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))) {
                    AlvaVexDownloadFileUtils.getInstance().downloadFile(getApplicationContext(), url, mibAssetsPath, null, rootLayout);
                } else {
                    File file = new File(url);
                    pdfViewPager = new PDFViewPager(getApplicationContext(), file.getAbsolutePath());
                    // Clears placeholder children so the pager alone fills the root.
                    rootLayout.removeAllViewsInLayout();
                    rootLayout.addView(pdfViewPager, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pdfViewPager != null) {
            // The pager's adapter is cast and closed to release the open PDF.
            BasePDFPagerAdapter adapter1 = (BasePDFPagerAdapter) pdfViewPager.getAdapter();
            adapter1.close();
        }
        if (adapter != null) {
            adapter.close();
        }
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // The adapter is built from the file name taken from the URL, not from destinationPath.
        adapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
        remotePDFViewPager.setAdapter(adapter);
        // Replaces whatever rootLayout showed during the download with the ready pager.
        rootLayout.removeAllViewsInLayout();
        rootLayout.addView(remotePDFViewPager, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }
}
