/*
 * Turns touches on a RecyclerView into item callbacks. A GestureDetector sees each event the
 * RecyclerView offers for interception and reports long presses itself, while
 * onInterceptTouchEvent reports a finished tap. Both paths take the child view under the touch
 * point and pass its adapter position, which can be RecyclerView.NO_POSITION. A touch outside
 * every child reports nothing.
 */
package com.alvavex.svenbenny.whitelabelapplication.tabLayouts

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Turns taps and long presses on a RecyclerView's items into [OnItemClickListener] calls with the
 * item's view and adapter position.
 */
class RecyclerItemClickListener(context: Context, recyclerView: RecyclerView, private val mListener: OnItemClickListener) :
    RecyclerView.OnItemTouchListener {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
    }

    private val mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true makes the detector's onTouchEvent answer true when the finger lifts after
        // a tap, and that is the signal for a click.
        override fun onSingleTapUp(e: MotionEvent): Boolean = true

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView.findChildViewUnder(e.x, e.y) ?: return
            mListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child))
        }
    })

    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
        val child = view.findChildViewUnder(e.x, e.y)
        // A tap is claimed here and returned as true, so the gesture is intercepted rather than
        // left to the child.
        if (child != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(child, view.getChildAdapterPosition(child))
            return true
        }
        return false
    }

    override fun onTouchEvent(view: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
