/*
 * Lists every page of a PDF file as an ImageView, rendering a page with PdfRenderer each time
 * getView asks for it. The constructor opens the renderer first and then sizes a SimpleBitmapPool
 * from the first page, so bitmapContainer exists only when the file opened, and getCount reports 0
 * otherwise. close releases the pooled bitmaps before it closes the renderer.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvavex.svenbenny.mibkit.pdf.BitmapContainer;
import com.alvavex.svenbenny.mibkit.pdf.PdfRendererParams;
import com.alvavex.svenbenny.mibkit.pdf.SimpleBitmapPool;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public class PdfListAdapter extends BaseAdapter {
    public Context mContext;
    public PdfRenderer renderer;
    public File mFile;
    public BitmapContainer bitmapContainer;
    public int offScreenSize;
    public float renderQuality;
    public static final float DEFAULT_QUALITY = 2.0f;
    public static final int DEFAULT_OFFSCREENSIZE = 1;
    public static final int FIRST_PAGE = 0;
    /**
     * Only the value 1 turns on the density-based padding in getView.
     */
    public int callingFrom;
    @SuppressLint("NewApi")
    public PdfListAdapter(Context context, File file, int number) {
        mContext = context;
        mFile = file;
        callingFrom = number;
        offScreenSize = DEFAULT_OFFSCREENSIZE;
        renderQuality = DEFAULT_QUALITY;
        try {
            // If opening fails renderer stays null, and the adapter shows no pages.
            renderer = new PdfRenderer(getSeekableFileDescriptor(file.getPath()));
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (renderer != null) {
            // Needs the open renderer, which is why it runs only after opening succeeds.
            PdfRendererParams params = extractPdfParamsFromFirstPage(renderer, renderQuality);
            bitmapContainer = new SimpleBitmapPool(params);
        }
    }
    private PdfRendererParams extractPdfParamsFromFirstPage(PdfRenderer pdfRenderer, float renderQuality) {

        PdfRenderer.Page currentPage = getPDFPage(pdfRenderer, FIRST_PAGE);
        PdfRendererParams pdfParams = new PdfRendererParams();
        pdfParams.setRenderQuality(renderQuality);
        pdfParams.setOffScreenSize(offScreenSize);
        // Page points are scaled by renderQuality: a 595 by 842 point first page at 2.0 gives 1190
        // by 1684 pixels, and the bitmap pool is built from these sizes.
        pdfParams.setWidth((int) ((float) currentPage.getWidth() * renderQuality));
        pdfParams.setHeight((int) ((float) currentPage.getHeight() * renderQuality));
        // Closed at once because PdfRenderer allows only one open page, and getView opens pages
        // later.
        currentPage.close();

        return pdfParams;
    }
    public void close() {
        releaseAllBitmaps();

        if (renderer != null) {
            renderer.close();
        }
    }
    public PdfRenderer.Page getPDFPage(PdfRenderer pdfRenderer, int position){

        return pdfRenderer.openPage(position);
    }
    /**
     * Handles three cases: an existing file opens read-only; a path without a leading slash opens
     * the file at that relative path under the cache directory; anything else goes through the
     * content resolver as a file URI opened in read-write mode.
     */
    public ParcelFileDescriptor getSeekableFileDescriptor(String sPath) throws IOException {
        ParcelFileDescriptor mFileDescriptor;
        File file = new File(sPath);
        if (file.exists()) {
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } else if (isAnAsset(sPath)) {
            File tempFile = new File(mContext.getCacheDir(), sPath);
            mFileDescriptor = ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY);
        } else {
            URI uri = URI.create(String.format("file://%s", sPath));
            mFileDescriptor = mContext.getContentResolver().openFileDescriptor(Uri.parse(uri.toString()), "rw");
        }
        return mFileDescriptor;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View item, ViewGroup parent){
        // A new ImageView is built on every call, and the passed item view is not reused.
        final ImageView imageView = new ImageView(mContext);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metrics);
        // Padding applies only when callingFrom is 1 and the density falls in one of three bands:
        // 120 to 160 dpi, above 160 to 240, or above 240 to 320. Outside these bands, or for other
        // callers, there is no padding. The single & evaluates every comparison, which has no side
        // effects here.
        if(callingFrom==1 & 120 <= metrics.densityDpi & 160 >= metrics.densityDpi){
            imageView.setPadding(65, 30, 65, 30);
        }else if(callingFrom==1 & 160 < metrics.densityDpi & 240 >= metrics.densityDpi){
            imageView.setPadding(20, 0, 20, 0);
        }else if(callingFrom==1 & 240 < metrics.densityDpi & 320 >= metrics.densityDpi){
            imageView.setPadding(10,0,10,0);
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        if (renderer != null){
            if (getCount() >= position){
                PdfRenderer.Page currentPage = getPDFPage(renderer, position);
                // The page is drawn into the pooled bitmap for this position and closed before the
                // bitmap is shown, keeping to one open page.
                Bitmap bitmap = bitmapContainer.get(position);
                currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                currentPage.close();
                imageView.setImageBitmap(bitmap);
            }
        }
        return imageView;
    }
    public void releaseAllBitmaps() {
        if (bitmapContainer != null){
            bitmapContainer.clear();
        }
    }
    private boolean isAnAsset(String sPath) {
        // Any relative path counts as an asset and is looked up under the cache directory.
        return sPath.startsWith("/") == false;
    }

    @Override
    @SuppressLint("NewApi")
    public int getCount() {
        if (renderer != null) {
            return renderer.getPageCount();
        }
        return 0;
    }
    @Override
    public Object getItem(int position) {
        // Returns no item object; pages are identified by position through getItemId.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

}
