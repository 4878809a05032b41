/*
 * Drives each screen under Robolectric the way a user would, through clicks, bus events, simulated
 * GPS fixes and sensor events, and checks what each screen stores in TinyDB, shows and starts.
 * setUp clears the static meter instances, grants location and seeds settings before any activity
 * is opened. Tests that need other settings overwrite them before their first open. Every activity
 * opened through open is kept in opened so tearDown can pause, stop and destroy it. Trip screens
 * read their trip from MemoryCache or the stored trip list, and address lookups go through
 * PointGeocoder when a test configures it.
 */
package com.quaveto.digital

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.amalbit.trail.TrailSupportMapFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.quaveto.digital.app.event.LocationChangeEvent
import com.quaveto.digital.app.model.TripData
import com.quaveto.digital.app.utils.BusProvider
import com.quaveto.digital.app.utils.MemoryCache
import com.quaveto.digital.app.utils.TinyDB
import com.quaveto.digital.app.view.Fragments.AnalogSpeedoMeter
import com.quaveto.digital.app.view.MainActivity
import com.quaveto.digital.app.view.MeterTypeActivity
import com.quaveto.digital.app.view.SpeedLimitActivity
import com.quaveto.digital.app.view.SpeedUnitsActivity
import com.quaveto.digital.app.view.TripListActivity
import com.quaveto.digital.app.view.TripLogActivity
import com.quaveto.digital.app.view.VehicleTypeActivity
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/** Finds an address at every point, named by its latitude, and counts the lookups off the main thread. */
@Implements(Geocoder::class)
class PointGeocoder {
    /**
     * Answers getFromLocation for tests that configure this shadow: it always returns one address
     * whose line is built from the latitude alone, so 48.01 gives "At 48.01", and it ignores
     * longitude and maxResults.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        // Only calls made away from the main looper are counted, which is how the address test
        // shows the lookups ran on a background thread.
        if (Looper.myLooper() != Looper.getMainLooper()) offMainLookups.incrementAndGet()
        return listOf(Address(Locale.US).apply { setAddressLine(0, "At $latitude") })
    }

    companion object {
        /**
         * Kept in the companion so the test can read the count that the shadow's calls add to.
         */
        val offMainLookups = AtomicInteger()
    }
}

