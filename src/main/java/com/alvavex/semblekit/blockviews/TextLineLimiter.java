package com.alvavex.semblekit.blockviews;

import android.view.ViewTreeObserver;
import android.widget.TextView;

public final class TextLineLimiter implements ViewTreeObserver.OnGlobalLayoutListener {

    public final TextView textView;
    public int maxLines;

    public TextLineLimiter(TextView textView) {
        this.textView = textView;
        this.maxLines = -1;
    }

    @Override
    public void onGlobalLayout() {
        // Once laid out, limit the text to the lines that fit the view's height
        if (this.maxLines < 0 && textView.getHeight() > 0 && textView.getLineHeight() > 0) {
            // Computed once only: maxLines stays -1 until the view has a positive height and line
            // height, after which later layouts leave it unchanged.
            this.maxLines = textView.getHeight() / textView.getLineHeight();
            // A view shorter than one line still shows one line
            if (this.maxLines <= 0) {
                this.maxLines = 1;
            }
            textView.setMaxLines(this.maxLines);
        }
    }
}
