package com.alvavex.semblekit.blockviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvavex.semblekit.activities.FullscreenActivity;
import com.alvavex.semblekit.model.blocks.VideoBlock;

/**
 * A video block: a black frame with a play button that opens FullscreenActivity. Its extra
 * "MYVIDEO_URL" is "0" and the video's address for a video played in a web page, or "1" and the
 * YouTube id for a YouTube embed.
 */
public class SembleVideoView extends BlockView {

    public SembleVideoView(final Context context, final VideoBlock videoBlock) {
        super(context, videoBlock);
        setBackgroundColor(Color.BLACK);

        final ImageView playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setScaleType(ImageView.ScaleType.CENTER);
        // The button fills the block, so a tap anywhere on it starts the video.
        playButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first character is the kind and the rest the source: a YouTube id abc gives
                // "1abc", and any other type gives "0" followed by the URL.
                final String video = videoBlock.getVideoType() == VideoBlock.Youtube
                        ? "1" + videoBlock.getYoutubeVideoId()
                        : "0" + videoBlock.getVideoURL();
                // The block views are made with the application context, so the activity starts
                // in a new task.
                Intent intent = new Intent(context, FullscreenActivity.class);
                intent.putExtra("MYVIDEO_URL", video);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        addView(playButton);
    }
}
