/*
 * A single process-wide slot: each setData replaces the last trip, and getData is null until one
 * is set.
 */
package com.quaveto.digital.app.utils

import com.quaveto.digital.app.model.TripData

/** Hands a trip from one screen to the next without an Intent extra. */
class MemoryCache private constructor() {
    private var data: TripData? = null

    fun setData(tripData: TripData) {
        data = tripData
    }

    fun getData() = data

    companion object {
        private val instance = MemoryCache()

        fun get() = instance
    }
}
