/*
 * Applies stored FrameLayout parameters to the holder's video layout when run, and does nothing if
 * that layout is null at that moment.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.widget.FrameLayout;

public final class VideoLayoutRunnable implements Runnable {

    public final AlvaVexVideoView.VideoLayoutHolder owner;

    public final FrameLayout.LayoutParams layoutParams;

    @Override
    public final void run() {
        if (this.owner.getVideoView().getVideoLayout() != null) {
            this.owner.getVideoView().getVideoLayout().setLayoutParams(this.layoutParams);
        }
    }

    public VideoLayoutRunnable(AlvaVexVideoView.VideoLayoutHolder videoLayoutHolder, FrameLayout.LayoutParams layoutParams) {
        this.owner = videoLayoutHolder;
        this.layoutParams = layoutParams;
    }

}
