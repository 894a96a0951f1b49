/*
 * Runs the platform fade-in and fade-out animators on a view, loading a new animator on every
 * call. fadeOut adds the caller's listener before the animation starts, so onAnimationEnd can
 * finish a dismissal.
 */
package com.renlario.juicebox.views

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.view.View

object FadeAnimations {
    fun fadeIn(context: Context?, view: View?) {
        val anim = AnimatorInflater.loadAnimator(
            context,
            android.R.animator.fade_in
        )
        anim.setTarget(view)
        anim.start()
    }

    fun fadeOut(
        context: Context?,
        view: View?,
        listener: Animator.AnimatorListener?
    ) {
        val anim = AnimatorInflater.loadAnimator(
            context,
            android.R.animator.fade_out
        )
        // The target and listener must be set before start; otherwise the animator misses the view
        // or the end event.
        anim.setTarget(view)
        anim.addListener(listener)
        anim.start()
    }
}
