/*
 * Adapts the transitionseverywhere Transition.TransitionListener so subclasses implement only
 * onTransitionEnd, while the pause, cancel, start and resume callbacks are empty no-ops.
 */
package com.quaveto.digital.app.utils

import com.transitionseverywhere.Transition

abstract class CustomTransitionListener : Transition.TransitionListener {
    override fun onTransitionPause(transition: Transition?) {

    }

    override fun onTransitionCancel(transition: Transition?) {

    }

    override fun onTransitionStart(transition: Transition?) {

    }

    override fun onTransitionResume(transition: Transition?) {

    }

    override abstract fun onTransitionEnd(transition: Transition?)

}
