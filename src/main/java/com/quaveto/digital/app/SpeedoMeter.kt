/*
 * Keeps a static reference to the application for getInstance and sets a Remote Config default of
 * true for "ad_inter_click_compass".
 */
package com.quaveto.digital.app

import android.app.Application
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class SpeedoMeter : Application() {

    /** Set once the app-open interstitial step has ended, so it runs once per app start. */
    var isAdLoded = false

    companion object {
        private lateinit var instance: SpeedoMeter

        /**
         * Throws if called before onCreate has run, because instance is lateinit.
         */
        fun getInstance() = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("ad_inter_click_compass" to true))
    }
}
