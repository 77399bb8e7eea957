/*
 * Supplies a ViewPager with one fragment per vertical of a MIB issue, optionally in reverse order,
 * and shows a loading fragment while a vertical is not yet on disk. getItem maps the pager
 * position to a vertical. When an issue URL is set and that vertical is not downloaded, it posts a
 * download event bound to a new loading fragment; otherwise it builds a VerticalFragment from the
 * local files. instantiateItem records each VerticalFragment in a position map, destroyItem and
 * restoreState keep that map in step, and getFragment reads from it. Loading pages report
 * POSITION_NONE, so a data-set change rebuilds them through getItem.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alvavex.svenbenny.mibkit.events.DownloadVerticalEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalDownloadListenerEvent;
import com.alvavex.svenbenny.mibkit.fragments.VerticalFragment;
import com.alvavex.svenbenny.mibkit.fragments.VerticalLoadingFragment;
import com.alvavex.svenbenny.mibkit.interfaces.FavoriteCallbacks;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;
import com.alvavex.svenbenny.mibkit.services.download.MIBDownloadService;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.utils.LogUtils;
import com.alvavex.svenbenny.mibkit.utils.PreviewProductSharedPreferences;

import de.greenrobot.event.EventBus;

public class IssueViewerAdapter extends FragmentStatePagerAdapter {

    private static String LOG_TAG = "IssueViewerAdapter";
    private FragmentManager mFragmentManager;
    private FavoriteCallbacks mFavoriteCallbacks;
    private MIBIssue mMibIssue;
    /**
     * When true, pager position p shows vertical size - 1 - p, so the first page is the last
     * vertical.
     */
    private boolean mReadMibBackwards;
    /**
     * Maps a pager position to the live VerticalFragment at that position; loading pages are never
     * stored, so getFragment returns null for them.
     */
    private SparseArray<VerticalFragment> mPageReferenceMap;
    private Context mContext;
    private String mIssueUrl;
    private String mUserAgent;

    public IssueViewerAdapter(FragmentManager rFragmentManager, MIBIssue rMibIssue, FavoriteCallbacks rFavoriteCallbacks, Context rContext,
                              String issueUrl, String userAgent, boolean readMibBackwards) {
        super(rFragmentManager);
        this.mFragmentManager = rFragmentManager;
        this.mMibIssue = rMibIssue;
        this.mReadMibBackwards = readMibBackwards;
        this.mFavoriteCallbacks = rFavoriteCallbacks;
        this.mPageReferenceMap = new SparseArray<>();
        this.mContext = rContext;
        this.mIssueUrl = issueUrl;
        this.mUserAgent = userAgent;
    }

    /**
     * Creates the VerticalFragment
     *
     * @param position Position of the vertical
     * @return {@link VerticalFragment}
     */
    private VerticalFragment createVerticalFragment(int position, VerticalListElement verticalListElement) {
        // The vertical's HTML is read from the issue's local MIB folder under verticals/, e.g. a
        // link of a.html gives <MIBPath>/verticals/a.html.
        String urlToLocalHTML = this.mMibIssue.getMIBPath() + "/verticals/" + verticalListElement.getLink();

        IssueSize issueSize = new IssueSize(this.mMibIssue.getIssueHeight(), this.mMibIssue.getIssueWidth());

        return VerticalFragment.newInstance(position, urlToLocalHTML, this.mFavoriteCallbacks,
                this.mMibIssue.getIssueGUID(), this.mMibIssue.getMIBPath(), this.mMibIssue.getHotZoneMargin(), verticalListElement.getName(),
                issueSize, this.mMibIssue.isDeckViewSlideIndicatorsDisabled(), this.mMibIssue.isVerticalsCompact(), this.mMibIssue.isBookmarksEnabled(),
                this.mMibIssue.getVersion(), this.mMibIssue.getOrientation(), this.mMibIssue);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LogUtils.d(LOG_TAG, "destroyItem p: " + position + " o: " + object.toString());
        super.destroyItem(container, position, object);
        // Drop the reference so getFragment stops returning a fragment the pager has removed.
        this.mPageReferenceMap.remove(position);
        // A loading fragment that leaves the pager is unregistered from download updates; its
        // vertical is found with the same index mapping getItem used.
        if (object instanceof VerticalLoadingFragment) {
            int realPosition;
            if (this.mReadMibBackwards) {
                // E.g. 5 verticals read backwards: position 1 maps to index 3.
                realPosition = this.mMibIssue.getVerticalList().size() - 1 - position;
                EventBus.getDefault().post(new VerticalDownloadListenerEvent(VerticalDownloadListenerEvent.ACTION_REMOVE, (VerticalLoadingFragment) object, mIssueUrl,
                        this.mMibIssue.getVerticalList().get(realPosition).getLink()));
            } else {
                EventBus.getDefault().post(new VerticalDownloadListenerEvent(VerticalDownloadListenerEvent.ACTION_REMOVE, (VerticalLoadingFragment) object, mIssueUrl,
                        this.mMibIssue.getVerticalList().get(position).getLink()));
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        VerticalListElement verticalListElement;
        LogUtils.d(LOG_TAG, "getItem: " + position);
        if (this.mReadMibBackwards) {
            // With 6 verticals, pager position 0 reads index 5 and position 5 reads index 0.
            int realPosition = this.mMibIssue.getVerticalList().size() - 1 - position;
            verticalListElement = this.mMibIssue.getVerticalList().get(realPosition);
        } else {
            verticalListElement = this.mMibIssue.getVerticalList().get(position);
        }

        // A null issue URL skips the download check, so every page is then built as a
        // VerticalFragment straight from local files.
        if (mIssueUrl != null
                && !MIBDownloadService.isVerticalDownloaded(this.mMibIssue.getMIBPath(), verticalListElement.getLink())) {

            // Preview preferences are read fresh each time a loading page is created.
            PreviewProductSharedPreferences previewProductSharedPreferences = new PreviewProductSharedPreferences(this.mContext);

            // The counts passed here come from the page count; with 10 pages at position 2 they
            // are 8 and 13.
            VerticalLoadingFragment verticalLoadingFragment = VerticalLoadingFragment.newInstance(verticalListElement.getName(),
                    verticalListElement.getLink(), this.mMibIssue.isVerticalsCompact(), position, mMibIssue.getMIBPath(),
                    mIssueUrl, mUserAgent, getCount() - position, getCount() + 3,
                    previewProductSharedPreferences.getPreviewEnabled(), previewProductSharedPreferences.getProductPreview(), previewProductSharedPreferences.getProductEntitled(), previewProductSharedPreferences.getProductVerticalIndex());

            // The download request is posted together with the loading fragment that will show
            // this vertical.
            EventBus.getDefault().post(new DownloadVerticalEvent(mIssueUrl, mUserAgent, mMibIssue.getMIBPath(), verticalListElement.getLink(), verticalLoadingFragment, getCount() - position,
                    previewProductSharedPreferences.getPreviewEnabled(), previewProductSharedPreferences.getProductPreview(), previewProductSharedPreferences.getProductEntitled(), previewProductSharedPreferences.getProductVerticalIndex()));

            return verticalLoadingFragment;
        }

        return createVerticalFragment(position, verticalListElement);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LogUtils.d(LOG_TAG, "instantiateItem " + position);

        // super returns either a fragment restored from saved state or one built by getItem;
        // callbacks are set here in both cases, and only VerticalFragments enter the reference
        // map.
        Object object = super.instantiateItem(container, position);
        if (VerticalFragment.class.isInstance(object)) {
            ((VerticalFragment) object).setFavoriteCallbacks(this.mFavoriteCallbacks);
            this.mPageReferenceMap.put(position, (VerticalFragment) object);
        }

        return object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // The base class restores the fragments first; the bundle keys of the form f followed by
        // the page index are then parsed back to rebuild the reference map, skipping entries that
        // are not VerticalFragments.
        super.restoreState(state, loader);
        if (state != null) {
            Bundle bundle = (Bundle) state;
            this.mPageReferenceMap.clear();
            for (String key : bundle.keySet()) {
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment fragment = this.mFragmentManager.getFragment(bundle, key);
                    if (fragment != null && VerticalFragment.class.isInstance(fragment)) {
                        this.mPageReferenceMap.put(index, (VerticalFragment) fragment);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Zero when no issue is set; with an issue, the vertical list itself is read without a
        // null check.
        return this.mMibIssue != null ? this.mMibIssue.getVerticalList().size() : 0;
    }

    public VerticalFragment getFragment(int position) {
        return mPageReferenceMap.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create a loading page on
        // notifyDataSetChanged, so getItem runs its download check again; other pages keep their
        // fragment.
        if (VerticalLoadingFragment.class.isInstance(object)) {
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    /**
     * Only swaps the reference; getCount and getItem read the new issue on their next call.
     */
    public void setMIBIssue(MIBIssue rMibIssue) {
        this.mMibIssue = rMibIssue;
    }
}
