/*
 * Routes touches inside a frame holding a tower scroll view, a deck pager and a bookmark icon, all
 * found by id. It intercepts only when the tower is visible, has children, is not scrolling and
 * the touch is on its empty area away from the bookmark. Routing flags, reset on each down, then
 * decide in onTouchEvent whether events go to the deck, the tower or the parent IssueViewPager. A
 * gesture detector watches every event so a single tap in such an area reaches the deck.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.utils.LogUtils;

public class VerticalView extends FrameLayout {

    private static final String LOG_TAG = VerticalView.class.getSimpleName();
    private GestureDetector mVerticalGestureDetector;
    private boolean mSendTouchToDeck = false;
    private boolean mSendTouchToTower = false;
    private boolean mSendTouchToViewPager = false;
    private boolean mStealEvent;

    public VerticalView(Context context) {
        this(context, null, 0);
    }

    public VerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mVerticalGestureDetector = new GestureDetector(context, new VerticalGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A new gesture starts with no route and no claim on the tap.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            mStealEvent = false;
            mSendTouchToDeck = false;
            mSendTouchToTower = false;
            mSendTouchToViewPager = false;
        }
        mVerticalGestureDetector.onTouchEvent(ev);
        TowerScrollView towerScrollView = (TowerScrollView)findViewById(R.id.TowerView);
        if(towerScrollView != null && towerScrollView.getVisibility() == VISIBLE && towerScrollView.getChildCount() != 0 && towerScrollView.isTouchOnEmpty(ev) && !isTouchOnBookmark(ev) && !towerScrollView.isScrolling()) {
            DeckViewPager deckViewPager = (DeckViewPager)findViewById(R.id.deckViewPager);
            // Intercepting a down over an interactive deck block sends the rest of the gesture to
            // onTouchEvent, which forwards it to the deck.
            if(ev.getAction() == MotionEvent.ACTION_DOWN) {
                if(deckViewPager.isTouchOnInteractiveBlock(ev)) {
                    mSendTouchToDeck = true;
                    return true;
                }
            } else if(ev.getAction() == MotionEvent.ACTION_MOVE) {
                // This move is handed to onTouchEvent at once with the parent pager as route,
                // without intercepting.
                if(deckViewPager.checkIfPopUpInVisible(ev)) {
                    mSendTouchToViewPager = true;
                    onTouchEvent(ev);
                }
            }
            mStealEvent = true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;

        if(mSendTouchToDeck) {
            DeckViewPager deckViewPager = (DeckViewPager)findViewById(R.id.deckViewPager);
            // The copy is shifted by the deck's margins to match the deck's own frame: margins of
            // 20 and 10 turn a touch at (50,40) into (30,30).
            MotionEvent adoptedEvent = MotionEvent.obtain(ev);
            ViewGroup.LayoutParams lp = deckViewPager.getLayoutParams();
            if(lp != null && ViewGroup.MarginLayoutParams.class.isInstance(lp)) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
                adoptedEvent.offsetLocation(-mlp.leftMargin, -mlp.topMargin);
            }
            boolean sendToDeckResult = deckViewPager.dispatchTouchEventFromVertical(adoptedEvent);
            // If the deck declines a move, it gets a cancel and the event is replayed to the tower
            // as a down; the tower's answer decides whether later events follow it.
            if(sendToDeckResult || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                adoptedEvent.recycle();
            } else {
                ev.setAction(MotionEvent.ACTION_CANCEL);
                deckViewPager.dispatchTouchEvent(ev);
                TowerScrollView towerScrollView = (TowerScrollView)findViewById(R.id.TowerView);
                ev.setAction(MotionEvent.ACTION_DOWN);
                mSendTouchToTower = towerScrollView.dispatchTouchEvent(ev);
                mSendTouchToDeck = false;
                return true;
            }
        } else if(mSendTouchToTower) {
            TowerScrollView tower = (TowerScrollView)findViewById(R.id.TowerView);
            mSendTouchToTower = tower.dispatchTouchEvent(ev);
        } else if(mSendTouchToViewPager) {
            if(getParent() instanceof IssueViewPager) {
                IssueViewPager parent = (IssueViewPager)getParent();
                if(parent != null) {
                    mSendTouchToViewPager = parent.onTouchEvent(ev);
                }
            }
        }
        // Claiming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Compares raw screen coordinates with the icon's on-screen bounds: an icon at (100,200) sized
     * 40x40 is hit at (120,210) but missed at (140,210), as Rect excludes its right edge.
     */
    private boolean isTouchOnBookmark(MotionEvent e) {
        ImageView bookmarkView = (ImageView)findViewById(R.id.bookmarkIcon);
        if(bookmarkView != null) {
            int[] bookmarkLoc = new int[2];
            bookmarkView.getLocationOnScreen(bookmarkLoc);

            Rect r1 = new Rect(bookmarkLoc[0], bookmarkLoc[1], bookmarkLoc[0] + bookmarkView.getWidth(), bookmarkLoc[1] + bookmarkView.getHeight());
            if(r1.contains((int)e.getRawX(), (int)e.getRawY())) {
                return true;
            }
        }
        return false;
    }

    public final class VerticalGestureListener extends GestureDetector.SimpleOnGestureListener {
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            LogUtils.d(LOG_TAG, "SingleTap detected!");

            DeckViewPager deckViewPager = (DeckViewPager)findViewById(R.id.deckViewPager);
            // mStealEvent holds only if some event of this gesture passed the tower empty-area
            // test, so other taps are not forwarded.
            if(deckViewPager != null && deckViewPager.getVisibility() == VISIBLE && mStealEvent) {
                deckViewPager.handleSingleTap(e);
            }
            return true;
        }
        
    }
}
