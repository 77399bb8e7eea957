/*
 * Supplies a ViewPager with one VerticalFragment per overlay entry of a MIB issue, optionally in
 * reverse order. getItem turns an overlay id into the local vertical path and name.
 * instantiateItem and restoreState record the resulting fragments by position, and destroyItem
 * drops them again. getFragment reads that map, and because getItemPosition always returns
 * POSITION_NONE, every data-set change rebuilds all overlay pages.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alvavex.svenbenny.mibkit.fragments.VerticalFragment;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.utils.LogUtils;

public class OverlayAdapter extends FragmentStatePagerAdapter {

    private static String LOG_TAG = "OverlayAdapter";
    private FragmentManager mFragmentManager;
    private MIBIssue mMibIssue;
    /**
     * When reading backwards, pager position p shows overlay entry size - 1 - p; the map holds the
     * live fragment for each instantiated position.
     */
    private boolean mReadMibBackwards;private SparseArray<VerticalFragment> mPageReferenceMap;

    public OverlayAdapter(FragmentManager rFragmentManager, MIBIssue rMibIssue, boolean readMibBackwards) {
        super(rFragmentManager);
        this.mFragmentManager = rFragmentManager;
        this.mMibIssue = rMibIssue;
        this.mReadMibBackwards = readMibBackwards;
        this.mPageReferenceMap = new SparseArray<>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Keeps getFragment from handing out a fragment the pager has removed.
        this.mPageReferenceMap.remove(position);
        LogUtils.d(LOG_TAG, "destroyItem " + position);
    }

    public VerticalFragment getFragment(int position) {
        // Falls back to the last page's fragment when nothing is stored at the position, e.g.
        // position 7 in a 3-page overlay returns whatever is stored at index 2, which may itself
        // be null.
        if (this.mPageReferenceMap.get(position) == null)
            return mPageReferenceMap.get(getCount() - 1);
        return mPageReferenceMap.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        LogUtils.d(LOG_TAG, "getItem: " + position);
        String link;
        // Computed on every call but used only when reading backwards; with 4 overlay entries,
        // position 0 gives index 3.
        int realPosition = this.mMibIssue.getOverlay().size() - 1 - position;
        if (this.mReadMibBackwards)
            link = this.mMibIssue.getOverlay().get(realPosition).getId();
        else
            link = this.mMibIssue.getOverlay().get(position).getId();
        // The overlay id doubles as the vertical's file link, and the display name is looked up
        // from that link.
        String verticalHTMLUrl = this.mMibIssue.getMIBPath() + "/verticals/" + link;

        String verticalName = this.mMibIssue.getVerticalNameFromLink(link);

        IssueSize issueSize = new IssueSize(this.mMibIssue.getIssueHeight(), this.mMibIssue.getIssueWidth());
        // Compared with the issue viewer's pages, this passes no favourite callbacks, a hot zone
        // margin of 0, bookmarks off, and an extra trailing true flag.
        return VerticalFragment.newInstance(position, verticalHTMLUrl, null, this.mMibIssue.getIssueGUID(),
                this.mMibIssue.getMIBPath(), 0, verticalName, issueSize, this.mMibIssue.isDeckViewSlideIndicatorsDisabled(),
                this.mMibIssue.isVerticalsCompact(), false, this.mMibIssue.getVersion(), this.mMibIssue.getOrientation(), true,
                this.mMibIssue);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast holds for pages built here because getItem only produces VerticalFragments.
        VerticalFragment fragment = (VerticalFragment) super.instantiateItem(container, position);
        if (fragment != null) {
            fragment.getView();
        }
        LogUtils.d(LOG_TAG, "instantiateItem " + position);
        mPageReferenceMap.put(position, fragment);
        return fragment;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // After the base class restores fragments, keys of the form f followed by the page index
        // are parsed back into the reference map.
        super.restoreState(state, loader);
        if (state != null) {
            Bundle bundle = (Bundle) state;
            this.mPageReferenceMap.clear();
            for (String key : bundle.keySet()) {
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    VerticalFragment fragment = (VerticalFragment) this.mFragmentManager.getFragment(bundle, key);
                    if (fragment != null) {
                        this.mPageReferenceMap.put(index, fragment);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Zero when the issue is null, its overlay list is null or the overlay list is empty.
        return (this.mMibIssue != null && this.mMibIssue.getOverlay() != null && this.mMibIssue.getOverlay().size() > 0) ? this.mMibIssue.getOverlay().size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Always POSITION_NONE, so notifyDataSetChanged destroys and rebuilds every overlay page,
        // for instance after setMIBIssue swaps the issue.
        return POSITION_NONE;
    }

    /**
     * Only swaps the reference; pages pick up the new issue when the pager calls getCount and
     * getItem again.
     */
    public void setMIBIssue(MIBIssue rMibIssue) {
        this.mMibIssue = rMibIssue;
    }
}
