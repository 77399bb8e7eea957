/*
 * Holds one text block's settings as Gson reads them from JSON, and hands itself to SembleTextView
 * to build the view. Getters turn stored strings into Android values: the alignment word becomes a
 * Gravity constant, and the background color string is converted by SembleColor.rgba.
 */
package com.alvavex.semblekit.model.blocks;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import com.google.gson.annotations.SerializedName;
import com.alvavex.semblekit.blockviews.BlockView;
import com.alvavex.semblekit.blockviews.SembleTextView;
import com.alvavex.semblekit.utils.SembleColor;

import java.io.File;
import java.util.Objects;

public class TextBlock extends Block {

    @SerializedName("attributedStringJSON")
    private String mAttributedStringJson;

    /**
     * Field initializers act as defaults when a key is absent, because Gson only assigns fields
     * that appear in the input.
     */
    @SerializedName("doesfillrect")
    private Boolean mFillRect = false;

    @SerializedName("blockBackGroundColor")
    private String mTextBackgroundColor;

    private float mTextSize = 18f;
    private int mTextColor = Color.BLACK;

    @SerializedName("text-alignment")
    private String mTextAlign = "left";

    private Boolean mSimpleText;


    @Override
    public BlockView getView(Context context, File paths) {
        return new SembleTextView(context, this);
    }

    @Override
    public BlockView getView(Context context, File paths, String attributedText) {
        // The given string replaces the JSON value before the two-argument overload builds the
        // view, so the view receives a block that already holds it.
        mAttributedStringJson = attributedText;
        return getView(context, paths);
    }

    public Boolean fillRect() {
        return mFillRect;
    }

    public String getAttributedStringJson() {
        return mAttributedStringJson;
    }

    public int getTextAlign() {
        // Throws NullPointerException if the field holds null, for example from an explicit null
        // in the JSON, instead of falling back to left.
        Objects.requireNonNull(mTextAlign);

        // Anything other than "center" or "right" is laid out left-aligned
        switch (mTextAlign) {
            case "center":
                return Gravity.CENTER_HORIZONTAL;
            case "right":
                return Gravity.RIGHT;
            default:
                return Gravity.LEFT;
        }
    }

    public int getTextBackgroundColor() {
        return SembleColor.rgba(mTextBackgroundColor);
    }

    public int getTextColor() {
        return mTextColor;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public Boolean isSimpleText() {
        return true;
    }


}
