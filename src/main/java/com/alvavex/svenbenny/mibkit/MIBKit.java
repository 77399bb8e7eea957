/*
 * Builds the reader view for one issue. It inflates the main layout and sizes the issue pager and
 * its frame from the issue's dimensions, scaled to the display. It then attaches the page adapter
 * at the requested start page. The navigation type and the number of verticals decide whether a
 * scrubber drawer is attached, hidden or left detached, and whether a page indicator is tied to
 * it. An overlay pager is set up over the same pages when overlays exist, and an "Issue Opened"
 * event is posted on the default EventBus.
 */
package com.alvavex.svenbenny.mibkit;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.alvavex.svenbenny.mibkit.adapters.IssueViewerAdapter;
import com.alvavex.svenbenny.mibkit.adapters.OverlayAdapter;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.interfaces.FavoriteCallbacks;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.utils.RenderUtils;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.mibkit.views.OverlayViewPager;
import com.alvavex.svenbenny.mibkit.views.RectPageIndicator;
import com.alvavex.svenbenny.mibkit.views.ScrubberDrawer;

import de.greenrobot.event.EventBus;

/**
 * Holds no per-view state: each call inflates and returns a new view tree and keeps no reference
 * to it.
 */
public class MIBKit {
  private static final String LOG_TAG = MIBKit.class.getSimpleName();

  /*
   * Creates Issue View without publication and device IDs
   * @Param fragment Current Fragment to use Fragment Manager for Adapters
   */
  public View createIssueView(Fragment fragment, FavoriteCallbacks favoriteCallbacks, int start, MIBIssue issue, boolean isOffline) {
    // Passes null publication and device IDs through to the adapter and otherwise behaves like the
    // full overload.
    return createIssueView(fragment, favoriteCallbacks, start, issue, null, null, isOffline);
  }

