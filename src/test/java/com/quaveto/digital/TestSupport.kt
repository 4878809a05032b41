/*
 * Shared setup for the Robolectric tests, meant to run before an activity opens: clearing static
 * meter state, granting location and seeding settings, then launching and advancing the main
 * looper's clock so posted and delayed work runs.
 */
package com.quaveto.digital

import android.Manifest
import android.app.Activity
import android.os.Looper
import com.quaveto.digital.app.utils.TinyDB
import com.quaveto.digital.app.view.Fragments.AnalogSpeedoMeter
import com.quaveto.digital.app.view.Fragments.DigitalSpeedoMeter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Advances the paused main looper by the given seconds and runs every task due by then; idle(0)
 * runs only what is already due.
 */
fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** Robolectric keeps static state between tests: drop the meters that one test's MainActivity held. */
fun resetMeters() {
    for (meter in listOf(AnalogSpeedoMeter::class.java, DigitalSpeedoMeter::class.java)) {
        // Clears the private static field named instance on both classes by reflection; if either
        // field is renamed this throws NoSuchFieldException.
        meter.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
}

fun grantLocation() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

/** Starts the activity and lets its reveal chain run. */
fun <T : Activity> launch(activity: Class<T>): ActivityController<T> {
    val controller = Robolectric.buildActivity(activity).setup()
    // setup runs create through visible; five more seconds cover delayed steps posted along the
    // way.
    idle(5)
    return controller
}

/** Settings as a user who has started the app before and seen the intro. */
fun settings(meter: Int = 1, unit: String = "km/h") {
    val db = TinyDB.getInstance(RuntimeEnvironment.getApplication())
    db.putBoolean("is_first_launch", true)
    db.putBoolean("Intro", true)
    db.putInt("db_nType", meter)
    db.putString("db_uType", unit)
    db.putString("db_Type", "car")
    db.putInt("speedAlert", 80)
}
