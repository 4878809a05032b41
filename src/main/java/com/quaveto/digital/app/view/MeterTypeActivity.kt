/*
 * Screen for choosing a speedometer style and opening nearby map searches. Each of the three style
 * tiles saves an index under "db_nType" through TinyDB and then launches MainActivity. None of
 * those handlers finish this activity, so it stays on the back stack. Two more tiles pass a search
 * phrase to MapUtils.openNearBy. A native ad is loaded into the layout's container during
 * onCreate.
 */
package com.quaveto.digital.app.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.quaveto.digital.app.utils.AdmobUtils
import com.quaveto.digital.app.utils.MapUtils
import com.quaveto.digital.app.utils.TinyDB
import com.quaveto.digital.enums.NativeAdsIdType
import com.quaveto.digital.hudspeedometer.gps.odometer.distancemeter.R
import kotlinx.android.synthetic.main.activity_meter_type.*

class MeterTypeActivity : AppCompatActivity() {
    private lateinit var admobUtils: AdmobUtils
    companion object {
        /**
         * Opens this screen from any activity with an explicit intent and no extras.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, MeterTypeActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meter_type)
        admobUtils = AdmobUtils(this)
        loadNativeAdmob()

        layout_analog.setOnClickListener {
            // The analog tile writes 0, digital writes 1 and map writes 2, and each overwrites the
            // earlier choice under the same key.
            TinyDB.getInstance(this).putInt("db_nType", 0)
            MainActivity.start(this)
        }
        layout_digital.setOnClickListener {
            TinyDB.getInstance(this).putInt("db_nType", 1)
            MainActivity.start(this)
        }
        layout_map.setOnClickListener {
            TinyDB.getInstance(this).putInt("db_nType", 2)
            MainActivity.start(this)

        }
        img_back_type.setOnClickListener {
            finish()
        }
        layout_fuel.setOnClickListener {
            MapUtils.openNearBy(this, "Gas station Petrol pump")
        }
        layout_auto.setOnClickListener {
            MapUtils.openNearBy(this, "Auto Mechanic")
        }
    }
    // Fills layoutAdmobNativeContainerMeterType with the admob_native layout for SPLASH_NATIVE_AM.
    // It runs from onCreate only after admobUtils is assigned, which the lateinit field needs.
    private fun loadNativeAdmob() {
        admobUtils.loadNativeAd(
            layoutAdmobNativeContainerMeterType,
            R.layout.admob_native,
            NativeAdsIdType.SPLASH_NATIVE_AM
        )
    }
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
