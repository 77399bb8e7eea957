/*
 * Renders one page of a PDF file to a bitmap off the UI thread and shows it in an ImageView
 * through Glide, reusing earlier renders from two process-wide memory caches. loadBitmap checks
 * the cache first, keyed by a string id for shared assets or by file path plus page number
 * otherwise. On a miss it calls cancelPotentialWork, then starts a BitmapWorkerTask and puts an
 * AsyncDrawable in the view that points back to that task. The task renders with PdfRenderer and
 * stores the result in the same cache. In onPostExecute it draws the page only if it was not
 * cancelled and the view still points to it.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alvavex.svenbenny.mibkit.model.PdfBlock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class PdfAsyncImageLoader {
    /**
     * Target bitmap size in pixels; the page is rendered into a bitmap of exactly this width and
     * height.
     */
    private int mImageWidth;
    private int mImageHeight;
    private PdfBlock pdfBlock;
    /**
     * Render result that BitmapWorkerTask.doInBackground assigns, rather than a local, so this
     * value is what it caches and returns.
     */
    private Bitmap bitmap;
    private Context context;
    private final static String LOG_TAG = PdfAsyncImageLoader.class.getSimpleName();

    public PdfAsyncImageLoader(int imageWidth, int imageHeight, Context context, PdfBlock pdfBlock) {
        this.context = context;
        this.mImageWidth = imageWidth;
        this.mImageHeight = imageHeight;
        this.pdfBlock = pdfBlock;
    }

    /**
     * Starts an asynchronous pdf loading task.
     * A simple memory cache for previously loaded page bitmaps is implemented.
     *
     */
    public void loadBitmap(File data, ImageView imageView, ImageView mLoaderImage, String sharedAssetVerticalId, boolean isSharedAsset) {

        Bitmap bitmap;
        // Look up a previously rendered page in the matching memory cache
        if (isSharedAsset) {
            bitmap = PdfStringLruCacheSingleton.getInstance().getBitmapFromStringMemCache(sharedAssetVerticalId);
        } else {
            bitmap = PdfFileLruCacheSingleton.getInstance().getBitmapFromFileMemCache(pageCacheKey(data));
        }
        // Cache hit: hide the loading indicator and hand the bitmap straight to Glide on this
        // thread, with no task started.
        if (bitmap != null) {
            mLoaderImage.setVisibility(View.GONE);
            Glide.with(context)
                .load(bitmap)
                .apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(false))
                .thumbnail(0.25f)
                .into(imageView);
        } else if (cancelPotentialWork(data, imageView)) {
            // Reached only when cancelPotentialWork returned true, so no task is already loading
            // this file into the view; the task is attached to the view through the AsyncDrawable
            // before execute so that later calls and the task itself can find it.
            final BitmapWorkerTask task = new BitmapWorkerTask(data, imageView, mLoaderImage, sharedAssetVerticalId, isSharedAsset);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(task);
            imageView.setImageDrawable(asyncDrawable);
            // Called with no arguments, because the task reads its file from mData rather than
            // from params.
            task.execute();
        }
    }


    /**
     * Cache key for one page of a PDF file, so different pages of the same file are cached apart.
     */
    private File pageCacheKey(File data) {
        // Example: data /sdcard/a.pdf with page number 3 gives the key /sdcard/a.pdf#3, so pages
        // of one file get separate entries; doInBackground stores with this same function, so
        // lookups and stores agree.
        return new File(data.getPath() + "#" + pdfBlock.getPageNumber());
    }

    /**
     * Bitmap drawable which holds a reference to the async image loader task.
     */
    public static final class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak so the drawable held by the view does not keep the task alive; get() may return
         * null once the task is collected.
         */
        public final WeakReference<BitmapWorkerTask> taskReference;

        public AsyncDrawable(BitmapWorkerTask bitmapWorkerTask) {
            taskReference =
                    new WeakReference<>(bitmapWorkerTask);
        }
    }

    /**
     * Cancels any pending work attached to the provided ImageView.
     *
     */
    public static boolean cancelPotentialWork(File data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        // A task for the same File means no new task is needed; a task for a different file, or
        // with no file, is cancelled with interruption so the view can be reused. Only the File is
        // compared, not the page number.
        if (bitmapWorkerTask != null) {
            final File bitmapData = bitmapWorkerTask.mData;
            if (bitmapData == null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was cancelled
        return true;
    }


    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active work task (if any) associated with this imageView.
     * null if there is no such task.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        // A null view, or one whose drawable is not an AsyncDrawable, such as an already loaded
        // bitmap, has no task.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.taskReference.get();
            }
        }
        return null;
    }

    /**
     * Non-static inner class, so it reads the outer loader's pdfBlock, size, context and bitmap
     * field.
     */
    public class BitmapWorkerTask extends AsyncTask<File, Void, Bitmap> {
        public File mData;
        public ImageView mLoaderImage = null;
        private boolean mIsSharedAsset = false;
        private String mSharedAssetVerticalId = null;
        /**
         * Weak so a pending task does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(File data, ImageView imageView, ImageView loaderImage, String sharedAssetVerticalId, boolean isSharedAsset) {
            mData = data;
            imageViewReference = new WeakReference<>(imageView);
            mLoaderImage = loaderImage;
            mIsSharedAsset = isSharedAsset;
            mSharedAssetVerticalId = sharedAssetVerticalId;
        }


        /**
         * @return The imageView associated with this task as long as the imageView's task still
         * points to this task as well. Returns null otherwise.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

            // Covers reused views: if the view has since been given another task, this task's
            // result must not be drawn into it.
            if (this == bitmapWorkerTask) {
                return imageView;
            }

            return null;
        }
        @Override
        public Bitmap doInBackground(File... params) {
            ParcelFileDescriptor fd = null;
            try {
                // PdfRenderer exists only from API 21; below that nothing is rendered and the
                // bitmap field keeps its current value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fd =
                            ParcelFileDescriptor.open(mData, ParcelFileDescriptor.MODE_READ_ONLY);
                    PdfRenderer renderer = null;
                    renderer = new PdfRenderer(fd);
                    PdfRenderer.Page page = null;
                    // Page numbers 0 and 1 both open the first page; any other value n is treated
                    // as 1-based and opens index n-1, so page number 5 opens index 4.
                    if (pdfBlock.getPageNumber() == 0) {
                        page = renderer.openPage(0);
                    } else {
                        page = renderer.openPage(pdfBlock.getPageNumber() - 1);
                    }
                    // ARGB_8888 uses 4 bytes per pixel, so 1000x1400 needs 5,600,000 bytes, which
                    // the caches count as 5468 KB.
                    bitmap =
                            Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    page.close();
                    renderer.close();
                }

            } catch (FileNotFoundException e) {
                // Each listed failure, including running out of memory for the bitmap or a page
                // index out of range, is only logged, and the method then carries on with whatever
                // the bitmap field holds.
                LogUtils.e(LOG_TAG, e.getMessage());
            } catch (IOException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            } catch (OutOfMemoryError e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            } catch (IllegalStateException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            } catch (IllegalArgumentException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            }

            // Caching happens on the worker thread, keyed the same way loadBitmap looks it up; the
            // cache singletons keep an existing entry rather than overwrite it.
            if (bitmap != null) {
                if (mIsSharedAsset) {
                    PdfStringLruCacheSingleton.getInstance().addBitmapToStringMemoryCache(mSharedAssetVerticalId, bitmap);
                } else {
                    PdfFileLruCacheSingleton.getInstance().addBitmapToFileMemoryCache(pageCacheKey(mData), bitmap);
                }
            }
            return bitmap;
        }

        /**
         * Function is executed on the UI thread
         * once doInBackground(Params) finishes!
         *
         */
        @Override
        public void onPostExecute(Bitmap bitmap) {

            super.onPostExecute(bitmap);

            // A cancelled task's result is dropped so it is never drawn.
            if (isCancelled()) {
                bitmap = null;
            }

            // Null if the view was collected or now belongs to another task.
            ImageView imageView = getAttachedImageView();
            if (bitmap != null && imageView != null) {
                mLoaderImage.setVisibility(View.GONE);
                Glide.with(context)
                    .load(bitmap)
                    .apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(false))
                    .thumbnail(0.25f)
                    .into(imageView);
            }
        }
    }
}
