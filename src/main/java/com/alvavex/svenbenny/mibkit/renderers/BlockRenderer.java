package com.alvavex.svenbenny.mibkit.renderers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.HtmlBlock;
import com.alvavex.svenbenny.mibkit.model.ImageBlock;
import com.alvavex.svenbenny.mibkit.model.PopupInfo;
import com.alvavex.svenbenny.mibkit.utils.AlvavexWebViewClient;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.RenderUtils;
import com.alvavex.svenbenny.mibkit.views.InlinePopupView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Puts the views of a block's items into a parent (a tower, slide or slide show page) at the
 * block's place. A clickable area sits at its own rectangle within the block. An inline popup
 * block becomes an InlinePopupView at the block's place holding its items, shown only if it is
 * initially visible, and found by the id made from its popup id; a modal popup block is not put
 * in the page, PopupDialogFragment shows it when it opens.
 */
public class BlockRenderer {

    /**
     * 1048576 bytes.
     */
    private static final long ONE_MB = 1024 * 1024;

    /**
     * Ids of the blocks whose clickable areas, and of the inline popups, that have been rendered,
     * with their views.
     */
    public static HashSet<String> tempBlockIds = new HashSet<>();
    public static HashSet<String> tempPopupIds = new HashSet<>();
    /**
     * A later render with the same id replaces the stored view.
     */
    public static Map<String, View> tempBlockMap = new HashMap<>();
    public static Map<String, View> tempPopMap = new HashMap<>();

    /**
     * Returns the views put into parent, and those put into a popup; none for a modal popup.
     * Images load through the ImageLoader with the given options, or its default ones when null.
     * Sizes and places are taken as they are, the parser has already scaled them; web pages are
     * scaled by scale.
     */
    public static List<View> renderBlock(Context context, ViewGroup parent, Block block,
                                         FrameLayout.LayoutParams layoutParams, float scale,
                                         DisplayImageOptions displayImageOptions, IssueBorder issueBorder) {
        List<View> views = new ArrayList<>();
        ViewGroup target = parent;
        FrameLayout.LayoutParams itemParams = layoutParams;

        PopupInfo popupInfo = block.getPopupInfo();
        if (popupInfo != null) {
            if (popupInfo.getPopupType() == PopupInfo.PopupType.MODAL) {
                // Nothing is added to parent for a modal popup.
                return views;
            }
            InlinePopupView popupView = new InlinePopupView(context);
            // The id comes from the popup id, so the popup can be found by it.
            popupView.setId(RenderUtils.getValidHashIdFromString(block.getPopupId()));
            // INVISIBLE rather than GONE keeps the popup's place in the layout.
            popupView.setVisibility(popupInfo.isInitiallyVisible() ? View.VISIBLE : View.INVISIBLE);
            parent.addView(popupView, layoutParams);
            tempPopupIds.add(block.getPopupId());
            tempPopMap.put(block.getPopupId(), popupView);
            views.add(popupView);
            target = popupView;
            // The popup already sits at the block's place, so its content takes the block's size
            // without the margins.
            itemParams = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
        }

        // A colour that is absent parses as TRANSPARENT (alpha 0), so no background view is made
        // for it.
        if (Color.alpha(block.getBackgroundColor()) != 0) {
            View background = new View(context);
            background.setBackgroundColor(block.getBackgroundColor());
            // Added before the items, so it lies beneath them.
            target.addView(background, new FrameLayout.LayoutParams(itemParams));
            views.add(background);
        }

        for (AbstractBlockItem item : block.getBlockItemList()) {
            // A copy per view, so that no two views share a LayoutParams instance.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemParams);
            View view;
            if (item instanceof ImageBlock) {
                ImageView imageView = ((ImageBlock) item).getView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (displayImageOptions != null) {
                    ImageLoader.getInstance().displayImage(item.getUri().toString(), imageView, displayImageOptions);
                } else {
                    ImageLoader.getInstance().displayImage(item.getUri().toString(), imageView);
                }
                view = imageView;
            } else if (item instanceof ClickableAreaBlock) {
                ClickableAreaBlock area = (ClickableAreaBlock) item;
                view = area.getView(context);
                params = new FrameLayout.LayoutParams(area.getWidth(), area.getHeight());
                // Relative to the block: block margin-left 100 and area x 20 give 120. Inside a
                // popup the margins are 0, so x alone.
                params.leftMargin = itemParams.leftMargin + area.getX();
                params.topMargin = itemParams.topMargin + area.getY();
                tempBlockIds.add(block.getId());
                // Keyed by block id, so with several areas in one block the last one's view is
                // kept.
                tempBlockMap.put(block.getId(), view);
            } else if (item instanceof HtmlBlock) {
                WebView webView = ((HtmlBlock) item).getView(context);
                webView.setBackgroundColor(Color.TRANSPARENT);
                // the page is laid out for the issue's size, like the blocks
                webView.setInitialScale(Math.round(scale * 100));
                webView.setWebViewClient(new AlvavexWebViewClient(context, 0, -1, block.getId()));
                view = webView;
            } else {
                view = item.getView(context);
            }
            if (view == null) {
                // Items whose getView returns null are left out.
                continue;
            }
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            target.addView(view, params);
            views.add(view);
        }
        return views;
    }

    public static boolean isFileSizeMoreThanOneMb(String path) {
        // File.length is 0 for a missing file, so a missing file gives false.
        return new File(path).length() > ONE_MB;
    }
}
