/*
 * Button that swaps in the button_license background when AlvaVexUIEnableKt.enableNewUI returns
 * true for its context, and otherwise keeps the background from its attributes and style. Each of
 * the three constructors calls decideView after its super constructor, so the choice is made once,
 * during construction.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.alvavex.svenbenny.applib.util.AlvaVexUIEnableKt;
import com.alvavex.svenbenny.whitelabelapplication.R;

public class LicenseButton extends AppCompatButton {
    public void decideView(Context context) {
        if(AlvaVexUIEnableKt.enableNewUI(context)) // newUI
            setBackground(ContextCompat.getDrawable(context, R.drawable.button_license));
    }
    public LicenseButton(Context context) {
        super(context);
        decideView(context);
    }
    public LicenseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        decideView(context);
    }

    public LicenseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        decideView(context);
    }
}