  /*
   * Creates Issue View + Overlay if available
   * @Param fragment Current Fragment to use Fragment Manager for Adapters
   */
  public View createIssueView(Fragment fragment, FavoriteCallbacks favoriteCallbacks, int start, MIBIssue issue, String publicationID, String deviceID, boolean isOffline) {
    LayoutInflater inflater = fragment.getLayoutInflater(null);
    View view = inflater.inflate(R.layout.main_content, null);

    final IssueViewPager pager = (IssueViewPager) view.findViewById(R.id.pager);
    pager.setMIBIssue(issue, isOffline);

    int targetWidth = issue.getIssueWidth();
    int targetHeight = issue.getIssueHeight();

    IssueSize size = new IssueSize(targetHeight, targetWidth);

    float scaleFactor = RenderUtils.calcScaleFactor(fragment.getResources().getDisplayMetrics(), size);

    // The compound multiplications truncate back to int, e.g. a native height of 1024 with a scale
    // factor of 0.75 becomes 768.
    targetHeight *= scaleFactor;
    targetWidth *= scaleFactor;

    int orientation = fragment.getResources().getConfiguration().orientation;

    IssueViewerAdapter issueViewerAdapter =
          new IssueViewerAdapter(fragment.getChildFragmentManager(), issue, favoriteCallbacks, fragment.getActivity().getApplicationContext(),publicationID, deviceID, isOffline);

    // The pager and the overlay are made square at the larger scaled side, e.g. 768x1024 gives
    // 1024x1024. Only issues with compact verticals shown in portrait keep the size from the
    // layout.
    int tempParamSize = Math.max(targetHeight, targetWidth);
    if(!issue.isVerticalsCompact() || orientation != Configuration.ORIENTATION_PORTRAIT) {
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        params.height = tempParamSize;
        params.width = tempParamSize;
        pager.setLayoutParams(params);
    }

    FrameLayout frame = view.findViewById(R.id.issueViewFrame);
    // landscape swaps width and height of the frame
    RelativeLayout.LayoutParams frameParams = 
      (orientation == Configuration.ORIENTATION_PORTRAIT ?  
        new RelativeLayout.LayoutParams(targetWidth, targetHeight) :
        new RelativeLayout.LayoutParams(targetHeight, targetWidth));
    frame.setLayoutParams(frameParams);

    // The adapter is set before setCurrentItem so that start refers to a page the adapter
    // supplies. The offscreen page limit comes from a resource integer.
    pager.setAdapter(issueViewerAdapter);
    pager.setOffscreenPageLimit(pager.getResources().getInteger(R.integer.offscreenPageLimit));
    pager.setCurrentItem(start);

    ScrubberDrawer scrubberView = (ScrubberDrawer) inflater.inflate(R.layout.scrubber_view, null);

    // Default navigation needs more than one vertical; in that case the scrubber is attached at
    // the bottom of the root RelativeLayout.
    if(issue.getNavigationType() == MIBIssue.NavigationType.Default && issue.getVerticalList().size() > 1){
      scrubberView.setMIBIssue(issue, isOffline);

      int height = (int) fragment.getResources().getDimension(R.dimen.default_scrubber_height);
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
      ((RelativeLayout) view).addView(scrubberView, layoutParams);

      //Default scrubber view below the pager
      layoutParams.addRule(RelativeLayout.BELOW, R.id.pager);
      // These rules go onto the same params object that addView already received, so they still
      // take effect at the next layout.
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

      //User can swipe Issue
      if(!issue.isIssueNavigationIndicatorsDisabled()) {
        RectPageIndicator indicator = view.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setRectHeights(issue.getVerticalHeightList());
        // The indicator now holds the pager and passes its page-change callbacks on to the
        // scrubber.
        indicator.setOnPageChangeListener(scrubberView);
      }
    // only links: disable swipe and scrubber
    }else if((issue.getNavigationType() == MIBIssue.NavigationType.Links || issue.getNavigationType() == MIBIssue.NavigationType.LinksNoChrome)
                && issue.getVerticalList().size() > 1) {
        // Link-only navigation turns swiping off. The scrubber is never added to the view in this
        // branch, so only the detached instance is hidden.
        pager.setUserCanSwipe(false);
        scrubberView.setVisibility(View.GONE);
    // links and menu in scrubber
    }else if((issue.getNavigationType() == MIBIssue.NavigationType.LinksScrubber)
                && issue.getVerticalList().size() > 1) {
        //User can't swipe Issue
        pager.setUserCanSwipe(false);
        // Same bottom scrubber as the default case, but swiping stays off and no page indicator is
        // linked.
        scrubberView.setMIBIssue(issue, isOffline);

        int height = (int) fragment.getResources().getDimension(R.dimen.default_scrubber_height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        ((RelativeLayout) view).addView(scrubberView, layoutParams);

        //Default scrubber view below the pager
        layoutParams.addRule(RelativeLayout.BELOW, R.id.pager);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }else{
        //No scrubbers
        scrubberView.setVisibility(View.GONE);
    }

    OverlayViewPager overlayPager = (OverlayViewPager) view.findViewById(R.id.overlay);
    // Set up only for a non-null, non-empty overlay list. It uses the same child fragment manager,
    // start page and square sizing rule as the main pager; otherwise it is hidden.
    if(issue.getOverlay() != null && issue.getOverlay().size() > 0) {
        overlayPager.setAdapter(new OverlayAdapter(fragment.getChildFragmentManager(), issue, isOffline));
        overlayPager.setOffscreenPageLimit(pager.getResources().getInteger(R.integer.offscreenPageLimit));
        overlayPager.setCurrentItem(start);

        if(!issue.isVerticalsCompact() || orientation != Configuration.ORIENTATION_PORTRAIT) {
          ViewGroup.LayoutParams overlayParams = overlayPager.getLayoutParams();
          overlayParams.height = tempParamSize;
          overlayParams.width = tempParamSize;
          overlayPager.setLayoutParams(overlayParams);
        }
    }else{
        overlayPager.setVisibility(View.GONE);
    }

    //Analytics Hit
    AnalyticsEvent e = new AnalyticsEvent();
    // Both the issue and article parameters carry the issue GUID.
    e.mEventDescription = "Issue Opened";
    e.mParameters.put("issue", issue.getIssueGUID());
    e.mParameters.put("article", issue.getIssueGUID());
    EventBus.getDefault().post(e);

    //Empty issue: black frame that toggles the scrubber on tap
    if(issue.getVerticalList().isEmpty()) {
      // An empty vertical list always lands in the no-scrubber branch above, since every scrubber
      // case needs more than one vertical.
      frame.setBackgroundColor(Color.BLACK);
      frame.setOnClickListener(new ScrubberToggleListener());
    }
    return view;
  }
}
