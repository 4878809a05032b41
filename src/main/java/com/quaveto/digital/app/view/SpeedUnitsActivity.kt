/*
 * Lets the user pick a speed unit. Each of three rows writes its unit string under "db_uType" and
 * then opens the main screen. LocationService and AnalogSpeedoMeter read that key for conversion
 * and labels. The back image closes this screen.
 */
package com.quaveto.digital.app.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.quaveto.digital.app.utils.TinyDB
import com.quaveto.digital.hudspeedometer.gps.odometer.distancemeter.R

/**
 * Stores the chosen speed unit under "db_uType" as "km/h", "mp/h" or "knot", then opens
 * MainActivity.
 */
class SpeedUnitsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speed_units)

        mapOf(R.id.layout_kmh to "km/h", R.id.layout_mph to "mp/h", R.id.layout_knot to "knot").forEach { (id, unit) ->
            findViewById<View>(id).setOnClickListener {
                // The string must match what LocationService and AnalogSpeedoMeter compare
                // against, such as "mp/h" rather than "mph".
                TinyDB.getInstance(this@SpeedUnitsActivity).putString("db_uType", unit)
                MainActivity.start(this@SpeedUnitsActivity)
            }
        }
        findViewById<View>(R.id.img_back).setOnClickListener { finish() }
    }

    companion object {

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SpeedUnitsActivity::class.java))
        }
    }
}
