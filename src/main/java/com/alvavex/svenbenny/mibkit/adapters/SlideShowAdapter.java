/*
 * Supplies ViewPager pages for a slideshow block, each page a FrameLayout in which BlockRenderer
 * draws one Block. In infinite mode getCount reports Integer.MAX_VALUE and positions wrap modulo
 * the list size. notifyDataSetChanged pads the list with repeated copies until it passes the
 * minimum count, while getRealCount keeps the unpadded size. Whenever the primary page changes, a
 * SlideShowVisibilityEvent carrying the parent block and the position is posted on the default
 * EventBus.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.alvavex.svenbenny.mibkit.events.SlideShowVisibilityEvent;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;
import com.alvavex.svenbenny.mibkit.renderers.BlockRenderer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;

public class SlideShowAdapter extends PagerAdapter {

    private final Context mContext;
    private ArrayList<Block> mBlocks = null;
    /**
     * Caches images in memory only, never on disk, with no scaling applied.
     */
    private final DisplayImageOptions mImageDisplayOptions;
    private final SlideShowBlock mParent;
    /**
     * Starts at -1 so that the first primary page always posts an event.
     */
    public int mLastTriggered = -1; // last triggered position. used to ignore triggering again


    private boolean mInfinite = false;
    /**
     * Size of the list passed to addBlocks, taken before any padding.
     */
    private int mCount = 0;
    private int mMinCount = 0;

    public SlideShowAdapter(Context pContext, SlideShowBlock pParent) {
        mContext = pContext;
        mImageDisplayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .imageScaleType(ImageScaleType.NONE)
            .build();
        mParent = pParent;
    }

    public void addBlocks(Collection<Block> pBlocks) {
        // The collection is copied, so padding appends to the adapter's own list.
        mBlocks = new ArrayList<>(pBlocks);
        mCount = mBlocks.size();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(mInfinite) {
            // A null list yields 0 pages in either mode.
            return mBlocks != null ? Integer.MAX_VALUE : 0;
        } else {
            // return normal count
            return mBlocks != null ? mBlocks.size() : 0;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup pContainer, int pPosition) {
        FrameLayout frame = new FrameLayout(mContext.getApplicationContext());
        // for making an infinite slideshow possible every block, is loaded n times. where n is the size the slideshow needs to have.
        // the function getRealCount will return the normal count, without the +n size
        Block block = mBlocks.get(pPosition % mBlocks.size());

        // The page size comes from the block, and the left and top margins add the block's
        // slideshow offsets.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                block.getWidth(),
                block.getHeight());

        params.setMargins(
                block.getMarginLeft() + block.getSlideShowOffsetX(),
                block.getMarginTop() + block.getSlideShowOffsetY(),
                block.getMarginRight(),
                block.getMarginBottom());

        BlockRenderer.renderBlock(mContext, frame, block, params, 1f, mImageDisplayOptions, null);
        // The frame is added to the container and also returned as the page key; isViewFromObject
        // compares by identity, and destroyItem removes that same frame.
        pContainer.addView(frame);
        return frame;
    }

    @Override
    public void notifyDataSetChanged() {
        // Padding applies only when the list is shorter than mMinCount. Example: with mCount 3 and
        // mMinCount 7, y = (7/3)*3 = 6; copies join the list during the loop, so indices 3 to 5
        // repeat the first three again, giving 9 entries. The result always exceeds mMinCount, so
        // later calls add nothing unless mMinCount grows.
        if(mInfinite && mBlocks != null) {
            // check if we have enough blocks to make the slideshow infinite
            if (mBlocks.size() < mMinCount) {
                // loop until we're sure that there are enough blocks for the slideshow to make it infinite
                for (int x = 0, y = (mMinCount / mCount) * mCount; x < y; ++x) {
                    mBlocks.add(mBlocks.get(x));
                }
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Each setter reruns notifyDataSetChanged, so padding takes effect whichever of addBlocks,
     * setInfinite and setMinCount is called last.
     */
    public void setInfinite(boolean pInfinite) {
        mInfinite = pInfinite;
        notifyDataSetChanged();
    }

    public void setMinCount(int pMinCount) {
        mMinCount = pMinCount;
        notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // setPrimaryItem can arrive again for the same page, and an event is posted only when the
        // position changes.
        if(mBlocks == null || mLastTriggered == position) {
            return;
        }

        mLastTriggered = position;
        EventBus.getDefault().post(new SlideShowVisibilityEvent(mParent, position, container));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public Block getBlock(int pIndex) {
        // Indexes the padded list directly without wrapping, so pIndex must be below the padded
        // size.
        return mBlocks.get(pIndex);
    }

    public int getRealCount() {
        return mBlocks == null ? 0 : mCount;
    }

    public boolean isInfinite() {
        return mInfinite;
    }
}
