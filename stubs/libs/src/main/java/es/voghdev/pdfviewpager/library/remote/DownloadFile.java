// Stand-in for the PdfViewPager library (not served here): a file download with its listener.
package es.voghdev.pdfviewpager.library.remote;

/**
 * A download of a remote file.
 */
public interface DownloadFile {

    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
