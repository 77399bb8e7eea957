/*
 * Builds the thumbnail views for a Gallery-style scrubber, one for each vertical in an issue.
 * getView maps the position to a vertical, reversed when reading backwards. It builds a thumbnail
 * path from the issue folder, the vertical's link and the current orientation, then decodes that
 * file or a fallback. Compact verticals get their side borders cropped, and a PNG overlay found
 * through the issue's overlay list can be drawn on top. The result goes to Glide; when nothing can
 * be decoded, a text view is shown instead, and every returned view gets one fixed size computed
 * in the constructor.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;
import com.alvavex.svenbenny.mibkit.utils.MIBUtils;

import java.io.File;

/**
 * The count equals the vertical list size, no item object is exposed, and each item id is simply
 * its position.
 */
public class ScrubberAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = "ScrubberAdapter";

    /**
     * Supplies everything getView reads on each call: the vertical list, storage path, device and
     * version, issue dimensions, compact flag and overlay list.
     */
    private MIBIssue mMibIssue;

    /**
     * Appended after the link name to form a thumbnail file name; the JPG pair serves base
     * thumbnails and the PNG pair serves overlays, each picked by orientation.
     */
    private static final String LANDSCAPE_SUFFIX = "_stlwt_00.jpg";
    private static final String PORTRAIT_SUFFIX = "_stwt_00.jpg";
    private static final String LANDSCAPE_SUFFIX_PNG = "_stlwt_00.png";
    private static final String PORTRAIT_SUFFIX_PNG = "_stwt_00.png";

    private int mHeight;
    private int mWidth;
    /**
     * One params instance is shared by all returned views, so every thumbnail takes the preview
     * width and height from resources whatever the bitmap's own size.
     */
    private Gallery.LayoutParams mLayoutParams;
    /**
     * When true, position 0 shows the last vertical, position 1 the second to last, and so on.
     */
    private boolean mReadMibBackwards;

    public ScrubberAdapter(Resources pResources, MIBIssue pMibIssue, boolean pReadMibBackwards) {
        // getDimension returns pixels as a float; the cast truncates any fraction.
        mHeight = (int) pResources.getDimension(R.dimen.default_scrubber_preview_height);
        mWidth = (int) pResources.getDimension(R.dimen.default_scrubber_preview_width);
        mLayoutParams = new Gallery.LayoutParams(mWidth, mHeight);
        mMibIssue = pMibIssue;
        mReadMibBackwards = pReadMibBackwards;
    }

    @Override
    public int getCount() {
        return mMibIssue.getVerticalList().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int mPosition, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a missing one is inflated.
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scrubber_thumbnail, null);
        }

        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.scrubber_thumbnail);
        TextView textview = (TextView) convertView.findViewById(R.id.scrubber_no_thumbnail_text);

        Context context = convertView.getContext();
        // Read on every call, so after a rotation new rows pick the other suffix.
        int orientation = context.getResources().getConfiguration().orientation;

        String mimagePath = mMibIssue.getMIBPath();
        String mImgName;

        if (mReadMibBackwards) {
            // Example: with 10 verticals, position 0 maps to index 9 and position 9 to index 0.
            mImgName = mMibIssue.getVerticalList().get(mMibIssue.getVerticalList().size()-1 - mPosition).getLink();
        } else {
            mImgName = mMibIssue.getVerticalList().get(mPosition).getLink();
        }

        StringBuilder imagePath = new StringBuilder(mimagePath);
        // The path takes the form MIB path/verticals/link/thumbnails/link plus suffix; the link
        // serves once as a folder and once as the file name stem.
        imagePath.append(File.separator).append("verticals").append(File.separator).append(mImgName);
        imagePath.append(File.separator).append("thumbnails").append(File.separator).append(mImgName);

        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            imagePath.append(PORTRAIT_SUFFIX);
        } else {
            imagePath.append(LANDSCAPE_SUFFIX);
        }

        String mImagePath = imagePath.toString();
        // The existence check below tests this adjusted path, not the one just built.
        mImagePath = MIBUtils.getCorrectImagePath(mImagePath, MIBUtils.getAtX(mMibIssue.getDevice(), mMibIssue.getVersion()));

        Bitmap thumbnailImg;
        File thumbnailImageFile = new File(mImagePath);
        // When the file is absent, thumbnailValidate supplies another path; if neither decodes,
        // decodeFile yields null and the no-thumbnail text is shown.
        if(thumbnailImageFile.exists()) {
            thumbnailImg = BitmapFactory.decodeFile(mImagePath);
        } else {
            // show fallback thumbnails
            String fallbackThumbnailImagePath = MIBUtils.thumbnailValidate(mImagePath, 4);
            thumbnailImg = BitmapFactory.decodeFile(fallbackThumbnailImagePath);
        }

        if(thumbnailImg != null) {
            textview.setVisibility(View.GONE);
            thumbnail.setVisibility(View.VISIBLE);

            int leftBorder = 0;

            // Cropping applies only when integer division of width by height gives 1, meaning the
            // image is at least square but less than twice as wide. Example: width 200 with a
            // 600x800 issue gives ratio 0.75, 200 minus 150 leaves 50, halved to 25 pixels dropped
            // on each side. The compound assignments narrow each float result back to int.
            if(mMibIssue.isVerticalsCompact()) {
                if(thumbnailImg.getWidth() / thumbnailImg.getHeight() == 1) {
                    float miragewidth = (float) mMibIssue.getIssueWidth() / (float) mMibIssue.getIssueHeight();

                    int BorderX = thumbnailImg.getWidth();
                    BorderX -= (BorderX) * miragewidth;
                    BorderX *= 0.5f;
                    leftBorder = BorderX;
                }
            }

            // Overlay lookup runs only for a non-empty overlay list; otherwise the outer branches
            // below either crop or load the bitmap unchanged.
            if(mMibIssue.getOverlay() != null) {
                if(mMibIssue.getOverlay().size() > 0) {
                    String mImgNameOverlay = null;
                    // Finds the issue overlay whose id equals the vertical's overlay reference;
                    // the first match supplies the link, and a vertical with no reference leaves
                    // the name null.
                    for (int x = 0; x < mMibIssue.getOverlay().size(); ++x) {
                        if (mReadMibBackwards) {
                            if (mMibIssue.getVerticalList().get(mMibIssue.getVerticalList().size() - 1 - mPosition).getOverlay() != null) {
                                if (mMibIssue.getVerticalList().get(mMibIssue.getVerticalList().size() - 1 - mPosition)
                                        .getOverlay().equals(mMibIssue.getOverlay().get(x).getId())) {

                                    mImgNameOverlay = mMibIssue.getOverlay().get(x).getLink();
                                    break;
                                }
                            }
                        } else {
                            if (mMibIssue.getVerticalList().get(mPosition).getOverlay() != null) {
                                if (mMibIssue.getVerticalList().get(mPosition).getOverlay()
                                        .equals(mMibIssue.getOverlay().get(x).getId())) {

                                    mImgNameOverlay = mMibIssue.getOverlay().get(x).getLink();
                                    break;
                                }
                            }
                        }
                    }

                    if(mImgNameOverlay != null) {
                        // Rebuilds the same path pattern from the overlay link, this time with the
                        // PNG suffixes.
                        imagePath = new StringBuilder();

                        imagePath.append(mMibIssue.getMIBPath());

                        imagePath.append(File.separator).append("verticals").append(File.separator).append(mImgNameOverlay);
                        imagePath.append(File.separator).append("thumbnails").append(File.separator).append(mImgNameOverlay);

                        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                            imagePath.append(PORTRAIT_SUFFIX_PNG);
                        } else {
                            imagePath.append(LANDSCAPE_SUFFIX_PNG);
                        }

                        mImagePath = imagePath.toString();
                        mImagePath = MIBUtils.getCorrectImagePath(mImagePath, MIBUtils.getAtX(mMibIssue.getDevice(), mMibIssue.getVersion()));

                        Bitmap blendImage;
                        File blendImageFile = new File(mImagePath);

                        if(blendImageFile.exists()) {
                            blendImage = BitmapFactory.decodeFile(mImagePath);
                        } else {
                            // show fallback thumbnails
                            String fallbackThumbnailImagePath = MIBUtils.thumbnailValidate(mImagePath, 4);
                            blendImage = BitmapFactory.decodeFile(fallbackThumbnailImagePath);
                        }

                        if(blendImage != null) {
                            // The canvas takes the larger of both images in each dimension so
                            // neither gets clipped. Source and destination use the same crop
                            // rectangle, so pixels keep their place and strips leftBorder wide on
                            // each side stay unpainted. The base image is drawn first and the
                            // overlay on top of it; with leftBorder 0 the crop covers the whole
                            // canvas.
                            int width = Math.max(thumbnailImg.getWidth(), blendImage.getWidth());
                            int height = Math.max(thumbnailImg.getHeight(), blendImage.getHeight());

                            // get Crop Area
                            final Rect cropRect = new Rect(leftBorder, 0, width - leftBorder, height);

                            // The canvas bitmap uses the overlay image's pixel config.
                            Bitmap tempBitmap = Bitmap.createBitmap(width, height, blendImage.getConfig()); // bitmap to draw on
                            Canvas canvas = new Canvas(tempBitmap); // set canvas to draw on bitmap

                            canvas.drawBitmap(thumbnailImg, cropRect, cropRect, null); // draw base image
                            canvas.drawBitmap(blendImage, cropRect, cropRect, null); // draw blend image

                            // The bitmap is built in memory, so disk caching is off while memory
                            // caching stays on; a quarter-size request is shown first.
                            Glide.with(context).load(tempBitmap).apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)).thumbnail(0.25F).into(thumbnail);

                        }
                    } else if(mMibIssue.isVerticalsCompact()) {
                        // No overlay matched this vertical, so the compact crop is applied on a
                        // canvas the size of the base thumbnail.
                        int width;
                        int height;

                        width = thumbnailImg.getWidth();
                        height = thumbnailImg.getHeight();

                        // get Crop Area
                        final Rect cropRect = new Rect(leftBorder, 0, width - leftBorder, height);

                        Bitmap tempBitmap = Bitmap.createBitmap(width, height, thumbnailImg.getConfig()); // bitmap to draw on
                        Canvas canvas = new Canvas(tempBitmap); // set canvas to draw on bitmap

                        canvas.drawBitmap(thumbnailImg, cropRect, cropRect, null);

                        Glide.with(context).load(tempBitmap).apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)).thumbnail(0.25F).into(thumbnail);

                    } else {
                        // No overlay matched and the vertical is not compact, so the decoded
                        // bitmap is loaded unchanged.
                        Glide.with(context).load(thumbnailImg).apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)).thumbnail(0.25F).into(thumbnail);
                    }
                } else if(mMibIssue.isVerticalsCompact()) {
                    // The overlay list is empty, so the same border crop is used as when no
                    // overlay matches.
                    int width;
                    int height;

                    width = thumbnailImg.getWidth();
                    height = thumbnailImg.getHeight();

                    // get Crop Area
                    final Rect cropRect = new Rect(leftBorder, 0, width - leftBorder, height);

                    Bitmap tempBitmap = Bitmap.createBitmap(width, height, thumbnailImg.getConfig()); // bitmap to draw on
                    Canvas canvas = new Canvas(tempBitmap); // set canvas to draw on bitmap

                    canvas.drawBitmap(thumbnailImg, cropRect, cropRect, null);

                    Glide.with(context).load(tempBitmap).apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)).thumbnail(0.25F).into(thumbnail);

                } else {
                    Glide.with(context).load(thumbnailImg).apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)).thumbnail(0.25F).into(thumbnail);
                }
            } else if(mMibIssue.isVerticalsCompact()) {
                // The issue has no overlay list at all; compact verticals still get the border
                // crop.
                int width;
                int height;

                width = thumbnailImg.getWidth();
                height = thumbnailImg.getHeight();

                // get Crop Area
                final Rect cropRect = new Rect(leftBorder, 0, width - leftBorder, height);

                Bitmap tempBitmap = Bitmap.createBitmap(width, height, thumbnailImg.getConfig()); // bitmap to draw on
                Canvas canvas= new Canvas(tempBitmap); // set canvas to draw on bitmap

                canvas.drawBitmap(thumbnailImg, cropRect, cropRect, null);

                Glide.with(context).load(tempBitmap).apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)).thumbnail(0.25F).into(thumbnail);

            } else {
                Glide.with(context).load(thumbnailImg).apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)).thumbnail(0.25F).into(thumbnail);
            }
        } else {
            // Nothing could be decoded, so the image is hidden in favour of the no-thumbnail text.
            thumbnail.setVisibility(View.GONE);
            textview.setVisibility(View.VISIBLE);
        }

        // Applied on every call, recycled rows included, so each row keeps the fixed preview size.
        convertView.setLayoutParams(mLayoutParams);

        return convertView;
    }
}
