package com.alvavex.semblekit.blockviews;

import android.content.Context;

import com.alvavex.semblekit.model.blocks.GroupBlock;
import com.alvavex.semblekit.utils.Rect;

/**
 * The view of a GroupBlock. The blocks of a group keep their place relative to it: when the group
 * is moved down or up by the blocks above it, renderRect moves a member's rect by as much.
 */
public class GroupView extends BlockView {

    public GroupView(Context context, GroupBlock block) {
        super(context, block);
    }

    @Override
    public Rect renderRect(Rect memberRect, float contentWidth) {
        final Rect rect = new Rect(memberRect);
        // Example: a group laid out at top 100 and now at 140 gives dy 40, so each member moves
        // down 40; left and right stay.
        final float dy = getActualRect().top - originalRect(contentWidth).top;
        rect.top += dy;
        rect.bottom += dy;
        return rect;
    }
}