/** The meters and every other screen, each from where the app starts it. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Screens read their settings from this same TinyDB, and the assertions read back what the
     * screens stored under the same keys.
     */
    private val db = TinyDB.getInstance(app)
    /**
     * Controllers of every activity opened through open, so tearDown can run each through pause,
     * stop and destroy.
     */
    private val opened = ArrayList<ActivityController<*>>()
    /**
     * Start and stop are 5,400,000 ms apart, the same as the last value, so the detail screen
     * shows 01:30; the expected average and top of 40.00 and 50.00 km/h match the mean and the
     * larger of the points' third values 30 and 50, not 1.5 km over 1.5 h.
     */
    private val trip = TripData(1_700_000_000_000, 1_700_005_400_000,
            listOf(TripData.Point(48.0, 11.0, 30.0), TripData.Point(48.01, 11.0, 50.0)), 1.5, 5_400_000)

    @Before
    fun setUp() {
        // Static meter instances are dropped first, so no activity opened here can pick up one
        // left by an earlier test.
        resetMeters()
        grantLocation()
        // Default settings; tests that need another meter or unit call settings again before
        // opening MainActivity.
        settings()
    }

    @After
    fun tearDown() = opened.forEach { it.pause().stop().destroy() }

    /**
     * Returns the launched activity and records its controller for tearDown.
     */
    private fun <T : Activity> open(activity: Class<T>): T = launch(activity).also { opened += it }.get()

    private fun main() = open(MainActivity::class.java)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Takes the next started intent off Robolectric's queue, so each call sees the following one,
     * and null once none is left.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity

    /**
     * Clicks the positive button of the newest dialog, which must be an AlertDialog, then idles so
     * the work its handler posted runs.
     */
    private fun positive() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** The map that the trip detail's route fragment handed to the screen. */
    private fun detailMap(screen: TripLogActivity): GoogleMap {
        var map: GoogleMap? = null
        (screen.supportFragmentManager.findFragmentById(R.id.fr_map) as TrailSupportMapFragment).getMapAsync { map = it }
        // The map comes through a callback posted to the main looper, so the looper is idled
        // before reading it; if no callback ran, map stays null and the !! throws.
        idle()
        return map!!
    }

    @Test
    fun analogMeterTurnsNeedleWithSpeedAndBackOnStop() {
        // Meter 0 is the analog meter, as the meter choice test also shows.
        settings(meter = 0)
        val main = main()
        BusProvider.getInstance().post(LocationChangeEvent(1000, 60.0, 0.5))
        idle()
        val needle = main.findViewById<ImageView>(R.id.analog_needle)
        // The needle rests at -120 degrees, as checked after stop, and 60 km/h is expected to turn
        // it 60 degrees from there to -60.
        assertEquals(-60f, needle.rotation, 0.01f)
        assertEquals("60", text(main, R.id.analog_speed_txt))
        assertEquals("Km/h", text(main, R.id.analog_unit_txt))
        main.ll_stop.performClick()
        idle()
        // Cancel in the stop dialog ends the trip without saving, and the needle is expected back
        // at rest.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel).performClick()
        assertEquals(-120f, needle.rotation, 0.01f)
    }

    @Test
    fun mapMeterFollowsFixesAndShowsSpeedInUnit() {
        // Meter 2 shows the map, and the stored unit mp/h is expected to display as MPH.
        settings(meter = 2, unit = "mp/h")
        val main = main()
        var map: GoogleMap? = null
        main.findViewById<MapView>(R.id.map).getMapAsync { map = it }
        idle()
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = 48.1
        location.longitude = 11.5
        location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.simulateLocation(location)
        idle()
        // The map meter is expected to centre on the fix at zoom 15 with the my-location layer on.
        assertEquals(48.1, map!!.cameraPosition.target.latitude, 1e-9)
        assertEquals(15f, map!!.cameraPosition.zoom)
        assertTrue(map!!.isMyLocationEnabled)
        BusProvider.getInstance().post(LocationChangeEvent(1000, 30.0, 0.5))
        idle()
        // The 30 from the bus event is shown with one decimal and the unit on its own line, padded
        // with spaces.
        assertEquals("30.0\n MPH ", text(main, R.id.speed_txt))
        // While the meter is attached it holds exactly one GPS request; an empty list after its
        // fragment is removed shows it gives that request back.
        assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size)
        // commitNow finishes the removal and the fragment's teardown before the requests are read.
        main.supportFragmentManager.run { beginTransaction().remove(findFragmentById(R.id.frame)!!).commitNow() }
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty())
    }

    @Test
    fun vehicleChoiceIsStoredAndShown() {
        val screen = open(VehicleTypeActivity::class.java)
        screen.findViewById<View>(R.id.layout_train).performClick()
        assertEquals("train", db.getString("db_Type"))
        assertEquals(MainActivity::class.java.name, started(screen).component!!.className)
        // main opens a fresh MainActivity, so the train icon comes from the stored value and not
        // from the first screen's state.
        assertEquals(R.drawable.ic_train, shadowOf(main().imgIcVehicleTypeMainActivity.drawable).createdFromResId)
    }

    @Test
    fun meterChoiceIsStoredAndShownAndTilesSearchNearby() {
        val screen = open(MeterTypeActivity::class.java)
        screen.findViewById<View>(R.id.layout_fuel).performClick()
        // The fuel tile starts a geo query for nearby stations instead of a screen.
        assertEquals("geo:0,0?q=Gas%20station%20Petrol%20pump", started(screen).dataString)
        screen.findViewById<View>(R.id.layout_analog).performClick()
        // Analog is stored as 0, and the next MainActivity is expected to put the analog meter in
        // frame and show its icon.
        assertEquals(0, db.getInt("db_nType"))
        val main = main()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frame) is AnalogSpeedoMeter)
        assertEquals(R.drawable.ic_analog_meter, shadowOf(main.imgIcMeterTypeMainActivity.drawable).createdFromResId)
    }

    @Test
    fun unitChoiceIsStoredAndShown() {
        val screen = open(SpeedUnitsActivity::class.java)
        screen.findViewById<View>(R.id.layout_knot).performClick()
        assertEquals("knot", db.getString("db_uType"))
        assertEquals(MainActivity::class.java.name, started(screen).component!!.className)
        val main = main()
        // Knot changes three places: the unit label, the distance in nmi and the meter's unit
        // text.
        assertEquals("knot", main.tvUnitTypeMainActivty.text.toString())
        assertEquals("0.0 nmi", main.tv_distance_value.text.toString())
        assertEquals("KNOT", text(main, R.id.unit_txt))
    }

    @Test
    fun speedLimitScreenStoresValueButRejectsZeroAndEmpty() {
        val screen = open(SpeedLimitActivity::class.java)
        val input = screen.findViewById<TextView>(R.id.speed_limit_txt)
        val submit = screen.findViewById<View>(R.id.submit_btn)
        input.text = "0"
        // Zero disables submit outright.
        assertFalse(submit.isEnabled)
        input.text = ""
        submit.performClick()
        // An empty field is expected to answer with this toast instead of storing anything.
        assertEquals("Please enter speed limit first !", ShadowToast.getTextOfLatestToast())
        input.text = "90"
        submit.performClick()
        // 90 is stored as an int, MainActivity is started and the limit screen finishes.
        assertEquals(90, db.getInt("speedAlert"))
        assertEquals(MainActivity::class.java.name, started(screen).component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun historyListsTripsOpensOneAndClearsAll() {
        // Two copies of the same trip, stored under the key the list screen reads.
        db.putListObject("tripList", listOf(trip, trip))
        val screen = open(TripListActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rv_trip_list)
        assertEquals(2, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // findViewById gives the first tv_trip_distance in the screen, which is the first row's;
        // 1.5 km is shown with two decimals.
        assertEquals("1.50 km", text(screen, R.id.tv_trip_distance))
        row.performClick()
        assertEquals(TripLogActivity::class.java.name, started(screen).component!!.className)
        // Clicking a row hands its trip to the detail screen through MemoryCache, recognised here
        // by its last value 5,400,000.
        assertEquals(5_400_000, MemoryCache.get().getData()!!.updatedTime)

        screen.findViewById<View>(R.id.ib_clear).performClick()
        // Confirms the clear dialog; afterwards both the adapter and the stored list must be
        // empty.
        positive()
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(db.getListObject("tripList", TripData::class.java).isEmpty())
    }

    @Test
    fun historyWithoutTripsSaysSo() {
        val screen = open(TripListActivity::class.java)
        // No trips are stored in this test, so the screen is expected to swap the list for the
        // empty message.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tvNoTrips).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rv_trip_list).visibility)
    }

    @Test
    fun tripDetailShowsFiguresAndFitsRoute() {
        // The detail screen takes its trip from MemoryCache; open passes no extras.
        MemoryCache.get().setData(trip)
        val screen = open(TripLogActivity::class.java)
        assertEquals("1.50 km", text(screen, R.id.tv_distance_value))
        assertEquals("40.00 km/h", text(screen, R.id.tv_avg_value))
        assertEquals("50.00 km/h", text(screen, R.id.tv_top_value))
        assertEquals("01:30", text(screen, R.id.tv_time_value))
        assertTrue(text(screen, R.id.tv_start_time).isNotEmpty())
        // In this test setup the screen is expected to report no connection with this toast.
        assertEquals("No Internet Connection...", ShadowToast.getTextOfLatestToast())
        val camera = detailMap(screen).cameraPosition.target
        // 48.005 is the midpoint of the latitudes 48.0 and 48.01, so the camera centres on the
        // route.
        assertEquals(48.005, camera.latitude, 1e-9)
        assertEquals(11.0, camera.longitude, 1e-9)
        for (id in intArrayOf(R.id.ll_start_stop, R.id.ll_map, R.id.ll_distance_avg, R.id.ll_top_time)) {
            assertEquals(View.VISIBLE, screen.findViewById<View>(id).visibility)
        }
    }

    @Test
    @Config(shadows = [PointGeocoder::class])
    fun tripDetailLooksUpEachAddressOffTheMainThread() {
        MemoryCache.get().setData(trip)
        val screen = open(TripLogActivity::class.java)
        // Lookups run on another thread and post back, so the loop sleeps in real time and runs
        // the main-looper work that is due, for up to 200 rounds of 10 ms, until both addresses
        // are shown.
        for (wait in 1..200) {
            if (text(screen, R.id.tv_stop_position).isNotEmpty() && text(screen, R.id.tv_start_position).isNotEmpty()) break
            Thread.sleep(10)
            idle(0)
        }
        assertEquals("At 48.0", text(screen, R.id.tv_start_position))
        assertEquals("At 48.01", text(screen, R.id.tv_stop_position))
        // One lookup for each end of the route, both away from the main thread.
        assertEquals(2, PointGeocoder.offMainLookups.get())
    }

    @Test
    fun tripDetailWithEmptyRouteShowsFiguresWithoutAddresses() {
        // Same times with no points and zero distance; the screen must still fill in times and
        // figures.
        MemoryCache.get().setData(TripData(trip.startTime, trip.stopTime, listOf(), 0.0, trip.updatedTime))
        val screen = open(TripLogActivity::class.java)
        assertTrue(text(screen, R.id.tv_stop_time).isNotEmpty())
        assertEquals("0.00 km", text(screen, R.id.tv_distance_value))
        assertEquals("01:30", text(screen, R.id.tv_time_value))
        // With no points to fit, the camera is expected to stay at latitude 0.
        assertEquals(0.0, detailMap(screen).cameraPosition.target.latitude, 1e-9)
    }

    @Test
    fun compassTurnsWithSensors() {
        // Built only as far as create so the shadow sensors exist before start and resume run.
        val controller = Robolectric.buildActivity(Compass::class.java).create()
        // Recorded so tearDown destroys it along with the other activities.
        opened += controller
        val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)
        sensors.addSensor(accelerometer)
        sensors.addSensor(magnetic)
        controller.start().resume().visible()
        // Gravity straight along z means the device lies flat, and a field of -20 on x with
        // nothing on y is expected to read as a heading of 90°, with the dial turned the opposite
        // way to -90 within half a degree.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, 9.81f)).build())
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, floatArrayOf(-20f, 0f, -40f)).build())
        val compass = controller.get()
        assertEquals("90°", text(compass, R.id.tv_heading))
        assertEquals(-90f, compass.findViewById<View>(R.id.iv_compass_dial).rotation, 0.5f)
    }

    @Test
    fun menuItemsFireTheirIntentsAndDialogs() {
        val main = main()
        // Menu positions 0 to 5 in order; each entry is whichever of class name, data string or
        // action the started intent carries.
        val expected = listOf(TripListActivity::class.java.name, Compass::class.java.name, Intent.ACTION_CHOOSER,
                "market://details?id=" + main.packageName, "https://play.google.com/store/apps/developer?id=Sample+Studio",
                "https://www.freeprivacypolicy.com/privacy/view/00000000000000000000000000000000")
        for ((position, target) in expected.withIndex()) {
            // The popup is opened again every round, and the newest popup's list is used.
            main.imgIcMoreMainActivity.performClick()
            idle()
            val list = shadowOf(app).latestPopupWindow.contentView as ListView
            list.performItemClick(null, position, 0)
            idle()
            // The fourth entry asks first in a dialog and starts its intent only after the
            // positive button.
            if (position == 3) positive()
            val intent = started(main)
            // Class name wins, then data string, then action, so the share entry is matched by
            // ACTION_CHOOSER.
            assertEquals(target, intent.component?.className ?: intent.dataString ?: intent.action)
        }
    }

    @Test
    fun removeAdsStaysUnpaidAndStoredPremiumHidesAds() {
        val main = main()
        main.ib_remove_ads.performClick()
        idle()
        // The purchase is expected to fail here with this toast, leaving the flag false and the
        // button shown.
        assertEquals("Billing is not available on this device", ShadowToast.getTextOfLatestToast())
        assertFalse(db.getBoolean("remove_ads"))
        assertEquals(View.VISIBLE, main.ib_remove_ads.visibility)

        // With the flag already stored, a new MainActivity is expected to hide the remove-ads
        // button.
        db.putBoolean("remove_ads", true)
        val premium = main()
        assertEquals(View.GONE, premium.ib_remove_ads.visibility)
        premium.imgIcMoreMainActivity.performClick()
        idle()
        (shadowOf(app).latestPopupWindow.contentView as ListView).performItemClick(null, 1, 0)
        idle()
        assertEquals(Compass::class.java.name, started(premium).component?.className)
        premium.onBackPressed()
        // The exit dialog shown on back keeps its banner slot hidden once ads are removed.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.bannerAdExitDialog).visibility)
    }
}
