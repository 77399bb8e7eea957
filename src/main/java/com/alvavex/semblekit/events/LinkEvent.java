/*
 * An immutable event that describes a link to follow: the link type, a transition code and a
 * target id, plus optionally the source page, the activity and an RSS article. The three
 * constructors fill progressively more of these fields, and the fields they omit are set to null.
 */
package com.alvavex.semblekit.events;

import android.app.Activity;

import com.pkmmte.pkrss.Article;

import java.lang.ref.WeakReference;

public class LinkEvent {
    public final int type;
    public final int transition;
    public final String targetId, sourcePageId;
    /**
     * The activity is held weakly so that a pending event does not keep it alive. get() can return
     * null once the activity is collected, and it always returns null for the three-argument
     * constructor.
     */
    public final WeakReference<? extends Activity> activity;
    public final Article article;

    public LinkEvent(int type, int transition, String targetId){
        this.type = type;
        this.transition = transition;
        this.targetId = targetId;
        this.sourcePageId = null;
        // An empty WeakReference is used rather than a null field, so readers can call
        // activity.get() without a null check on the reference itself.
        this.activity = new WeakReference<>(null);
        this.article = null;
    }

    public LinkEvent(int type, int transition, String targetId, String sourcePageId, Activity activity) {
        this.type = type;
        this.transition = transition;
        this.targetId = targetId;
        this.sourcePageId = sourcePageId;
        this.activity = new WeakReference<>(activity);
        this.article = null;
    }

    public LinkEvent(int type, int transition, String targetId, String sourcePageId, Activity activity, Article article) {
        this.type = type;
        this.transition = transition;
        this.targetId = targetId;
        this.sourcePageId = sourcePageId;
        this.activity = new WeakReference<>(activity);
        this.article = article;
    }

    @Override
    public String toString() {
        // The article is left out of this string.
        return "LinkEvent{" +
                "type=" + type +
                ", transition=" + transition +
                ", targetId='" + targetId + '\'' +
                ", sourcePageId='" + sourcePageId + '\'' +
                ", activity=" + activity +
                '}';
    }
}
