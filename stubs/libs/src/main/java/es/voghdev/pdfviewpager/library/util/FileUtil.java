// Stand-in for the PdfViewPager library (not served here): file name helper.
package es.voghdev.pdfviewpager.library.util;

import android.net.Uri;

public final class FileUtil {
    private FileUtil() {
    }

    /** The last path segment of the address, e.g. "b.pdf" for "https://a/b.pdf?x=1". */
    public static String extractFileNameFromURL(String url) {
        return Uri.parse(url).getLastPathSegment();
    }
}
