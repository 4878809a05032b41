/*
 * View helpers: one visibility for several views, part of a text enlarged, and a circular reveal
 * or conceal run together with a background colour fade. Both circle animations go through
 * circularAnim, which differs only in the direction of the radius and the colours. The caller's
 * listener is attached to the circle, not to the fade.
 */
package com.quaveto.digital.app.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewAnimationUtils

object ViewUtils {

    /**
     * Null views are skipped.
     */
    fun setVisibility(visibility: Int, vararg views: View?) = views.forEach { it?.visibility = visibility }

    /** The text with the first occurrence of part enlarged by the given fraction. */
    fun increaseFontSizeForPath(text: String, part: String, increase: Float): CharSequence {
        val spannable = SpannableString(text)
        val start = text.indexOf(part)
        if (start >= 0) {
            // RelativeSizeSpan multiplies the text size, so an increase of 0.5 makes the part 1.5
            // times as large.
            spannable.setSpan(RelativeSizeSpan(1f + increase), start, start + part.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    /** Opens the view as a growing circle from its centre while its background fades between the colours. */
    fun startRevealAnim(activity: Activity, view: View, fromColor: Int, toColor: Int, listener: Animator.AnimatorListener) =
            circularAnim(activity, view, fromColor, toColor, listener, true)

    /** Closes the view as a shrinking circle while its background fades from the second colour back to the first. */
    fun startConcealAnim(activity: Activity, view: View, fromColor: Int, toColor: Int, listener: Animator.AnimatorListener) =
            circularAnim(activity, view, toColor, fromColor, listener, false)

    private fun circularAnim(activity: Activity, view: View, fromColor: Int, toColor: Int,
                             listener: Animator.AnimatorListener, reveal: Boolean) {
        // The radius reaches the corners from the centre: a 300 by 400 view gives hypot(150, 200)
        // = 250.
        val radius = Math.hypot(view.width / 2.0, view.height / 2.0).toFloat()
        val circle = ViewAnimationUtils.createCircularReveal(view, view.width / 2, view.height / 2,
                if (reveal) 0f else radius, if (reveal) radius else 0f)
        // fromColor and toColor are colour resource ids, resolved to colours here.
        val colors = ValueAnimator.ofArgb(ContextCompat.getColor(activity, fromColor), ContextCompat.getColor(activity, toColor))
        colors.addUpdateListener { view.setBackgroundColor(it.animatedValue as Int) }
        circle.addListener(listener)
        colors.start()
        circle.start()
    }
}
