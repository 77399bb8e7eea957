/*
 * Holds a block's scaled geometry, pinning, pan and zoom settings, popup data and items, and
 * copies all of them to and from a Parcel. Fields are public and filled directly by the parser;
 * the getters only read them back.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A rectangle of a tower, slide or slide show holding block items. Horizontal pinning is 0 (none),
 * 1 (left edge), 2 (left margin) or 3 (right edge); vertical pinning is 0 (none), 5 (top edge), 6
 * (top margin) or 7 (bottom edge). Sizes are scaled by VerticalParser. A block with popup info is
 * a popup, found by its popup id.
 */
public class Block implements Parcelable {
    public String mId;
    public int mWidth;
    public int mHeight;
    public int mMarginLeft;
    public int mMarginTop;
    public int mMarginRight;
    public int mMarginBottom;
    public int mPinning;
    public int mVerticalPinning;
    public boolean mPanningBlock;
    /**
     * Defaults to 1.0 when nothing sets it, while the other numeric fields default to 0.
     */
    public float mMaxZoom = 1.0f;
    public int mContentWidth;
    public int mContentHeight;
    public int mInitialX;
    public int mInitialY;
    public int mInitialWidth;
    public int mInitialHeight;
    public int mBackgroundColor;
    public int mSlideShowOffsetX;
    public int mSlideShowOffsetY;
    /**
     * Set on popup blocks, so a popup link can find the block by this id.
     */
    public String mPopupId;
    public PopupInfo mPopupInfo;
    /**
     * Final and filled in place, so the Parcel constructor reads into it with readList instead of
     * assigning a new list.
     */
    public final ArrayList<AbstractBlockItem> mBlockItemList = new ArrayList<>();

    public Block() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added to one method but not the
     * other shifts every later read.
     */
    private Block(Parcel in) {
        mId = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mMarginLeft = in.readInt();
        mMarginTop = in.readInt();
        mMarginRight = in.readInt();
        mMarginBottom = in.readInt();
        mPinning = in.readInt();
        mVerticalPinning = in.readInt();
        // Stored as a byte; any nonzero value reads back as true.
        mPanningBlock = in.readByte() != 0;
        mMaxZoom = in.readFloat();
        mContentWidth = in.readInt();
        mContentHeight = in.readInt();
        mInitialX = in.readInt();
        mInitialY = in.readInt();
        mInitialWidth = in.readInt();
        mInitialHeight = in.readInt();
        mBackgroundColor = in.readInt();
        mSlideShowOffsetX = in.readInt();
        mSlideShowOffsetY = in.readInt();
        mPopupId = in.readString();
        // The class loader lets the Parcel find PopupInfo's CREATOR. A null popup written by
        // writeParcelable comes back as null.
        mPopupInfo = in.readParcelable(PopupInfo.class.getClassLoader());
        // writeList stores each Parcelable item with its class name, so each item type needs its
        // own CREATOR, as ClickableAreaBlock and HtmlBlock have.
        in.readList(mBlockItemList, AbstractBlockItem.class.getClassLoader());
    }

    public static final Creator<Block> CREATOR = new Creator<Block>() {
        public Block createFromParcel(Parcel in) {
            return new Block(in);
        }

        public Block[] newArray(int size) {
            return new Block[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mMarginLeft);
        dest.writeInt(mMarginTop);
        dest.writeInt(mMarginRight);
        dest.writeInt(mMarginBottom);
        dest.writeInt(mPinning);
        dest.writeInt(mVerticalPinning);
        dest.writeByte((byte) (mPanningBlock ? 1 : 0));
        dest.writeFloat(mMaxZoom);
        dest.writeInt(mContentWidth);
        dest.writeInt(mContentHeight);
        dest.writeInt(mInitialX);
        dest.writeInt(mInitialY);
        dest.writeInt(mInitialWidth);
        dest.writeInt(mInitialHeight);
        dest.writeInt(mBackgroundColor);
        dest.writeInt(mSlideShowOffsetX);
        dest.writeInt(mSlideShowOffsetY);
        dest.writeString(mPopupId);
        dest.writeParcelable(mPopupInfo, flags);
        dest.writeList(mBlockItemList);
    }

    public String getId() {
        return mId;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getMarginLeft() {
        return mMarginLeft;
    }

    public int getMarginTop() {
        return mMarginTop;
    }

    public int getMarginRight() {
        return mMarginRight;
    }

    public int getMarginBottom() {
        return mMarginBottom;
    }

    public int getPinning() {
        return mPinning;
    }

    public int getVerticalPinning() {
        return mVerticalPinning;
    }

    public boolean isPanningBlock() {
        return mPanningBlock;
    }

    public float getMaxZoom() {
        return mMaxZoom;
    }

    public int getContentWidth() {
        return mContentWidth;
    }

    public int getContentHeight() {
        return mContentHeight;
    }

    public int getInitialX() {
        return mInitialX;
    }

    public int getInitialY() {
        return mInitialY;
    }

    public int getInitialWidth() {
        return mInitialWidth;
    }

    public int getInitialHeight() {
        return mInitialHeight;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getSlideShowOffsetX() {
        return mSlideShowOffsetX;
    }

    public int getSlideShowOffsetY() {
        return mSlideShowOffsetY;
    }

    public String getPopupId() {
        return mPopupId;
    }

    /**
     * Null unless the block is a popup.
     */
    public PopupInfo getPopupInfo() {
        return mPopupInfo;
    }

    public List<AbstractBlockItem> getBlockItemList() {
        // Returns the live list, so items a caller adds or removes change the block itself.
        return mBlockItemList;
    }
}
