/*
 * Records trips through MainActivity with a LocationService that the tests build and hand to the
 * activity's bindService, feeding simulated GPS fixes one second apart and reading the screen and
 * TinyDB. The order matters: serviceToBind must register the service before start is clicked,
 * startTrip then completes the bind on the service side, and endService plays Android's teardown
 * after the activity unbinds. Every test sets main, and tearDown destroys it together with any
 * service not yet ended. No settings are seeded, so each test starts from first-start defaults
 * apart from what it stores itself.
 */
package com.quaveto.digital

import android.Manifest
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.nabinbhandari.android.permissions.Permissions
import com.nabinbhandari.android.permissions.PermissionsActivity
import com.quaveto.digital.app.model.Connection
import com.quaveto.digital.app.model.TripData
import com.quaveto.digital.app.services.LocationService
import com.quaveto.digital.app.utils.TinyDB
import com.quaveto.digital.app.view.MainActivity
import com.quaveto.digital.hudspeedometer.gps.odometer.distancemeter.R
import kotlinx.android.synthetic.main.ac_main.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** A trip recorded through MainActivity and the LocationService it binds, and the exit dialog. */
@RunWith(RobolectricTestRunner::class)
class TripTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = TinyDB.getInstance(app)
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private lateinit var main: ActivityController<MainActivity>
    private var service: ServiceController<LocationService>? = null

    /**
     * The member takes a Boolean, so the inner launch call resolves to the shared top-level launch
     * and not to itself.
     */
    private fun launch(grant: Boolean = true): MainActivity {
        if (grant) grantLocation()
        main = launch(MainActivity::class.java)
        return main.get()
    }

    /** The service that the activity's bindService reaches. */
    private fun serviceToBind(): ServiceController<LocationService> {
        // Created but not bound yet; its LocalBinder is registered so that a later bindService for
        // this component receives it.
        val controller = Robolectric.buildService(LocationService::class.java).create()
        // Kept so endService or tearDown can destroy it.
        service = controller
        shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, LocationService::class.java), controller.get().LocalBinder())
        return controller
    }

    /** Start, with Android's part of binding: the service gets onBind and the activity its binder. */
    private fun startTrip(activity: MainActivity) {
        val controller = serviceToBind()
        // Clicking start makes the activity bind, and the idle delivers the registered binder to
        // its connection.
        activity.ll_start.performClick()
        idle()
        // bind runs only the service's onBind; the activity side was connected by the idle before.
        controller.bind()
        idle()
    }

    /** A GPS fix a second after the last one (LocationManager drops faster ones). */
    private fun fix(latitude: Double, speed: Float) {
        // Advancing a second first keeps each fix a second after the previous one.
        idle()
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = latitude
        // Only latitude changes between fixes; 0.001 degree of latitude is about 111 m, which the
        // screen shows as 0.11 km.
        location.longitude = 10.0
        location.speed = speed
        location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        shadowOf(locationManager).simulateLocation(location)
        // idle(0) runs the work the fix posted without moving the clock again.
        idle(0)
    }

    private fun dialogClick(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        idle()
    }

    /** Android destroying the service once the activity has unbound it. */
    private fun endService() {
        // Unbind then destroy, as Android does once the last client leaves; service is cleared so
        // tearDown does not destroy it a second time.
        service!!.unbind().destroy()
        service = null
    }

    @Before
    fun setUp() = resetMeters()

    @After
    fun tearDown() {
        // Only a service that endService has not already destroyed.
        service?.destroy()
        main.pause().stop().destroy()
    }

    @Test
    fun startShowsRunningLayoutAndLiveTrip() {
        val activity = launch()
        startTrip(activity)
        // Connected once both sides of the bind ran, and the progress dialog is expected closed by
        // then.
        assertEquals(Connection.CONNECTED, LocationService.connection)
        assertFalse(MainActivity.progressDialog!!.isShowing)
        assertEquals(View.VISIBLE, activity.ll_pause.visibility)
        assertEquals(View.VISIBLE, activity.ll_stop.visibility)
        assertEquals(View.GONE, activity.ll_start.visibility)
        assertEquals(View.GONE, activity.layoutMeterSettingsMain.visibility)

        fix(50.0, 10f)
        fix(50.001, 10f)
        assertEquals("0.11 km", activity.tv_distance_value.text.toString())
        assertEquals("00:00:03", activity.tv_time_value.text.toString())
        // 10 m/s is 36 km/h, shown on the digital meter.
        assertEquals("36.0", activity.findViewById<TextView>(R.id.digital_txt).text.toString())
    }

    @Test
    fun speedAtLimitShowsWarningAndBelowHidesIt() {
        // ShadowMediaPlayer needs media info before it can prepare and play a source; this gives
        // every source 3000 ms of length and no preparation delay so the warning sound can play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        val activity = launch()
        startTrip(activity)
        // 80 / 3.6 m/s is exactly 80 km/h, and the warning is expected at that speed, not only
        // above it.
        fix(50.0, 80 / 3.6f)
        assertEquals(View.VISIBLE, activity.warning_txt.visibility)
        assertTrue(activity.mp!!.isPlaying)
        // 70 km/h hides the warning and releases the player, leaving mp null.
        fix(50.0, 70 / 3.6f)
        assertEquals(View.GONE, activity.warning_txt.visibility)
        assertEquals(null, activity.mp)
    }

    @Test
    fun pauseCountsNoTimeOrDistanceUntilResumed() {
        val activity = launch()
        startTrip(activity)
        fix(50.0, 10f)
        activity.ll_pause.performClick()
        idle()
        assertEquals("Resume", activity.tv_pause.text.toString())
        // While paused, neither the clock nor the distance may move, however many fixes and
        // seconds pass.
        val time = activity.tv_time_value.text.toString()
        fix(50.01, 10f)
        fix(50.02, 10f)
        idle(3)
        assertEquals(time, activity.tv_time_value.text.toString())
        assertEquals("0 km", activity.tv_distance_value.text.toString())

        activity.ll_pause.performClick()
        idle()
        assertEquals("Pause", activity.tv_pause.text.toString())
        // The first fix after resuming only sets a new starting point, so distance stays at zero
        // until the next one, 0.001 degree further, adds 0.11 km.
        fix(50.02, 10f)
        assertEquals("0 km", activity.tv_distance_value.text.toString())
        fix(50.021, 10f)
        assertEquals("0.11 km", activity.tv_distance_value.text.toString())
    }

    @Test
    fun stopAndSaveAppendsTripWhileDiscardDoesNot() {
        val activity = launch()
        startTrip(activity)
        fix(50.0, 10f)
        fix(50.001, 12f)
        activity.ll_stop.performClick()
        idle()
        // OK in the stop dialog saves; the stored list is read only after the service has ended.
        dialogClick(R.id.btn_ok)
        assertTrue(db.getBoolean("is_save"))
        endService()
        assertEquals(Connection.DISCONNECTED, LocationService.connection)
        assertEquals(View.VISIBLE, activity.ll_start.visibility)
        val trips = db.getListObject("tripList", TripData::class.java)
        assertEquals(1, trips.size)
        assertEquals(2, trips[0].locationList.size)
        // 0.001 degree of latitude is stored as about 0.111 km.
        assertEquals(0.111, trips[0].distance, 0.001)

        startTrip(activity)
        fix(50.0, 10f)
        // Back during a trip is expected to show the same stop dialog; cancel discards, leaving
        // one stored trip.
        activity.onBackPressed()
        dialogClick(R.id.btn_cancel)
        assertFalse(db.getBoolean("is_save"))
        endService()
        assertEquals(1, db.getListObject("tripList", TripData::class.java).size)
    }

    @Test
    fun speedLimitDialogStoresNewValueAndKeepsOldForZero() {
        val activity = launch()
        // Each pair is entered and submitted in turn: 100 is stored, then zero and empty leave 100
        // in place, and the dialog closes every time.
        for ((entered, stored) in listOf("100" to 100, "0" to 100, "" to 100)) {
            activity.alert_button.performClick()
            idle()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<TextView>(R.id.txt_value).text = entered
            dialogClick(R.id.btn_ok)
            assertFalse(dialog.isShowing)
            assertEquals(stored, db.getInt("speedAlert"))
        }
    }

    @Test
    fun firstStartIntroOpensSpeedLimitDialog() {
        grantLocation()
        // Unlike launch, this idles one second only and then taps the view added last to the
        // decor, which the test treats as the intro overlay.
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(1)
        val decor = main.get().window.decorView as android.view.ViewGroup
        decor.getChildAt(decor.childCount - 1).performClick()
        idle()
        // Dismissing it stores Intro and opens the speed limit dialog.
        assertTrue(db.getBoolean("Intro"))
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_value) != null)
    }

    @Test
    fun backWhileIdleAsksBeforeExit() {
        val activity = launch()
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noPermissionAsksForItAndStartsOnceGranted() {
        val activity = launch(grant = false)
        serviceToBind()
        activity.ll_start.performClick()
        idle()
        // The permission library starts its own activity; it is built from that intent to see what
        // was requested.
        val prompt = Robolectric.buildActivity(PermissionsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val asked = shadowOf(prompt).lastRequestedPermission.requestedPermissions
        assertTrue(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // Nothing is bound before the answer arrives.
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
        grantLocation()
        // An IntArray of zeros answers every permission with PERMISSION_GRANTED, which is 0, and
        // the grant above makes later permission checks succeed as well.
        prompt.onRequestPermissionsResult(Permissions.REQUEST_CODE, asked, IntArray(asked.size))
        idle()
        // The granted answer resumes the start: one binding and the running layout.
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
        assertEquals(View.VISIBLE, activity.ll_stop.visibility)
    }

    @Test
    fun gpsOffOffersLocationSettings() {
        // With GPS off, start is expected to offer location settings instead of binding.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val activity = launch()
        activity.ll_start.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
    }
}
