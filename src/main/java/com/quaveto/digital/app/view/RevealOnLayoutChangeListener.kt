/*
 * Runs once, on the first layout of the view it is added to: it plays a reveal over the trip
 * list's root frame from the primary dark color to transparent, then has the activity animate its
 * top bar in.
 */
package com.quaveto.digital.app.view

import android.animation.Animator
import android.view.View
import android.widget.FrameLayout

import com.quaveto.digital.app.utils.CustomAnimatorListener
import com.quaveto.digital.app.utils.ViewUtils
import com.quaveto.digital.hudspeedometer.gps.odometer.distancemeter.R

class RevealOnLayoutChangeListener(internal var activity: TripListActivity) : View.OnLayoutChangeListener {

    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Removed first so later layout passes do not replay the reveal.
        v.removeOnLayoutChangeListener(this)
        ViewUtils.startRevealAnim(activity, activity.findViewById<FrameLayout>(R.id.fl_root), R.color.colorPrimaryDark, android.R.color.transparent,
                object : CustomAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator?) {
                        activity.animateTopBar()
                    }
                })
    }
}
