/*
 * A FrameLayout that adds its own visibility to the saved instance state and applies it again on
 * restore, so the popup comes back shown or hidden as it was.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class InlinePopupView extends FrameLayout {
    /**
     * The parent's saved state plus a visibility int. Both parcel paths handle the parent part
     * first and the int after it, and this order must match.
     */
    public static class SavedState extends View.BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public int visibility;

        public SavedState(Parcel in) {
            super(in);
            this.visibility = in.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.visibility);
        }

        public String toString() {
            return "InlinePopupView.SavedState{" +
                    Integer.toHexString(System.identityHashCode(this)) +
                    "visibility: " + this.visibility + "}";
        }
    }

    public InlinePopupView(Context context) {
        super(context, null, 0);
    }

    public InlinePopupView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public InlinePopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            SavedState customState = (SavedState) state;
            super.onRestoreInstanceState(customState.getSuperState());
            // Reapplies the saved visibility after the parent state is restored.
            setVisibility(customState.visibility);
            return;
        }
        // State of any other type is passed to the parent unchanged.
        super.onRestoreInstanceState(state);
    }

    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.visibility = getVisibility();
        return ss;
    }
}
