/*
 * Single click listener that routes each click by kind: kind 0 passes the target as a
 * FavoritesDialog to FavoritesDialog.b, and any other kind passes it as an AlertDialog to
 * IssuesFragment.c, both together with the clicked view.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.alvavex.designd.favorites.dialog.FavoritesDialog;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment;

public final class ClickDispatcher implements View.OnClickListener {

    public final Object target;
    /**
     * Must match the target's type, since a mismatch throws ClassCastException on the first click
     * rather than at construction.
     */
    public final int kind;

    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final void onClick(View view) {
        switch (kind) {
            case 0:
                FavoritesDialog.b((FavoritesDialog) target, view);
                break;
            default:
                IssuesFragment.c((AlertDialog) target, view);
                break;
        }
    }
}
