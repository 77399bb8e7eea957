package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.os.Parcel;

import com.alvavex.svenbenny.mibkit.adapters.SlideShowAdapter;
import com.alvavex.svenbenny.mibkit.views.SlideShowViewPager;

import java.util.ArrayList;

/**
 * A slide show of blocks, one page each, that may play by itself (auto-play). Its view is a
 * SlideShowViewPager, made once, that the reader can swipe; an auto-playing one runs on without
 * end.
 */
public class SlideShowBlock extends AbstractBlockItem {
    public final ArrayList<Block> mBlocks = new ArrayList<>();
    public boolean mAutoPlay;
    private SlideShowViewPager mView;

    public SlideShowBlock() {
    }

    private SlideShowBlock(Parcel in) {
        // mBlocks is final, so the blocks are read into it in place. The flag follows, as written.
        in.readTypedList(mBlocks, Block.CREATOR);
        mAutoPlay = in.readByte() != 0;
    }

    public static final Creator<SlideShowBlock> CREATOR = new Creator<SlideShowBlock>() {
        public SlideShowBlock createFromParcel(Parcel in) {
            return new SlideShowBlock(in);
        }

        public SlideShowBlock[] newArray(int size) {
            return new SlideShowBlock[size];
        }
    };

    @Override
    public SlideShowViewPager getView(Context context) {
        if (mView == null) {
            mView = new SlideShowViewPager(context);
            SlideShowAdapter adapter = new SlideShowAdapter(context, this);
            adapter.addBlocks(mBlocks);
            // The adapter is fully set up before setAdapter, so the pager never sees it half
            // filled.
            adapter.setInfinite(mAutoPlay);
            mView.setAdapter(adapter);
            mView.setAutoPlay(mAutoPlay);
            // Swiping stays on whether or not the show auto-plays.
            mView.setUserCanScroll(true);
        }
        return mView;
    }

    /**
     * Starts auto-play of the slide show's view, if it has one.
     */
    public void start() {
        // Does nothing until getView has made the view. Calls made before then are lost.
        if (mView != null) {
            mView.startAutoPlay();
        }
    }

    public void stop() {
        if (mView != null) {
            mView.stopAutoPlay();
        }
    }

    public boolean isAutoPlay() {
        return mAutoPlay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mBlocks);
        dest.writeByte((byte) (mAutoPlay ? 1 : 0));
    }
}
