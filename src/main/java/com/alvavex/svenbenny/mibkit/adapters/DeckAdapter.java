package com.alvavex.svenbenny.mibkit.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.renderers.SlideRenderer;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.views.SlideView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the slides of a deck
 */
public class DeckAdapter extends PagerAdapter {
    /** Key: Slide id | Value: Saved instance state of the slide */
    private Map<String, SparseArray<Parcelable>> mSlideStates;
    /** List of slides for the overview */
    private List<Slide> mSlides;
    /** View context */
    private Context mContext;
    /** Size of the issue */
    private IssueSize mIssueSize;
    /** Scale factor */
    private float mScaleFactor;
    /** List of SlideViews */
    private SparseArray<SlideView> mViews;

    /**
     * Constructor to initialise the deck adapter
     *
     * @param slides List of slides for the overview
     * @param context View context
     * @param issueSize Size of the issue
     * @param scaleFactor Scale factor
     */
    public DeckAdapter(List<Slide> slides, Context context, IssueSize issueSize, float scaleFactor) {
        this.mSlides = slides;
        this.mContext = context;
        this.mIssueSize = issueSize;
        this.mScaleFactor = scaleFactor;
        this.mViews = new SparseArray<>();
        this.mSlideStates = new HashMap<>();
    }

    @Override
    public int getCount() {
        return mSlides == null ? 0 : mSlides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (SlideView.class.isInstance(object)) {
            // The view is dropped from the live map before its state is saved, so saveState never
            // writes this page twice.
            mViews.delete(position);
            SparseArray<Parcelable> slideState = new SparseArray<Parcelable>();
            ((SlideView) object).saveHierarchyState(slideState);
            // State is keyed by slide id, not position, so it follows the slide if the list is
            // reordered between destroy and re-create.
            mSlideStates.put(mSlides.get(position).getId(), slideState);
            container.removeView(((SlideView) object));
        }
    }

    /**
     * Get a slide by its position
     *
     * @param position Position of the wanted slide
     *
     * @return The wanted slide on success; null otherwise
     */
    public Slide getSlide(int position) {
        if (mSlides != null && position >= 0 && position < mSlides.size()) {
            return mSlides.get(position);
        } else {
            return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final View view = SlideRenderer.render(mContext, mSlides.get(position), mIssueSize, mScaleFactor);

        // Set a unique ID on every page view
        view.setId(position);
        String slideId = mSlides.get(position).getId();
        // Saved state is used once and removed, so a later re-create of the same slide starts from
        // the view's current state.
        SparseArray<Parcelable> saved = mSlideStates.get(slideId);
        if (saved != null) {
            view.restoreHierarchyState(saved);
            mSlideStates.remove(slideId);
        }

        ((SparseArray) mViews).put(position, view);

        container.addView(view);

        return view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            // Keep slide states
            for (Slide slide : mSlides) {
                // Every slide gets an entry, null when the bundle has none for its id;
                // instantiateItem then skips restoring for that slide.
                mSlideStates.put(slide.getId(), bundle.getSparseParcelableArray(slide.getId()));
            }
        }
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // States of destroyed pages go in first; live views below overwrite any entry with the
        // same slide id.
        if (mSlideStates.size() > 0) {
            state = new Bundle();
            for (Map.Entry<String, SparseArray<Parcelable>> entry : mSlideStates.entrySet()) {
                state.putSparseParcelableArray(entry.getKey(), entry.getValue());
            }
        }
        // Save all currently initialized slides
        if (state == null) {
            state = new Bundle();
        }
        // Pages still on screen were never passed to destroyItem, so their state is only captured
        // here.
        for (int index = 0; index < mViews.size(); index++) {
            int pos = mViews.keyAt(index);
            SlideView slideView = mViews.get(pos);
            SparseArray<Parcelable> slideState = null;
            if(slideView != null) {
                slideState = new SparseArray<>();
                slideView.saveHierarchyState(slideState);
            }
            if (slideState != null) {
                state.putSparseParcelableArray(mSlides.get(pos).getId(), slideState);
            }
        }
        return state;
    }
}
