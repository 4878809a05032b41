/*
 * Lets the user pick a vehicle type. Tapping the cycle, car or train row stores "cycle", "car" or
 * "train" under the "db_Type" key in TinyDB and then opens MainActivity, while the back image
 * closes this screen. A banner ad is requested on creation, and nothing is done with its load
 * result.
 */
package com.quaveto.digital.app.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.RelativeLayout

import com.quaveto.digital.app.utils.AdsUtil
import com.quaveto.digital.app.utils.TinyDB
import com.quaveto.digital.hudspeedometer.gps.odometer.distancemeter.R

class VehicleTypeActivity : AppCompatActivity() {

    private val TAG = VehicleTypeActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_type)
        loadBanner()

        // The type is written before MainActivity starts, so that screen can read the new choice;
        // this activity stays on the back stack behind it.
        findViewById<RelativeLayout>(R.id.layout_cycle).setOnClickListener {
            TinyDB.getInstance(this@VehicleTypeActivity).putString("db_Type", "cycle")
            MainActivity.start(this@VehicleTypeActivity)
        }

        findViewById<RelativeLayout>(R.id.layout_car).setOnClickListener {
            TinyDB.getInstance(this@VehicleTypeActivity).putString("db_Type", "car")
            MainActivity.start(this@VehicleTypeActivity)

        }

        findViewById<RelativeLayout>(R.id.layout_train).setOnClickListener {
            TinyDB.getInstance(this@VehicleTypeActivity).putString("db_Type", "train")
            MainActivity.start(this@VehicleTypeActivity)

        }

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
    }

    private fun loadBanner() {
        val adsUtil = AdsUtil.getInstance(this)
        adsUtil.loadBannerAd(findViewById(R.id.adViewBannerRec), "ad_banner_vehicle_type", object : AdsUtil.AdsCallBack {
            override fun onAdLoaded(who: String?, name: String?) {


            }

            override fun onAdFailedToLoad(name: String?, error: String?) {


            }

        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    companion object {

        /**
         * Takes an Activity rather than any Context, so the intent can be started without a
         * new-task flag.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, VehicleTypeActivity::class.java))
        }
    }
}
