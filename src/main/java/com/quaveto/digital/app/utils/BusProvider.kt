/*
 * Gives Java and Kotlin callers the same Otto Bus through a static getInstance.
 */
package com.quaveto.digital.app.utils

import com.squareup.otto.Bus

/** The one event bus of the app; events are posted and received on the main thread. */
object BusProvider {
    private val bus = Bus()

    @JvmStatic
    fun getInstance() = bus
}
