package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.os.Parcel;
import android.view.View;

/**
 * A scaled rectangle of a block that fires its link (a reader link such as popup://id/open) when
 * tapped, or already when it comes into view (trigger Visible). Its view is a transparent
 * ClickableAreaView, made once.
 */
public class ClickableAreaBlock extends AbstractBlockItem {

    public enum ClickableAreaTrigger {
        Click, Visible
    }

    public static class ClickableAreaView extends View {
        public ClickableAreaView(Context context) {
            super(context);
        }

        public Context getViewContext() {
            return getContext();
        }
    }

    public String mId;
    public int mX;
    public int mY;
    public int mWidth;
    public int mHeight;
    public ClickableAreaTrigger mTrigger = ClickableAreaTrigger.Click;
    public String mLink;
    private ClickableAreaView mView;

    public ClickableAreaBlock() {
    }

    private ClickableAreaBlock(Parcel in) {
        mId = in.readString();
        mX = in.readInt();
        mY = in.readInt();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mTrigger = ClickableAreaTrigger.values()[in.readInt()];
        mLink = in.readString();
    }

    public static final Creator<ClickableAreaBlock> CREATOR = new Creator<ClickableAreaBlock>() {
        public ClickableAreaBlock createFromParcel(Parcel in) {
            return new ClickableAreaBlock(in);
        }

        public ClickableAreaBlock[] newArray(int size) {
            return new ClickableAreaBlock[size];
        }
    };

    @Override
    public ClickableAreaView getView(Context context) {
        if (mView == null) {
            mView = new ClickableAreaView(context);
        }
        return mView;
    }

    public String getId() {
        return mId;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public ClickableAreaTrigger getTrigger() {
        return mTrigger;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeInt(mX);
        dest.writeInt(mY);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mTrigger.ordinal());
        dest.writeString(mLink);
    }
}
