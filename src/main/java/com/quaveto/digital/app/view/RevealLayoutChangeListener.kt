/*
 * Runs a one-time reveal animation over the trip log root on its first layout change, then hands
 * off to the activity's staged section animation. The listener removes itself before starting, so
 * later layout passes never restart the reveal.
 */
package com.quaveto.digital.app.view

import android.animation.Animator
import android.view.View

import com.quaveto.digital.app.utils.CustomAnimatorListener
import com.quaveto.digital.app.utils.ViewUtils
import com.quaveto.digital.hudspeedometer.gps.odometer.distancemeter.R

internal class RevealLayoutChangeListener(private val activity: TripLogActivity)
    : View.OnLayoutChangeListener {


    override
    fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                       oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        v.removeOnLayoutChangeListener(this)
        ViewUtils.startRevealAnim(activity,
            activity.findViewById(R.id.fl_rootTripLog),
            R.color.colorPrimaryDark, android.R.color.transparent,
                    object : CustomAnimatorListener() {
                        override
                        fun onAnimationEnd(animation: Animator?) {
                            // Reveals the title bar inside the main layout; the activity's
                            // transition listener then brings in the remaining hidden sections one
                            // after another.
                            activity.animateViews(
                                activity.findViewById(R.id.rl_mainTripLog),
                                activity.findViewById(R.id.rl_title_barTripLog))
                        }
                    })
    }

}
