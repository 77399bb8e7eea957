/*
 * A Runnable that picks one of three static runAction methods by kind and casts target to the type
 * that method takes.
 */
package ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alvavex.svenbenny.whitelabelapplication.ManageOAuth;
import com.alvavex.svenbenny.whitelabelapplication.fragments.issues.BaseIssueGridViewFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.issues.BaseIssueGridViewFragment$mProductDataObserver$1;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView;

public final class ActionRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public ActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // kind 0 needs a FragmentActivity and 1 a BaseIssueGridViewFragment; any other value falls
        // to the default and needs a View. A target of the wrong type throws ClassCastException
        // only when run.
        switch (kind) {
            case 0:
                ManageOAuth.runAction((FragmentActivity) target);
                break;
            case 1:
                BaseIssueGridViewFragment$mProductDataObserver$1.runAction((BaseIssueGridViewFragment) target);
                break;
            default:
                ProductItemView.runAction((View) target);
        }
    }
}
