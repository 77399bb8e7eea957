/*
 * Wraps one Block in a FrameLayout and places it inside scrolling content. layoutView sizes and
 * positions the view from the block's designed frame, its pinning mode and, for unpinned blocks,
 * the flow given by its group or previous sibling. scrollPositionChanged then shifts pinned blocks
 * by the scroll offset, so layoutView must run first. Clicks and long clicks on blocks with a link
 * go to the fragment tagged "Grid", found through a FragmentManager shared by every instance.
 */
package com.alvavex.semblekit.blockviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alvavex.semblekit.LinkHandler;
import com.alvavex.semblekit.model.blocks.Block;
import com.alvavex.semblekit.utils.Rect;

public class BlockView extends FrameLayout implements Comparable<BlockView> {
    private static final String TAG = "BlockView";
    private final Block mBlock;
    public GroupView mGroupView;
    public Rect mRect;

    /**
     * Static, so one manager serves all block views; getFragmentManager stores it. It must be set
     * before a link block is tapped, because the listeners use it without a null check.
     */
    static FragmentManager mFragmentManager;


    public BlockView(Context context, Block block) {
        super(context);
        mBlock = block;
        if (mBlock.hasLink()) {
            setTouchEvent(this);
        }
        setBackgroundColor(Color.TRANSPARENT);
    }

    public static void getFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * Bottom-pinned blocks keep their designed height but sit a width-scaled gap above the content
     * bottom: with content 1000 by 2000, height 100 and getPinningBottom 0.05, top is 1850 and
     * bottom 1950. The return value is prevSibling as passed, not this view.
     */
    public BlockView layoutView(BlockView prevSibling, Point contentSize) {
        // compute original frame when gridSize=designSize
        mRect = mBlock.getRect().designedFrame(contentSize.x);

        switch (mBlock.pinning()) {
            case 1:
                // top-pinned blocks keep their designed frame
                break;
            case 2:
                mRect.top = contentSize.y - mRect.getHeight() - mBlock.getPinningBottom() * contentSize.x;
                mRect.bottom = contentSize.y - mBlock.getPinningBottom() * contentSize.x;
                break;
            default:
                // Unpinned blocks flow relative to their group first, otherwise to the previous
                // sibling; the base renderRect returns the given rect, as a plain block keeps its
                // designed size.
                if (mGroupView != null) {
                    mRect = mGroupView.renderRect(mRect, contentSize.x);
                } else if (prevSibling != null) {
                    mRect = prevSibling.renderRect(mRect, contentSize.x);
                }
                break;
        }

        setX(mRect.left);
        setY(mRect.top);
        // Width and height are rounded to whole pixels, so 99.6 becomes 100, while the position
        // set above stays fractional.
        FrameLayout.LayoutParams lp = new LayoutParams(Math.round(mRect.getWidth()), Math.round(mRect.getHeight()));
        setLayoutParams(lp);

        return prevSibling;
    }

    /**
     * The listeners go on the given view, but the theme's selectableItemBackground becomes this
     * view's own foreground, and only on API 21 and later.
     */
    public void setTouchEvent(View view) {
        if (view != null) {
            view.setOnClickListener(getOnClickListener());
            view.setOnLongClickListener(getOnLongClickListener());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[] attrs = new int[]{android.R.attr.selectableItemBackground};
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
            int backgroundResource = typedArray.getResourceId(0, 0);
            setForeground(getContext().getDrawable(backgroundResource));
        }

    }

    public void touchEventHandler(View v) {
        Fragment fragment = mFragmentManager
                .findFragmentByTag("Grid");
        if (fragment instanceof LinkHandler) {
            ((LinkHandler) fragment).onLinkActivated(mBlock, BlockView.this);
        }
    }

    public boolean isPinned() {
        return mBlock.pinning() != 0;
    }


    @Override
    public int compareTo(@NonNull BlockView another) {
        return mBlock.compareTo(another.mBlock);
    }

    public Rect renderRect(Rect parentRect, float contentWidth) {
        return parentRect;
    }


    /**
     * Pinned blocks move to their laid-out position plus the scroll offset, so top 1850 with t 300
     * gives y 2150; unpinned blocks ignore scrolling.
     */
    public void scrollPositionChanged(int l, int t, int oldl, int oldt) {

        if (isPinned()) {
            setY(getActualRect().top + (float) t);
            setX(getActualRect().left + (float) l);
        }
    }

    public Rect getActualRect() {
        return mRect;
    }


    public Rect originalRect(float contentWidth) {
        return mBlock.getRect().designedFrame(contentWidth);
    }

    public float pxFromDp(double dp) {
        return (float) (dp * getContext().getResources().getDisplayMetrics().density);
    }

    public Block getBlock() {
        return mBlock;
    }

    public OnClickListener getOnClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = mFragmentManager
                        .findFragmentByTag("Grid");
                if (fragment instanceof LinkHandler) {
                    ((LinkHandler) fragment).onLinkActivated(mBlock, BlockView.this);
                }
            }
        };
    }

    public OnLongClickListener getOnLongClickListener() {
        return new LongPressListener();
    }
}
