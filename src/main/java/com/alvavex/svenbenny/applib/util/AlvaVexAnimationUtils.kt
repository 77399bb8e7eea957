/*
 * Builds alpha and progress animations with ObjectAnimator. The animate functions wrap the create
 * functions: they attach the listener only when it is non-null, then start the animator. The
 * create functions return animators that have not been started, so callers can add listeners or
 * combine them first.
 */
package com.alvavex.svenbenny.applib.util

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.widget.ProgressBar

object AlvaVexAnimationUtils {
    fun animateFadeIn(view: View, duration: Long, listener: Animator.AnimatorListener?) {
        createFadeInAnimation(view, duration).also {
            listener?.let { animatorListener ->
                it.addListener(animatorListener)
            }
        }.start()
    }

    fun animateFadeOut(view: View, duration: Long, listener: Animator.AnimatorListener?) {
        createFadeOutAnimation(view, duration).also {
            listener?.let { animatorListener ->
                it.addListener(animatorListener)
            }
        }.start()
    }

    /**
     * Always runs alpha from 0 to 1, so a view at half opacity first jumps to fully transparent.
     */
    fun createFadeInAnimation(view: View, duration: Long): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(duration)
    }

    fun createFadeOutAnimation(view: View, duration: Long): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(duration)
    }

    fun createProgressAnimator(bar: ProgressBar, progress: Int, duration: Long): ObjectAnimator {
        // Starts from the bar's current progress, so going from 30 to 80 animates only across the
        // remaining 50.
        return ObjectAnimator.ofInt(bar, "progress", bar.progress, progress).setDuration(duration)
    }
}
