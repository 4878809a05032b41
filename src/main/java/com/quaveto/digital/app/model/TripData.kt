package com.quaveto.digital.app.model

/**
 * One saved trip: times in epoch ms, the recorded points, the distance in km and the counted
 * (unpaused) time in ms. Stored as JSON in TinyDB's "tripList".
 */
class TripData(
    val startTime: Long,
    val stopTime: Long,
    val locationList: List<Point>,
    val distance: Double,
    val updatedTime: Long
) {
    /** A recorded fix; speed in km/h. */
    class Point(val latitude: Double, val longitude: Double, val speed: Double)
}
