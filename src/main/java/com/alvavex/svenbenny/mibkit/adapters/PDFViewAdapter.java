/*
 * Pages through a document whose page images are PNG files named by page index in one directory,
 * showing one zoomable image per page, with files from a thumbnails subdirectory as placeholders.
 * When a PdfRenderer is passed and fewer page images exist than it has pages, the constructor
 * starts DownloadPdfPages, which renders the missing pages to those files in the background. Each
 * saved page that matches pageId triggers notifyDataSetChanged, and getItemPosition makes every
 * page view be rebuilt so it picks up the new file. Each page also toggles a bookmark through
 * FavoriteCallbacks, and a long press shows or hides the scrubber list and posts a LongPressEvent.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.interfaces.FavoriteCallbacks;
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences;
import com.alvavex.svenbenny.mibkit.views.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class PDFViewAdapter extends PagerAdapter {
    private File[] pdfImages;
    public String filePath, fileName;
    /**
     * Position of the page most recently built by instantiateItem, kept as a string;
     * onProgressUpdate compares rendered page indices against it.
     */
    public String pageId= "0";
    /**
     * Page total reported by getCount, fixed once in the constructor.
     */
    private int pageCounts;
    private LayoutInflater layoutInflater;
    private View mCurrentView;
    private FavoriteCallbacks mFavoriteCallbacks;
    private Context context;
    private RecyclerView scrubberView;
    private PdfRenderer mPdfRenderer;
    private PdfRenderer.Page mCurrentPage;
    private ParcelFileDescriptor mFileDescriptor;
    private LoginPreferences loginPreferences;
    public static String TAG= "PDFViewAdapter";
    private DisplayImageOptions opts;
    private DownloadPdfPages downloadPdfPages;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PDFViewAdapter(Context context, String filePath, RecyclerView mScrubberRecyclerView,
                          String fileID, FavoriteCallbacks mFavoriteCallbacks, PdfRenderer mPdfRenderer,
                          PdfRenderer.Page mCurrentPage, ParcelFileDescriptor mFileDescriptor) {
        this.context= context;
        this.filePath= filePath;
        this.scrubberView= mScrubberRecyclerView;
        this.fileName= fileID;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        File file= new File(filePath);
        // Holds every entry of the directory, page images and other entries alike; the code below
        // takes length-2 as the number of page images already on disk.
        pdfImages= file.listFiles();
        this.mFavoriteCallbacks= mFavoriteCallbacks;
        this.mPdfRenderer= mPdfRenderer;
        this.mCurrentPage= mCurrentPage;
        this.mFileDescriptor= mFileDescriptor;
        // Both ImageLoader caches are emptied on each construction, so bitmaps cached for earlier
        // files are dropped before this document's pages load.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
         // NONE_SAFE leaves page images at full size and scales down only when an image exceeds
         // the largest acceptable texture size.
         opts = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.NONE_SAFE).build();
        if(mPdfRenderer!= null){
            // Rendering starts only when fewer page images exist than the renderer has pages: 7
            // directory entries give 5 images against a 10-page document, so the task runs.
            if(pdfImages.length-2!=mPdfRenderer.getPageCount() && (pdfImages.length-2 < mPdfRenderer.getPageCount())){
            downloadPdfPages = new DownloadPdfPages();
            downloadPdfPages.execute();
            }
            // The count comes from the renderer even while pages are still missing; those pages
            // show their thumbnail until they are rendered.
            pageCounts= mPdfRenderer.getPageCount();
        }else{
            // Without a renderer, only the pages already on disk are counted.
            pageCounts =pdfImages.length-2;
        }
        loginPreferences= new LoginPreferences(context);
    }

    /**
     * Call when the adapter is discarded. The loop checks isCancelled before each page, so the
     * page in progress is still written.
     */
    public void destroy() {
        if (downloadPdfPages != null) {
            downloadPdfPages.cancel(true);
        }
    }

    /**
     * Renders pages on a background thread and reports each saved index to the UI thread. It
     * shares mPdfRenderer, mCurrentPage and mFileDescriptor with the adapter, and it closes the
     * renderer and the descriptor only when it finishes without being cancelled.
     */
    public class DownloadPdfPages extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Renders the pages that have no image file yet and saves each one as a PNG in the background
         * @return false if a page could not be saved, true otherwise
         */
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public Boolean doInBackground(Void... voids) {
            // Starts one below the image count, so the last existing image is rendered again: with
            // 5 images (indices 0 to 4) the loop covers pages 4 to 9 of a 10-page document.
            // Math.max keeps the start at 0 for directories with fewer than 3 entries.
            for(int i = Math.max(0, pdfImages.length-3); i< mPdfRenderer.getPageCount(); i++ ){
                if(isCancelled()){
                    break;
                }
                // PdfRenderer allows only one open page at a time, so every exit path of the loop
                // body closes this page.
                mCurrentPage =  mPdfRenderer.openPage(i);
                Bitmap bitmap;
                try{
                    // PDF page sizes are in points (1/72 inch), so scaling by densityDpi/72 gives
                    // device pixels: a 612-point-wide page at 320 dpi becomes 612*320/72 = 2720
                    // pixels wide.
                    bitmap = Bitmap.createBitmap((mCurrentPage.getWidth()
                            * context.getResources().getDisplayMetrics().densityDpi) / 72,
                            (mCurrentPage.getHeight() * context.getResources().getDisplayMetrics().densityDpi) / 72,
                            Bitmap.Config.ARGB_8888);
                }catch(OutOfMemoryError e){
                    System.gc();
                    // After asking for garbage collection, the retry uses one pixel per point,
                    // which gives a much smaller bitmap.
                    bitmap = Bitmap.createBitmap((mCurrentPage.getWidth()), (mCurrentPage.getHeight()), Bitmap.Config.ARGB_8888);
                }
                mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // The file name is the bare page index, the same name that instantiateItem looks
                // for.
                File bitmapFile= new File(filePath+ "/" + i);
                FileOutputStream out;
                try {
                    out = new FileOutputStream(bitmapFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (FileNotFoundException e) {
                    // Returning here closes the current page first and makes onPostExecute keep
                    // the data file.
                    mCurrentPage.close();
                    return false;
                } catch (IOException e) {
                    mCurrentPage.close();
                    return false;
                }
                publishProgress(i);
                mCurrentPage.close();
            }

            return true;
        }

        /**
         * Closes the renderer and its descriptor once the pages have been rendered
         * @param aBoolean if true the source data file is deleted
         */
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void  onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            try {
                mPdfRenderer.close();
                mFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(aBoolean) {
                FileUtils.deleteQuietly(new File(filePath+ "/data"));
            }
        }

        /**
         * When the page being shown has been rendered the adapter is notified and displays the new image
         * @param values index of the rendered page
         */
        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only the page matching the last built position causes a refresh; other rendered
            // pages pick up their files when they are next rebuilt.
            if(values[0].equals(Integer.valueOf(pageId))) {
                notifyDataSetChanged();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
        // Each page view is inflated fresh, because POSITION_NONE from getItemPosition makes views
        // be rebuilt rather than updated in place.
        View itemView = layoutInflater.inflate(R.layout.pdf_item, container, false);
        TouchImageView pdfImage = (TouchImageView) itemView.findViewById(R.id.pdf_img);
        pdfImage.setTag(position);

        ImageView bookmarkIcon= (ImageView)itemView.findViewById(R.id.pdf_bookmark_icon);
        bookmarkIcon.setTag(position);
        LinearLayout progressDownloadView = (LinearLayout)itemView.findViewById(R.id.progress_download_view);
        TextView progress_txt= (TextView)itemView.findViewById(R.id.pdf_item_progress_txt);
        // Overwritten on every instantiation, so pageId tracks the latest built page, which with
        // ViewPager's neighbour preloading need not be the one on screen.
        pageId= String.valueOf(position);
        final int currentPage= (int) bookmarkIcon.getTag();
        // The bookmark icon's opacity stores the favorite state, 1 for a favorite and 0 otherwise;
        // the click listener reads it back to decide between adding and removing.
        if(mFavoriteCallbacks!=null && mFavoriteCallbacks.isVerticalFavorite(filePath, String.valueOf(currentPage))){
            bookmarkIcon.setAlpha((float) 1);
        }else{
            bookmarkIcon.setAlpha((float) 0);
        }

        int tag= (int) pdfImage.getTag();
        File imageFile= new File(filePath+ "/" + tag);
        // A rendered image exists, so it is loaded with the progress view up until loading ends,
        // and the thumbnail is shown instead if loading fails.
        if(imageFile.exists()){
            progress_txt.setText("Loading ...");
            ImageLoader.getInstance().displayImage("file://" +filePath+ "/" + tag, pdfImage, opts, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressDownloadView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ImageLoader.getInstance().displayImage("file://" +filePath+ "/thumbnails/" + position, pdfImage);
                    progressDownloadView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressDownloadView.setVisibility(View.GONE);
                }
            });
        }else {
            // The page is not rendered yet, so the thumbnail stands in and the progress view stays
            // visible until a later refresh rebuilds this page with its image.
            progress_txt.setText("Downloading ...");
            progressDownloadView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file://" +filePath+ "/thumbnails/" + position, pdfImage);
        }

        bookmarkIcon.setOnClickListener(view -> {
            if (mFavoriteCallbacks == null) {
                return;
            }
            if (bookmarkIcon.getAlpha() ==0) {
                // The label uses the zero-based position: a fileName of "report" at position 3
                // gives "report, page 3".
                String tags = fileName + ", page " + position;
                mFavoriteCallbacks.onFavoriteAdded(filePath, String.valueOf(position), tags, position, 2, "pdf",
                        true, false, loginPreferences.getOauthUserRole());
                bookmarkIcon.setAlpha(1f);
            } else {
                mFavoriteCallbacks.onFavoriteRemoved(filePath, String.valueOf(position));
                bookmarkIcon.setAlpha(0f);
            }
        });
        // The long press toggles the scrubber list with a slide animation and posts a
        // LongPressEvent; returning false reports the long click as not consumed.
        pdfImage.setOnLongClickListener(view -> {
            if (scrubberView.getVisibility()== View.VISIBLE){
                Animation slide = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                scrubberView.startAnimation(slide);
                scrubberView.setVisibility(View.GONE);
            }else{
                scrubberView.setVisibility(View.VISIBLE);
                Animation slide = AnimationUtils.loadAnimation(context, R.anim.slide_up);
                scrubberView.startAnimation(slide);
            }
            LongPressEvent longPressEvent= new LongPressEvent();
            longPressEvent.isPdfImageLongPress=true;
            EventBus.getDefault().post(longPressEvent);
            return false;
        });
        container.addView(itemView, 0);
        return itemView;
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int getCount() {
        return pageCounts;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mCurrentView = (View) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root view of pdf_item to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate all attached
        // pages, which is how a newly rendered image replaces its thumbnail.
        return POSITION_NONE;
    }
}
