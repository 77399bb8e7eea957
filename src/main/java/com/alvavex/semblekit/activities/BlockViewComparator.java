/*
 * Orders BlockView objects by casting both arguments and delegating to BlockView's own compareTo.
 */
package com.alvavex.semblekit.activities;

import com.alvavex.semblekit.blockviews.BlockView;

import java.util.Comparator;

public final class BlockViewComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        return ((BlockView) o1).compareTo((BlockView) o2);
    }
}
