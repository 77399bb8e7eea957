/*
 * Renders pages of a PDF file into PNG images with Android's PdfRenderer. The constructor opens
 * the file read-only. unZipPDF writes up to four full-size page images plus a thumbnail for every
 * page into a destination folder, then closes the renderer and the file descriptor.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class PDFContentUnziper {

    private PdfRenderer mPdfRenderer;
    public ParcelFileDescriptor mFileDescriptor;

    public PdfRenderer.Page mCurrentPage = null;
    private Context context;

    /**
     * If opening fails, the error is only printed and mPdfRenderer stays null.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PDFContentUnziper(String filePath, Context context){

        try {
            openRenderer(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.context = context;
    }



    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void openRenderer(String filePath) throws IOException {
        mFileDescriptor =
                ParcelFileDescriptor.open(new File(filePath),
                        ParcelFileDescriptor.MODE_READ_ONLY);
        // This is the PdfRenderer we use to render the PDF.
        if (mFileDescriptor != null) {
            mPdfRenderer = new PdfRenderer(mFileDescriptor);
        }
    }

    /**
     * Releases the renderer and then the file descriptor it reads from; unZipPDF already closes
     * both at its end.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void destroy(){

        try {
            mPdfRenderer.close();
            mFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void unZipPDF(String destinationFolderPath){

        Bitmap bitmap ;

        // Only the first four pages get full-size images, or all of them when there are fewer.
        int countPdfContent = 4;
        if(mPdfRenderer.getPageCount() < 4)
            countPdfContent = mPdfRenderer.getPageCount();

        for (int i = 0; i < countPdfContent; i++) {

            mCurrentPage = mPdfRenderer.openPage(i);

            try{


                    // Page size is in points, 72 per inch, so it is scaled to the screen density:
                    // a 612-point-wide page at 480 dpi becomes 4080 pixels wide.
                    bitmap = Bitmap.createBitmap(
                            (context.getResources().getDisplayMetrics().densityDpi * mCurrentPage.getWidth()) / 72,
                            (context.getResources().getDisplayMetrics().densityDpi * mCurrentPage.getHeight()) / 72,
                            Bitmap.Config.ARGB_8888);

            }catch (OutOfMemoryError e){
                // fall back to the page's native size
                System.gc();

                // If the scaled bitmap does not fit in memory, one pixel per point is used
                // instead.
                bitmap = Bitmap.createBitmap(mCurrentPage.getWidth(), mCurrentPage.getHeight(), Bitmap.Config.ARGB_8888);
            }



            mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

            // Images are named by page index with no extension, so page 0 is written as the file 0
            // in the destination folder.
            File fileToBeCreated = new File(destinationFolderPath + "/" + i);
            try {
                FileOutputStream out = new FileOutputStream(fileToBeCreated);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (IOException e) {

            }


            // PdfRenderer allows only one page open at a time, so each page must be closed before
            // the next openPage.
            mCurrentPage.close();
        }

        // render page thumbnails
        File thumpnailsFiles = new File(destinationFolderPath, "thumbnails");
        if(!thumpnailsFiles.exists()) {
            try {
                FileUtils.forceMkdir(new File(destinationFolderPath, "thumbnails"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

         for(int i = 0; i < mPdfRenderer.getPageCount(); ++i){
            mCurrentPage = mPdfRenderer.openPage(i);
            // Thumbnails are 100 pixels smaller than the page's point size in each direction, for
            // example 512 by 692 for a 612 by 792 page.
            bitmap = Bitmap.createBitmap(mCurrentPage.getWidth()-100, mCurrentPage.getHeight()-100, Bitmap.Config.ARGB_8888);
            mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            File fileToBeCreated = new File(thumpnailsFiles.getPath() + "/" + i);
            try {
               FileOutputStream out = new FileOutputStream(fileToBeCreated);
               bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
               out.close();
            } catch (IOException e) {

            }
            mCurrentPage.close();
        }

        // After this the renderer is closed, so the same object cannot render again.
        try {
            mPdfRenderer.close();
            mFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
