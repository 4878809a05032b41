/*
 * Runs the app's launch path once, from SplashActivity to MainActivity, and checks what the main
 * screen shows on a first start. Only the meters' static state is cleared beforehand and no
 * settings are seeded, so every value checked comes from the app's own defaults.
 */
package com.quaveto.digital

import android.view.View
import com.quaveto.digital.app.activities.SplashActivity
import com.quaveto.digital.app.view.Fragments.DigitalSpeedoMeter
import com.quaveto.digital.app.view.MainActivity
import com.quaveto.digital.hudspeedometer.gps.odometer.distancemeter.R
import kotlinx.android.synthetic.main.ac_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The first start; with -Dtest=StartTest it is also the start command and prints what the main screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() = resetMeters()

    @Test
    fun launcherOpensMainScreenWithFirstStartDefaults() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The intent the splash starts is handed to MainActivity, so it opens as the splash would
        // open it.
        val intent = shadowOf(splash).nextStartedActivity
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Five seconds of looper time let delayed start-up work run before the screen is read.
        idle(5)

        val meter = main.supportFragmentManager.findFragmentById(R.id.frame)!!
        println("Main screen: meter ${meter.javaClass.simpleName}, unit ${main.tvUnitTypeMainActivty.text}, " +
                "time ${main.tv_time_value.text}, distance ${main.tv_distance_value.text}")
        assertTrue(meter is DigitalSpeedoMeter)
        assertEquals("km/h", main.tvUnitTypeMainActivty.text.toString())
        assertEquals(R.drawable.ic_car, shadowOf(main.imgIcVehicleTypeMainActivity.drawable).createdFromResId)
        assertEquals("00:00:00", main.tv_time_value.text.toString())
        assertEquals("0.0 km", main.tv_distance_value.text.toString())
        for (view in listOf(main.ll_start, main.ll_time, main.ll_distance, main.pager, main.alert_button)) {
            assertEquals(View.VISIBLE, view.visibility)
        }
    }
}
