/*
 * Maps transition names to integer codes, and codes to sets of four animation resource ids.
 * getTransition turns a string such as "TransitionPushLeft" into one of the twenty int constants.
 * getTransitionStyle turns that code into the animation array, so the two are chained from name to
 * code to animations. The TransitionType annotation lets lint restrict int parameters to these
 * constants. No state is held, and every method is static.
 */
package com.alvavex.semblekit.activities;

import android.text.TextUtils;

import androidx.annotation.IntDef;

import com.alvavex.semblekit.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PageTransition {

    /**
     * The codes run from 0 to 19 without gaps and are plain ints, so any int can be passed in.
     * getTransitionStyle returns all zeros for a value outside this set, the same as for None.
     */
    public static final int None = 0;
    public static final int CrossDissolve = 1;
    public static final int FlipFromRight = 2;
    public static final int FlipFromLeft = 3;
    public static final int FlipFromTop = 4;
    public static final int FlipFromBottom = 5;
    public static final int CurlUp = 6;
    public static final int CurlDown = 7;
    public static final int PushLeft = 8;
    public static final int PushRight = 9;
    public static final int PushUp = 10;
    public static final int PushDown = 11;
    public static final int SlideLeft = 12;
    public static final int SlideRight = 13;
    public static final int SlideUp = 14;
    public static final int SlideDown = 15;
    public static final int RevealLeft = 16;
    public static final int RevealRight = 17;
    public static final int RevealUp = 18;
    public static final int RevealDown = 19;


    /**
     * Matching is exact and case-sensitive, and every name carries the "Transition" prefix:
     * "TransitionPushUp" gives 10, while "PushUp" or "transitionPushUp" falls to the default and
     * gives None. A null or empty string returns None before the switch, which also keeps the
     * string switch from throwing on null.
     */
    public static int getTransition(String str) {
        int transition = None;
        if (TextUtils.isEmpty(str))
            return transition;

        switch (str) {
            case "TransitionCrossDissolve":
                transition = CrossDissolve;
                break;
            case "TransitionFlipFromRight":
                transition = FlipFromRight;
                break;
            case "TransitionFlipFromLeft":
                transition = FlipFromLeft;
                break;
            case "TransitionFlipFromTop":
                transition = FlipFromTop;
                break;
            case "TransitionFlipFromBottom":
                transition = FlipFromBottom;
                break;
            case "TransitionCurlUp":
                transition = CurlUp;
                break;
            case "TransitionCurlDown":
                transition = CurlDown;
                break;
            case "TransitionPushLeft":
                transition = PushLeft;
                break;
            case "TransitionPushRight":
                transition = PushRight;
                break;
            case "TransitionPushUp":
                transition = PushUp;
                break;
            case "TransitionPushDown":
                transition = PushDown;
                break;
            case "TransitionSlideLeft":
                transition = SlideLeft;
                break;
            case "TransitionSlideRight":
                transition = SlideRight;
                break;
            case "TransitionSlideUp":
                transition = SlideUp;
                break;
            case "TransitionSlideDown":
                transition = SlideDown;
                break;
            case "TransitionRevealLeft":
                transition = RevealLeft;
                break;
            case "TransitionRevealRight":
                transition = RevealRight;
                break;
            case "TransitionRevealUp":
                transition = RevealUp;
                break;
            case "TransitionRevealDown":
                transition = RevealDown;
                break;
            default:
                transition = None;
                break;
        }

        return transition;
    }

    /**
     * Each call returns a new array of four animation resource ids. In the flip and push styles
     * the last two entries mirror the first two: FlipFromRight gives flip_right_in and
     * flip_right_out, then flip_left_in and flip_left_out, and FlipFromLeft swaps the pairs.
     */
    public static int[] getTransitionStyle(int transition) {
        // This all-zero array is what comes back when the value matches no case.
        int[] out = new int[4];

        switch (transition) {
            case None:
                out = new int[]{0, 0, 0, 0};
                break;

            case CrossDissolve:
                out = new int[]{R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out};
                break;

            case FlipFromRight:
                out = new int[]{R.anim.flip_right_in, R.anim.flip_right_out, R.anim.flip_left_in, R.anim.flip_left_out};
                break;

            case FlipFromLeft:
                out = new int[]{R.anim.flip_left_in, R.anim.flip_left_out, R.anim.flip_right_in, R.anim.flip_right_out};
                break;

            case FlipFromTop:
                out = new int[]{R.anim.flip_top_in, R.anim.flip_top_out, R.anim.flip_bottom_in, R.anim.flip_bottom_out};
                break;

            case FlipFromBottom:
                out = new int[]{R.anim.flip_bottom_in, R.anim.flip_bottom_out, R.anim.flip_top_in, R.anim.flip_top_out};
                break;

            case CurlUp:
                // Curl styles pair a curl with a fade: the second and third entries use curl
                // resources, while the first and fourth fade.
                out = new int[]{R.anim.fade_in, R.anim.curl_up_out, R.anim.curl_up_in, R.anim.fade_out};
                break;

            case CurlDown:
                out = new int[]{R.anim.fade_in, R.anim.curl_down_out, R.anim.curl_down_in, R.anim.fade_out};
                break;

            case PushLeft:
                out = new int[]{R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out};
                break;

            case PushRight:
                out = new int[]{R.anim.push_right_in, R.anim.push_right_out, R.anim.push_left_in, R.anim.push_left_out};
                break;

            case PushUp:
                out = new int[]{R.anim.push_up_in, R.anim.push_up_out, R.anim.push_down_in, R.anim.push_down_out};
                break;

            case PushDown:
                out = new int[]{R.anim.push_down_in, R.anim.push_down_out, R.anim.push_up_in, R.anim.push_up_out};
                break;

            // Swipe Like Push
            case SlideLeft:
                // Only the first and last entries use push resources and the middle two fade, so
                // SlideLeft gives push_left_in, fade_out, fade_in, push_right_out.
                out = new int[]{R.anim.push_left_in, R.anim.fade_out, R.anim.fade_in, R.anim.push_right_out};
                break;

            case SlideRight:
                out = new int[]{R.anim.push_right_in, R.anim.fade_out, R.anim.fade_in, R.anim.push_left_out};
                break;

            case SlideUp:
                // As with SlideLeft and SlideRight, the exit fades out and the reverse enter
                // fades in.
                out = new int[]{R.anim.push_up_in, R.anim.fade_out, R.anim.fade_in, R.anim.push_down_out};
                break;

            case SlideDown:
                out = new int[]{R.anim.push_down_in, R.anim.fade_out, R.anim.fade_in, R.anim.push_up_out};
                break;

            // Behind the SlideStyle PushOut
            case RevealLeft:
                // This is the reverse of the slide layout: the first and last entries fade while
                // the middle two use push resources, as in push_left_out then push_right_in for
                // RevealLeft.
                out = new int[]{R.anim.fade_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.fade_out};
                break;

            case RevealRight:
                out = new int[]{R.anim.fade_in, R.anim.push_right_out, R.anim.push_left_in, R.anim.fade_out};
                break;

            case RevealUp:
                out = new int[]{R.anim.fade_in, R.anim.push_up_out, R.anim.push_down_in, R.anim.fade_out};
                break;

            case RevealDown:
                out = new int[]{R.anim.fade_in, R.anim.push_down_out, R.anim.push_up_in, R.anim.fade_out};
                break;

        }

        return out;
    }

    /**
     * Kept only in source, so it adds nothing at run time; lint uses it to flag an int annotated
     * with TransitionType that is not one of the twenty listed constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({None, CrossDissolve,
            FlipFromRight, FlipFromLeft, FlipFromTop, FlipFromBottom,
            CurlUp, CurlDown,
            PushLeft, PushRight, PushUp, PushDown,
            SlideLeft, SlideRight, SlideUp, SlideDown,
            RevealLeft, RevealRight, RevealUp, RevealDown})
    public @interface TransitionType {
    }


}
