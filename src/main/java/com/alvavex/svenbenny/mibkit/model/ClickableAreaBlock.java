package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;

import com.alvavex.svenbenny.mibkit.utils.LinkUtil;

/**
 * A scaled rectangle of a block that fires its link (a reader link such as popup://id/open) when
 * tapped, or already when it comes into view (trigger Visible). Its view is a transparent
 * ClickableAreaView, made once, that fires the link when clicked.
 */
public class ClickableAreaBlock extends AbstractBlockItem {

    /**
     * Triggers are parcelled by ordinal, so reordering these constants changes what parcelled
     * blocks read back.
     */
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

    /**
     * Fires the link once the click is over, with the view's context, or the one the listener was
     * made with when the view has none.
     */
    public class ClickListener implements View.OnClickListener {
        private final Context mContext;

        public ClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onClick(View view) {
            // getView attaches this listener only to a ClickableAreaView, so the cast holds.
            final ClickableAreaView areaView = (ClickableAreaView) view;
            areaView.post(new Runnable() {
                @Override
                public void run() {
                    trigger(areaView.getViewContext() != null ? areaView.getViewContext() : mContext);
                }
            });
        }
    }

    public String mId;
    public int mX;
    public int mY;
    public int mWidth;
    public int mHeight;
    /**
     * The trigger is Click unless the parser sets Visible.
     */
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
        // An ordinal outside the enum throws here.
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
        // The view is made once. Later calls return the same view and ignore the context they
        // pass.
        if (mView == null) {
            mView = new ClickableAreaView(context);
            mView.setOnClickListener(new ClickListener(context));
        }
        return mView;
    }

    /**
     * Fires the link: a reader link goes to LinkUtil, any other (a web address) opens in the
     * browser.
     */
    public void trigger(Context context) {
        // A block without a link does nothing.
        if (mLink == null) {
            return;
        }
        Uri uri = Uri.parse(mLink);
        if (!LinkUtil.handle(uri, context)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The flag is needed because the context passed in need not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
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
