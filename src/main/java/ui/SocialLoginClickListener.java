/*
 * A click listener that passes the held dialog fragment and the clicked view to an onPrimaryClick
 * handler chosen by kind.
 */
package ui;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;
import com.alvavex.svenbenny.whitelabelapplication.views.AlvaVexLoginWelcomeScreen;

public final class SocialLoginClickListener implements View.OnClickListener {
    public final DialogFragment fragment;
    public final int kind;

    public SocialLoginClickListener(DialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // kind 0 casts fragment to AlvaVexSocialLoginDialog; any other kind casts it to
        // AlvaVexLoginWelcomeScreen, so a fragment of the wrong class throws ClassCastException on
        // click.
        switch (kind) {
            case 0:
                WhiteLabelActivity.Companion.AlvaVexSocialLoginDialog.onPrimaryClick(
                        (WhiteLabelActivity.Companion.AlvaVexSocialLoginDialog) fragment, view);
                break;
            default:
                AlvaVexLoginWelcomeScreen.onPrimaryClick((AlvaVexLoginWelcomeScreen) fragment, view);
        }
    }
}
