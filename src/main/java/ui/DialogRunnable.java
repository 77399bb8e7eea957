/*
 * A Runnable that picks one of three static runAction methods by kind and casts target to the type
 * that method takes.
 */
package ui;

import androidx.fragment.app.FragmentActivity;

import com.alvavex.svenbenny.whitelabelapplication.AlvaVexLoginDialogInterface;
import com.alvavex.svenbenny.whitelabelapplication.fragments.issues.AllIssueFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.issues.AllIssueFragment$onCreate$1;
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LibraryTabChildAdapter;

public final class DialogRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public DialogRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // kind 0 needs an AlvaVexLoginDialogInterface and 1 an AllIssueFragment; any other value
        // needs a FragmentActivity. Because the cast happens here, a mismatched target fails only
        // when run.
        switch (kind) {
            case 0:
                AlvaVexLoginDialogInterface.runAction((AlvaVexLoginDialogInterface) target);
                break;
            case 1:
                AllIssueFragment$onCreate$1.runAction((AllIssueFragment) target);
                break;
            default:
                LibraryTabChildAdapter.ChildViewHolder.runAction((FragmentActivity) target);
        }
    }
}
