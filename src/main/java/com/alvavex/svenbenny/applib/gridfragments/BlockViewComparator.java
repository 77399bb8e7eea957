/*
 * Orders BlockViews by their own compareTo, casting both raw arguments, so a list of them can be
 * sorted.
 */
package com.alvavex.svenbenny.applib.gridfragments;

import com.alvavex.semblekit.blockviews.BlockView;

import java.util.Comparator;

public final class BlockViewComparator implements Comparator {
    @Override
    public final int compare(Object arg0, Object arg1) {
        return ((BlockView) arg0).compareTo((BlockView) arg1);
    }
}
