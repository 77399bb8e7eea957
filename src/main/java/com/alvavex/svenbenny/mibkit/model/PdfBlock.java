/*
 * Builds, on the first getView call, a FrameLayout holding two full-size ImageViews that are
 * handed to PdfAsyncImageLoader. Rendering waits for the first layout with a positive width and
 * height, because the loader is sized from them. The listener then removes itself, so each view
 * starts a render only once. The uri is read as a file path. Only the uri and page number are
 * parcelled, so a restored block rebuilds its view.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvavex.svenbenny.mibkit.utils.PdfAsyncImageLoader;

import java.io.File;

/**
 * A page of a PDF file shown in a block; page numbers start at 1 (0 also means the first page).
 * Its view, made once, shows the page rendered by PdfAsyncImageLoader at the view's size once it is
 * laid out, with an empty placeholder until then.
 */
public class PdfBlock extends AbstractBlockItem {
    public int mPageNumber;
    private FrameLayout mView;

    public PdfBlock() {
    }

    private PdfBlock(Parcel in) {
        mUri = in.readParcelable(Uri.class.getClassLoader());
        mPageNumber = in.readInt();
    }

    public static final Creator<PdfBlock> CREATOR = new Creator<PdfBlock>() {
        public PdfBlock createFromParcel(Parcel in) {
            return new PdfBlock(in);
        }

        public PdfBlock[] newArray(int size) {
            return new PdfBlock[size];
        }
    };

    @Override
    public View getView(final Context context) {
        if (mView == null) {
            mView = new FrameLayout(context);
            final ImageView pageView = new ImageView(context);
            // FIT_XY stretches the bitmap to the view's exact bounds without keeping its aspect
            // ratio.
            pageView.setScaleType(ImageView.ScaleType.FIT_XY);
            final ImageView loaderView = new ImageView(context);
            mView.addView(pageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // Added second, so FrameLayout draws it above pageView.
            mView.addView(loaderView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            mView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Skips layouts with no area, for example a width of 0 before the parent has
                    // measured. The listener stays attached until a real size arrives.
                    if (right - left <= 0 || bottom - top <= 0) {
                        return;
                    }
                    // Removed before loading so that later re-layouts do not start another render.
                    view.removeOnLayoutChangeListener(this);
                    new PdfAsyncImageLoader(right - left, bottom - top, context, PdfBlock.this)
                            .loadBitmap(new File(mUri.getPath()), pageView, loaderView, null, false);
                }
            });
        }
        return mView;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mUri, flags);
        dest.writeInt(mPageNumber);
    }
}
