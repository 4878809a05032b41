/*
 * Opens the main screen at once and finishes itself, so Back from the main screen does not come
 * back here.
 */
package com.quaveto.digital.app.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.quaveto.digital.app.view.MainActivity

/** The launcher: opens the main screen. */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MainActivity.start(this)
        finish()
    }
}
