/*
 * A click listener that passes target and the clicked view to SingleIssueActivity for kind 0, or
 * to LibraryFolderViewDialog otherwise.
 */
package ui;

import android.view.View;

import com.alvavex.svenbenny.whitelabelapplication.SingleIssueActivity;
import com.alvavex.svenbenny.whitelabelapplication.libraryfolders.LibraryFolderViewDialog;

public final class ViewClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ViewClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Any kind other than 0 takes the default branch, and target is cast at click time, so the
        // wrong type throws then.
        switch (kind) {
            case 0:
                SingleIssueActivity.onPauseButtonClicked((SingleIssueActivity) target, view);
                break;
            default:
                LibraryFolderViewDialog.handleViewClick((LibraryFolderViewDialog) target, view);
        }
    }
}
