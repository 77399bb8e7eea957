/*
 * Fetches a URL into a file on a background thread, then shows that file as a PDF on the main
 * thread. The file name comes from the URL through FileUtil and goes under destinationPath. A
 * failed download is logged, and nothing is shown. After a successful one, the given pager gets
 * the file if there is one; otherwise a new pager replaces the container's children.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.util.FileUtil;

/**
 * Downloads a document into a folder and shows it: in the given PDF pager, or in a new one put
 * into the given container.
 */
public class AlvaVexDownloadFileUtils {
    private static final String LOG_TAG = "AlvaVexDownloadFileUtils";
    private static AlvaVexDownloadFileUtils sInstance;

    /**
     * synchronized makes two threads that call this at the same moment get the same single
     * instance.
     */
    public static synchronized AlvaVexDownloadFileUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AlvaVexDownloadFileUtils();
        }
        return sInstance;
    }

    public void downloadFile(Context context, String url, String destinationPath, PDFViewPager pdfViewPager, ViewGroup container) {
        // The handler is bound to the main looper so that the posted UI work runs on the thread
        // that may touch views.
        Handler main = new Handler(Looper.getMainLooper());
        File file = new File(destinationPath, FileUtil.extractFileNameFromURL(url));
        new Thread(() -> {
            // Try-with-resources closes both streams before the post below, so the pager opens a
            // fully written file.
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                LogUtils.e(LOG_TAG, "Unable to download " + url, e);
                // Returning here skips the post, so the views keep what they showed before.
                return;
            }
            main.post(() -> {
                // The pager wins when both are given; when both are null, the file is only saved.
                if (pdfViewPager != null) {
                    pdfViewPager.setAdapter(new PDFPagerAdapter(context, file.getAbsolutePath()));
                } else if (container != null) {
                    container.removeAllViewsInLayout();
                    container.addView(new PDFViewPager(context, file.getAbsolutePath()),
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                }
            });
        }).start();
    }
}
