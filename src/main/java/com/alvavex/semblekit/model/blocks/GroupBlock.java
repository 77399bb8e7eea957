package com.alvavex.semblekit.model.blocks;

import android.content.Context;

import com.alvavex.semblekit.blockviews.BlockView;
import com.alvavex.semblekit.blockviews.GroupView;

import java.io.File;

/**
 * A group of blocks ("class": "GroupBlock"); it draws nothing itself. On an equal top it sorts
 * before other blocks (see Block.compareTo).
 */
public class GroupBlock extends Block {

    @Override
    public BlockView getView(Context context, File cacheDir) {
        // GroupView moves its members' rects along with the group, so a group needs a view even
        // though it draws nothing.
        return new GroupView(context, this);
    }
}
