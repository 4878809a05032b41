/*
 * Lets subclasses react only to an Animator finishing: the repeat, cancel and start callbacks do
 * nothing, and onAnimationEnd must be implemented.
 */
package com.quaveto.digital.app.utils

import android.animation.Animator

abstract class CustomAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }

    override abstract fun onAnimationEnd(animation: Animator?)

}
