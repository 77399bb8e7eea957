/*
 * Deferred action that calls trigger on the listener's enclosing block, passing the view's context
 * when it has one and otherwise the context captured at construction.
 */
package app.helpers;

import android.content.Context;

import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;

public final class ClickableAreaRunnable implements Runnable {

    public ClickableAreaRunnable(ClickableAreaBlock.ClickListener owner, ClickableAreaBlock.ClickableAreaView view,
                          Context context) {
        this.owner = owner;
        this.view = view;
        this.context = context;
    }
    /**
     * Only owner.this$0 is used: it is the object whose trigger method run calls.
     */
    public final ClickableAreaBlock.ClickListener owner;
    public final Context context;
    public final ClickableAreaBlock.ClickableAreaView view;
    @Override
    public final void run() {
        // Prefer the view's own context and fall back to the captured one
        if (this.view.getViewContext() != null) {
            this.owner.this$0.trigger(this.view.getViewContext());
        } else {
            this.owner.this$0.trigger(this.context);
        }
    }
}
