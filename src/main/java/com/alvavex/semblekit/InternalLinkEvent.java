package com.alvavex.semblekit;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Posted on the EventBus when a link to another page of the grid is tapped (made by
 * LinkParser.getInternalLinkEvent). The Activity is held weakly, as in LinkEvent.
 */
public class InternalLinkEvent {
    public final String targetId, sourcePageId;
    public final int transition;
    /**
     * Held weakly so that a pending event does not keep a closed Activity alive; get() may return
     * null when the event arrives.
     */
    public final WeakReference<? extends Activity> activity;

    public InternalLinkEvent(String targetId, int transition, String sourcePageId, Activity activity) {
        this.targetId = targetId;
        this.transition = transition;
        this.sourcePageId = sourcePageId;
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public String toString() {
        return "InternalLinkEvent{" +
                "targetId='" + targetId + '\'' +
                ", transition=" + transition +
                ", sourcePageId='" + sourcePageId + '\'' +
                ", activity=" + activity +
                '}';
    }
}
