/*
 * Checks that a PrintDialog which the framework restores from saved state, without the
 * IPrintDialog it was created with, is gone once the restored activity's main looper has run. The
 * dialog is shown in a first activity, that activity's state is saved and the activity is torn
 * down, and a second activity is set up from the same Bundle.
 */
package com.alvavex.svenbenny.applib.views;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrintDialogTest {

    @Test
    public void aPrintDialogThatTheSystemRecreatesWithoutItsHostCloses() {
        ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
        PrintDialog.Companion.newInstance(new PrintDialog.IPrintDialog() {
            @Override public void singlePage(PrintDialog printDialog) { }
            @Override public void allIssue(PrintDialog printDialog) { }
        }).show(first.get().getSupportFragmentManager(), "print");
        // show() commits asynchronously, so the pending transaction is run first to make the tag
        // findable.
        first.get().getSupportFragmentManager().executePendingTransactions();
        assertNotNull(first.get().getSupportFragmentManager().findFragmentByTag("print"));

        // The process ends; the system restores the screen, and the dialog, from the saved state.
        Bundle state = new Bundle();
        first.saveInstanceState(state).pause().stop().destroy();
        FragmentActivity restored = Robolectric.buildActivity(FragmentActivity.class).setup(state).get();
        // Running the looper lets any dismissal posted during restore happen before the check.
        ShadowLooper.idleMainLooper();
        assertNull(restored.getSupportFragmentManager().findFragmentByTag("print"));
    }
}
