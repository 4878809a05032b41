/*
 * Shows a compass heading. While the screen is resumed, it listens to the accelerometer and the
 * magnetic sensor and keeps the latest reading of each in its own array. On every event it builds
 * a rotation matrix from both readings to get the azimuth, which turns the dial and fills the
 * heading text. Listening starts in onResume and stops in onPause, so sensorManager must already
 * be set in onCreate.
 */
package com.quaveto.digital

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.quaveto.digital.hudspeedometer.gps.odometer.distancemeter.R
import kotlinx.android.synthetic.main.ac_compass.*

/** Turns a dial to the heading worked out from the accelerometer and the magnetic field. */
class Compass : AppCompatActivity(), SensorEventListener {

    private lateinit var sensorManager: SensorManager
    // Both arrays start as zeros, so until each sensor has reported once, getRotationMatrix can
    // return false and the update is skipped.
    private val gravity = FloatArray(3)
    private val geomagnetic = FloatArray(3)

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, Compass::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_compass)
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    override fun onResume() {
        super.onResume()
        for (type in intArrayOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD)) {
            // A device without one of the sensors skips it, so that array stays zero and the
            // heading may never update.
            sensorManager.getDefaultSensor(type)?.let {
                sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
            }
        }
    }

    override fun onPause() {
        sensorManager.unregisterListener(this)
        super.onPause()
    }

    override fun onSensorChanged(event: SensorEvent) {
        val target = if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) gravity else geomagnetic
        System.arraycopy(event.values, 0, target, 0, 3)
        val rotation = FloatArray(9)
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) return
        val orientation = SensorManager.getOrientation(rotation, FloatArray(3))
        // getOrientation gives the azimuth in radians from -π to π. Adding 360 and taking the
        // remainder maps it to 0–360, so -90° becomes 270°.
        val azimuth = (Math.toDegrees(orientation[0].toDouble()) + 360) % 360
        // Turning the dial by minus the azimuth keeps its marks fixed against magnetic north while
        // the phone turns.
        iv_compass_dial.rotation = -azimuth.toFloat()
        tv_heading.text = getString(R.string.heading, azimuth.toInt())
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
