package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.os.Parcel;
import android.view.View;

import java.util.ArrayList;

/**
 * A slide show of blocks, one page each, that may play by itself (auto-play).
 */
public class SlideShowBlock extends AbstractBlockItem {
    public final ArrayList<Block> mBlocks = new ArrayList<>();
    public boolean mAutoPlay;

    public SlideShowBlock() {
    }

    private SlideShowBlock(Parcel in) {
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

    /**
     * The slide show's pager (SlideShowViewPager) is joined with the views; until then there is
     * none.
     */
    @Override
    public View getView(Context context) {
        return null;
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
