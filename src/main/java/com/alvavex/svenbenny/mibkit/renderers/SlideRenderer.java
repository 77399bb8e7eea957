/*
 * Builds the view for one slide: inflates the slide layout, sizes it to full width and the slide's
 * height, and fills it with the views BlockRenderer returns for each block. It then raises
 * clickable areas and inline popups above the other views. Once the slide is first laid out, its
 * measured width is passed to the shared HandleModalPopUpViewFrame instance.
 */
package com.alvavex.svenbenny.mibkit.renderers;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.utils.HandleModalPopUpViewFrame;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.utils.RenderUtils;
import com.alvavex.svenbenny.mibkit.views.InlinePopupView;
import com.alvavex.svenbenny.mibkit.views.SlideView;

import java.util.ArrayList;
import java.util.List;

public class SlideRenderer {

    /**
     * render a slide object into a slide view object
     *
     * @param slide the slide model object
     * @return a slide view object
     */
    public static SlideView render(Context context, final Slide slide, IssueSize issueSize, float scale) {
        LayoutInflater inflator = LayoutInflater.from(context);
        // Inflated with a null parent, so layout attributes on the layout's root are not applied;
        // layout params are set explicitly just below.
        final SlideView slideView = (SlideView) inflator.inflate(R.layout.slide, null);

        // Height comes straight from slide.getHeight(); the scale argument is not applied to it
        // here, only passed on to block rendering.
        FrameLayout.LayoutParams slideViewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, slide.getHeight());
        slideView.setLayoutParams(slideViewLayoutParams);
        slideView.setBackgroundColor(slide.getBackgroundColor());

        // pass the slide view width on to modal popups once the view is laid out
        slideView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the width is handed over once, from the
                // first layout pass; later resizes do not update it.
                slideView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int width = slideView.getWidth();
                HandleModalPopUpViewFrame.Instance().setWidth(width);
            }
        });

        Resources r = context.getResources();
        // One border object, built from display metrics, orientation and issue size, serves every
        // block, both for its layout params and for its rendering.
        IssueBorder issueBorder = new IssueBorder(
                r.getDisplayMetrics(),
                r.getConfiguration().orientation,
                issueSize.mIssueHeight,
                issueSize.mIssueWidth);

        List<View> clickables = new ArrayList<>();
        List<View> popups = new ArrayList<>();

        for (Block block : slide.getBlockList()) {
            for (View view : BlockRenderer.renderBlock(context, slideView, block,
                    RenderUtils.getCalculatedLayoutParams(block, issueBorder), scale, null, issueBorder)) {
                if (ClickableAreaBlock.ClickableAreaView.class.isInstance(view)) {
                    clickables.add(view);
                } else  if (InlinePopupView.class.isInstance(view)) {
                    popups.add(view);
                }
            }
        }

        // bringToFront moves each view to the top of its parent's drawing order, so the popup loop
        // running last puts popups above clickable areas; swapping the two loops would reverse
        // that.
        for (View clicable : clickables) {
            clicable.bringToFront();
        }

        for (View inlinePopupView : popups) {
            inlinePopupView.bringToFront();
        }

        return slideView;
    }
}
