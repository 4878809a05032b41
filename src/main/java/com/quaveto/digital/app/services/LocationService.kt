/*
 * Records one trip while bound. onBind starts one-second GPS updates and a one-second ticker on
 * the main looper. Each fix adds the distance from the previous fix and stores a point, and both
 * the ticker and the fixes post to the bus. The pause flags live in the companion so they can be
 * set without a service reference. onDestroy stops both sources and, when "is_save" is true,
 * appends the trip to the stored list with distance in km whatever the unit.
 */
package com.quaveto.digital.app.services

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.quaveto.digital.app.event.LocationChangeEvent
import com.quaveto.digital.app.event.TimeChangeEvent
import com.quaveto.digital.app.model.Connection
import com.quaveto.digital.app.model.TripData
import com.quaveto.digital.app.utils.BusProvider
import com.quaveto.digital.app.utils.TinyDB
import com.quaveto.digital.app.view.MainActivity
import timber.log.Timber

/**
 * Records a trip while MainActivity is bound to it: counts time and distance from GPS fixes,
 * posts them on the bus in the stored unit, and saves the trip when unbound with "is_save" set.
 */
class LocationService : Service(), LocationListener {

    inner class LocalBinder : Binder() {
        fun getService() = this@LocationService
    }

    companion object {
        var connection = Connection.DISCONNECTED
        private var paused = false
        private var newLeg = false

        /** While paused no time or distance counts; the first fix after resuming starts a new leg. */
        fun setPaused(paused: Boolean) {
            this.paused = paused
            // Set on both pause and resume, so the first unpaused fix drops lastLocation and the
            // ground covered while paused isn't counted.
            newLeg = true
        }
    }

    private val binder = LocalBinder()
    private val handler = Handler(Looper.getMainLooper())
    private val points = ArrayList<TripData.Point>()
    private var startTime = 0L
    private var totalTime = 0L
    private var meters = 0.0
    private var lastLocation: Location? = null

    /**
     * Adds only whole seconds while unpaused, and keeps rescheduling itself until onDestroy
     * removes it.
     */
    private val ticker = object : Runnable {
        override fun run() {
            if (!paused) {
                totalTime += 1000
                BusProvider.getInstance().post(TimeChangeEvent(totalTime))
            }
            handler.postDelayed(this, 1000)
        }
    }

    @SuppressLint("MissingPermission")
    override fun onBind(intent: Intent?): IBinder {
        connection = Connection.CONNECTED
        // The static flags keep their values from any earlier trip, so each bind resets them to
        // start unpaused.
        paused = false
        newLeg = false
        startTime = System.currentTimeMillis()
        // Without location permission the SecurityException is only logged, and the trip counts
        // time alone.
        try {
            (getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                    .requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f, this)
        } catch (e: SecurityException) {
            Timber.e(e)
        }
        handler.postDelayed(ticker, 1000)
        MainActivity.hideProgress()
        return binder
    }

    override fun onLocationChanged(location: Location) {
        if (paused) return
        if (newLeg) {
            lastLocation = null
            newLeg = false
        }
        // The first fix of a leg only sets lastLocation. Fixes 30 m and then 20 m after it add 50
        // to meters.
        lastLocation?.let { meters += it.distanceTo(location) }
        lastLocation = location
        // Location speed is in m/s; multiplying by 3.6 gives km/h, so 10 m/s is 36 km/h.
        val kmh = location.speed * 3.6
        points.add(TripData.Point(location.latitude, location.longitude, kmh))
        // km/h and km, mp/h and miles, knot and nautical miles.
        val (speed, distance) = when (TinyDB.getInstance(this).getString("db_uType")) {
            "mp/h" -> Pair(kmh / 1.609344, meters / 1609.344)
            "knot" -> Pair(kmh / 1.852, meters / 1852)
            else -> Pair(kmh, meters / 1000)
        }
        // With "mp/h" stored, 36 km/h and 5000 m go out as about 22.37 and 3.11.
        BusProvider.getInstance().post(LocationChangeEvent(totalTime, speed, distance))
    }

    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        handler.removeCallbacks(ticker)
        connection = Connection.DISCONNECTED
        val db = TinyDB.getInstance(this)
        // Saving reads the whole stored list, appends this trip and writes the list back;
        // otherwise the trip is dropped.
        if (db.getBoolean("is_save")) {
            val trips = db.getListObject("tripList", TripData::class.java)
            trips.add(TripData(startTime, System.currentTimeMillis(), points, meters / 1000, totalTime))
            db.putListObject("tripList", trips)
        }
        super.onDestroy()
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}
}
