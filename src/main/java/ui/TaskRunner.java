/*
 * A Runnable that passes target to SingleIssueActivity.showContinueButton for kind 0 and to
 * LibraryTabLayout$onCreate$1.runAction for any other kind.
 */
package ui;

import com.alvavex.svenbenny.whitelabelapplication.SingleIssueActivity;
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LibraryTabLayout;
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LibraryTabLayout$onCreate$1;

public final class TaskRunner implements Runnable {
    public final Object target;
    public final int kind;

    public TaskRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // The cast happens only here, so a mismatched target is accepted at construction and fails
        // with ClassCastException when run.
        switch (kind) {
            case 0:
                SingleIssueActivity.showContinueButton((SingleIssueActivity) target);
                break;
            default:
                LibraryTabLayout$onCreate$1.runAction((LibraryTabLayout) target);
        }
    }
}
