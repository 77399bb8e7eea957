// Stand-in for com.viewpagerindicator:library (ViewPagerIndicator), served only as an apklib on the old support library.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * An indicator of a ViewPager's pages that takes the pager's page change listener slot and passes
 * the changes on to its own listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
