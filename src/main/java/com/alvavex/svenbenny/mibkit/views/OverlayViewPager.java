package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.adapters.OverlayAdapter;
import com.alvavex.svenbenny.mibkit.fragments.VerticalFragment;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.renderers.BlockRenderer;
import com.alvavex.svenbenny.mibkit.utils.LogUtils;
import com.alvavex.svenbenny.mibkit.utils.MIBUtils;
import com.alvavex.svenbenny.mibkit.utils.RenderUtils;

import java.util.HashSet;

/**
 * Pager for the overlay layer that decides whether a touch belongs to overlay content or should be
 * forwarded to the issue pager behind it.
 */
public class OverlayViewPager extends ViewPager {

	private static final String LOG_TAG = "OverlayViewPager";
	/**
	 * 1 when the last touch hit overlay content, 0 when it hit empty space; passed to the deck's
	 * own hit test.
	 */
	private int isTouchOnOVP = 0;
	/**
	 * Static, so the gesture state is shared by every instance of this pager.
	 */
	private static boolean moveFinished = true;

	public OverlayViewPager(Context context) {
		this(context, null);
	}
	
	public OverlayViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Returns true when the touch hits nothing interactive on the overlay: no clickable area, no
	 * opaque image pixel, no web view.
	 */
	private boolean isTouchOnEmpty(MotionEvent event) {
		boolean val = true;
		boolean overlayOpaque = false;
		
		ViewGroup overlay = (OverlayViewPager) findViewById(R.id.overlay);
		
		View tempBlock = (ClickableAreaBlock.ClickableAreaView) MIBUtils.checkTouchArea(overlay, event, ClickableAreaBlock.ClickableAreaView.class, 0);
		
		// check if any blocks/popups are created temporarily
		if(tempBlock!=null) {
			
			HashSet<String> tempBlocks = BlockRenderer.tempBlockIds;
			HashSet<String> tempPopups = BlockRenderer.tempPopupIds;
			
			// A clickable area that is one of the temporary blocks makes the touch non-empty at
			// once.
			for(String bid : tempBlocks) {
				View b = BlockRenderer.tempBlockMap.get(bid);
				
				if(b!=null && b.getId() == tempBlock.getId()) {
					val = false;
					overlayOpaque = true;
					break;
				}
			}
			
			// a temporary block was touched, stop processing
			if(overlayOpaque) {
				return val;
			}
			
			/*
			 * if a popup intersects the clickable area, it should be the topmost element then.
			 */
			for(String pid : tempPopups) {
				View t = BlockRenderer.tempPopMap.get(pid);
				
				// we have an active popup
				if(t!=null) {
					
					// check for all layouts in the overlay
					for(int i=0;i<overlay.getChildCount();i++) {
						View v = overlay.getChildAt(i).findViewById(RenderUtils.getValidHashIdFromString(pid));
						
						// if the clickable region intersects a popup, that popup has priority
						if(v!=null) { 
							Rect popupRect = new Rect();
							v.getGlobalVisibleRect(popupRect);
							Rect clickRect = new Rect();
							tempBlock.getGlobalVisibleRect(clickRect);
							
							// does the popup really intersect the clickable area?
							boolean inters = popupRect.intersect(clickRect);
							
							if(inters) {
								// an invisible popup over the clickable area counts as an empty touch
								if(v.getVisibility()==View.INVISIBLE) {
									// An invisible popup over the clickable area takes priority
									// and makes the touch count as empty.
									return true;
								}
							}
						}
						
					}
					
					
				}
			}
			
			// a touched clickable area is not empty
			val = false;
		}
		
		ImageView touchedImg = (ImageView) MIBUtils.checkTouchArea(overlay, event, ImageView.class, 0);
		
		// determines if there is any opaque (image) element that was hit
		if(touchedImg!=null) {
			
			// Only opaque pixels of an image count as a hit, so transparent parts of an image let
			// the touch through.
			if(MIBUtils.touchOnOpaque(touchedImg, event)) {
				val = false;
			}
			
		}
		
		WebView touchedWeb = (WebView) MIBUtils.checkTouchArea(overlay, event, WebView.class, 0);
		
		if(touchedWeb!=null) {
			val = false;
		}
		
		return val;			
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// remember whether the touch hits something on the overlay
		
		if(isTouchOnEmpty(ev)) {
			isTouchOnOVP = 0;
		}
		else {
			isTouchOnOVP = 1;
		}
		
		OverlayAdapter instance = (OverlayAdapter) getAdapter();
		TowerScrollView scrollView = (TowerScrollView) findViewById(R.id.TowerView);
		DeckViewPager deckView = (DeckViewPager) findViewById(R.id.deckViewPager);
		
		VerticalFragment currentFragment = instance.getFragment(getCurrentItem());
		
		// If we dont have either a deck or a tower, bail out, probably blocks only
		if((scrollView.getVisibility() != View.VISIBLE || scrollView.getChildCount() == 0) && (deckView.getVisibility() != View.VISIBLE || deckView.getChildCount() <= 0)) {
			LogUtils.d(LOG_TAG, "overlay has neither tower or deck");
			return false;
		}
		
		int act = ev.getAction();
		// As soon as we start a touch gesture with the issue through here, consume event but only for a 
		// movement gesture (finger down + movement). Any single touch only, passes in regular.
		
		if(!moveFinished && (act & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
			LogUtils.d(LOG_TAG, "Steal "+ev.getAction()+" finished "+moveFinished);
			return false;
		}
		else if(!moveFinished && (act & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			moveFinished = true;
			// End of move, pass in regular now
			LogUtils.d(LOG_TAG, "Steal "+ev.getAction()+" finished "+moveFinished);
			return false;
		}
		else if(!moveFinished) {
			// Any other action mid-gesture ends the gesture, and the event is then judged like a
			// new one below.
			moveFinished = true;
			LogUtils.d(LOG_TAG, "Reset, finished "+moveFinished);
		} 
		
		// Sometimes the issue scrollablearea is touched but sends the event through to the view pager
		// therefore, if we start touching, and the current scrollablearea is touched(view rect) we stop the propogation
		// upwards. This ensures scrolling of issues
		
		boolean gotSecondTower = true;
		TowerScrollView currentView = currentFragment.getTowerScrollView();
		
		if(currentView == null) {
			boolean isWithinTowerScroll = scrollView.isTouchOnEmpty(ev);
			if(isWithinTowerScroll) {
				gotSecondTower = false;
			}
			else {
				gotSecondTower = !scrollView.isTouchOnEmpty(ev);
			}
		}
		else {
			boolean isWithinTowerScroll = currentView.isTouchOnEmpty(ev);
			gotSecondTower = !isWithinTowerScroll;
		}

		// if the overlay gets a touch down, and either the towerview/scrollablearea are NOT touched on it's view
		// do not steal, let this event go through. In any other case, never steal and do not let the events pass to the list of overlay fragments!
		/*
		 * The divide here, is that we have tower and deck shown, so a "tower on push", theres an overlay that covers 
		 * the opaque image, meaning the touch will not get here. However, towers are smaller so we should only grab
		 * events that "originate" outside the tower and that does not touch anything else than the pager.
		 * 
		 */
		if(moveFinished && (	!scrollView.isTouchOnEmpty(ev)						// if the tower intersects the tap, the tower has priority and we should not do anything
								|| !deckView.isTouchOnEmpty(ev, isTouchOnOVP)		// if the deck intersects the tap, meaning we have a popped deck, it has priority as well
								|| gotSecondTower									// dont pass down multitap
								|| !isTouchOnEmpty(ev)) 							// if we touch on a block, popup or anything else clickable, stop interference, handle the touch ourselves
								&& ev.getAction() == MotionEvent.ACTION_DOWN) {
			moveFinished = false;
			LogUtils.d(LOG_TAG, "First down, Steal "+ev.getAction()+" finished "+moveFinished);
			// start of move, never steal and pass in regular from now on
			return false;
		}
		
		LogUtils.d(LOG_TAG, "Send along "+ev.getAction()+" finished "+moveFinished);
		
		// ugly hack to get forwarding of the touch event
		IssueViewPager pager = (IssueViewPager) ( ((View) getParent().getParent()).findViewById(R.id.pager));
		// Forwarding by hand to the issue pager found two levels up; returning true keeps this
		// pager's own children from receiving the event.
		pager.onTouchEvent(ev);
		return true;
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent ev) {
		// remember whether the touch hits something on the overlay
		
		if(isTouchOnEmpty(ev)) {
			isTouchOnOVP = 0;
		}
		else {
			isTouchOnOVP = 1;
		}
		
		// Only records the hit state and never consumes the touch.
		return false;
	}
	
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
		if(!(OverlayAdapter.class.isInstance(adapter))) {
			// getFragment in onInterceptTouchEvent requires an OverlayAdapter, so other adapters
			// are rejected here.
			throw new IllegalArgumentException("Adapter must be of type OverlayAdapter");
		}
		
		super.setAdapter(adapter);
	}
	
	
	
	
	
}
