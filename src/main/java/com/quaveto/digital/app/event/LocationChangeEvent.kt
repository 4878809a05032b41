/*
 * Carries one location update's elapsed time, speed and distance as read-only values.
 */
package com.quaveto.digital.app.event

class LocationChangeEvent constructor(
    val totalTime: Long,
    val speed: Double,
    val distance: Double
)
