package com.alvavex.semblekit.model;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws its range with a given Typeface, such as one loaded from a font file,
 * rather than with a font family name.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface mTypeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        // The family name goes to the parent; drawing and measuring use only mTypeface.
        super(family);
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring must use the same typeface as drawing, or the measured width of the text would
        // not match what is drawn.
        paint.setTypeface(mTypeface);
    }
}
