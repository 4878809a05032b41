/*
 * Shows one recorded trip: its start and stop times, start and stop addresses, distance, average
 * and top speed, duration, and the route on a map that cannot be moved by touch. The trip arrives
 * through MemoryCache, filled by start() before launch, and onCreate builds the route from its
 * locations and asks the map fragment for the map. The content sections start hidden and are
 * brought in by animateViews, which both the reveal listener and a delayed post call, and each
 * finished transition reveals the next hidden section. Address lookups run on an io thread and are
 * held in disposables, which onDestroy disposes. Once the map has loaded, the camera fits the
 * route and, a second later, the trail fragment draws the path.
 */
package com.quaveto.digital.app.view

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageButton
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.amalbit.trail.TrailSupportMapFragment
import com.google.android.gms.ads.AdView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.quaveto.digital.app.model.TripData
import com.quaveto.digital.app.utils.AdsUtil
import com.quaveto.digital.app.utils.CommonUtils
import com.quaveto.digital.app.utils.CustomTransitionListener
import com.quaveto.digital.app.utils.DateUtils
import com.quaveto.digital.app.utils.GeoCoderHelper
import com.quaveto.digital.app.utils.MemoryCache
import com.quaveto.digital.app.utils.ViewUtils
import com.quaveto.digital.hudspeedometer.gps.odometer.distancemeter.R
import com.transitionseverywhere.Fade
import com.transitionseverywhere.Slide
import com.transitionseverywhere.Transition
import com.transitionseverywhere.TransitionManager
import com.transitionseverywhere.TransitionSet
import com.transitionseverywhere.extra.Scale

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Date

import timber.log.Timber

class TripLogActivity : AppCompatActivity(), OnMapReadyCallback {
    /**
     * Null until onMapReady runs; zoomRoute does nothing while it is null.
     */
    private var mMap: GoogleMap? = null
    /**
     * A null trip makes setTripInfo return at once and leaves route empty.
     */
    var mTripData: TripData? = null
    /**
     * Filled in onCreate from the trip's locations in recorded order, then read by zoomRoute and
     * by the trail fragment's setUpPath.
     */
    private var route: List<LatLng> = arrayListOf()
    private val disposables = CompositeDisposable()


    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The trip is passed through MemoryCache rather than the intent, so start() must have
        // stored it first.
        mTripData = MemoryCache.get().getData()
        setContentView(R.layout.ac_trip_log)
        loadBanner()
        // Must follow setContentView, because setTripInfo looks up views in the inflated layout.
        setTripInfo()
        // These sections start hidden so that animateViews can reveal them one at a time; its
        // transition listener picks the next section by checking which one is still GONE.
        ViewUtils.setVisibility(
            View.GONE,
            findViewById(R.id.rl_title_barTripLog),
            findViewById(R.id.ll_start_stop),
            findViewById(R.id.ll_map),
            findViewById(R.id.ll_distance_avg),
            findViewById(R.id.ll_top_time))
        findViewById<View>(R.id.fl_rootTripLog).addOnLayoutChangeListener(RevealLayoutChangeListener(this))
        // Reveals the title bar 100 ms later on the main looper, whether or not the reveal
        // listener has already fired, so animateViews may run from both paths.
        Handler(Looper.getMainLooper())
            .postDelayed(
                Runnable {
                    animateViews(findViewById(R.id.rl_mainTripLog), findViewById(R.id.rl_title_barTripLog))
                }, 100)
        findViewById<AppCompatImageButton>(R.id.ib_homeTripLog).setOnClickListener(
            { onBackPressed() })
        // Reads the cache again only if the first read returned null; if it is still null, route
        // stays empty.
        if (mTripData == null) mTripData = MemoryCache.get().getData()
        // Used only for its side effect: each `+=` builds a new list with one more point, so a
        // trip with three locations gives a three-point route.
        mTripData?.locationList?.map {
            route += LatLng(it.latitude, it.longitude)
        }
        (supportFragmentManager.findFragmentById(R.id.fr_map) as TrailSupportMapFragment)
            .getMapAsync(this)
    }

    override fun onDestroy() {
        // Address lookups still running must not touch this screen's views afterwards.
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Both ad callbacks are empty, so loading or failing to load the banner does not change the
     * screen.
     */
    private fun loadBanner() {
        AdsUtil.getInstance(this)
            .loadBannerAd(findViewById<AdView>(R.id.adViewBanner),
                "ad_banner_history_detail",
                object : AdsUtil.AdsCallBack {
                    override fun onAdFailedToLoad(flag: String?, error: String?) {

                    }

                    override fun onAdLoaded(who: String?, flag: String?) {

                    }

                })
    }

    /**
     * Any exception while filling views is caught and logged at the end, so fields after the
     * failing one keep their layout values. For example, a failure on the distance label leaves
     * the average, top speed and time labels unfilled.
     */
    private fun setTripInfo() {
        if (mTripData == null) return
        try {
            findViewById<TextView>(R.id.tv_start_time).let {
                if (it != null) {
                    // Date(Long) treats startTime as milliseconds since the epoch; stopTime is
                    // treated the same way below.
                    it.text = DateUtils.getFormatedDate(Date(mTripData!!.startTime))
                }

            }
            findViewById<TextView>(R.id.tv_stop_time).let {
                if (it != null) {
                    it.text = DateUtils.getFormatedDate(Date(mTripData!!.stopTime))
                }

            }
            // An empty location list has no start or stop point, so no address is looked up.
            val listSize = mTripData!!.locationList.size
            if (listSize > 0) {
                // The first and last locations are the trip's endpoints; a trip with a single
                // location uses the same point for both.
                val startLatLng = LatLng(
                    mTripData!!.locationList[0].latitude, mTripData!!.locationList[0].longitude)
                val stopLatLng = LatLng(
                    mTripData!!.locationList[listSize - 1].latitude,
                    mTripData!!.locationList[listSize - 1].longitude)

                // This first lookup runs on the calling thread. A null result is treated as no
                // connection: a toast is shown and neither address is fetched in the background.
                val address = GeoCoderHelper.getFromLocation(this, startLatLng, 1)

                if (address == null) {
                    Log.e("Connection Status", "No Internet Connection...")
                    Toast.makeText(applicationContext, "No Internet Connection...", Toast.LENGTH_SHORT).show()
                } else {
                    // Repeats the start lookup on an io thread and writes the result to
                    // tv_start_position on the main thread; errors are only logged.
                    disposables.add(Observable
                        .just(true)
                        .subscribeOn(Schedulers.io())
                        .map {
                            return@map GeoCoderHelper.getFromLocation(
                                this@TripLogActivity, startLatLng, 1)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                GeoCoderHelper.setAddressInfo(it, findViewById(R.id.tv_start_position))
                            },
                                {
                                    Timber.e(it, "start Geocoder error")
                                }
                        ))

                    // The stop lookup runs independently of the start lookup, so either address
                    // field may be filled first.
                    disposables.add(Observable
                        .just(true)
                        .subscribeOn(Schedulers.io())
                        .map {
                            return@map GeoCoderHelper.getFromLocation(this@TripLogActivity, stopLatLng, 1)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                GeoCoderHelper.setAddressInfo(it, findViewById(R.id.tv_stop_position))
                            },
                                {
                                    Timber.e(it, "stop Geocoder error")
                                }
                        ))
                }
            }
            // Distance, average speed and top speed follow one pattern: a value formatted into a
            // string resource, passed to ViewUtils with its unit text and a factor of 0.5f. Both
            // speeds are computed from the full location list.
            findViewById<TextView>(R.id.tv_distance_value).text =
                ViewUtils.increaseFontSizeForPath(
                getString(R.string.s_km,
                    CommonUtils.getDecimalString(mTripData!!.distance)), "km", .5f)
            findViewById<TextView>(R.id.tv_avg_value).text =
                ViewUtils.increaseFontSizeForPath(
                getString(R.string.s_km_h,
                    CommonUtils.getAverageSpeed(mTripData!!.locationList)),
                getString(R.string.km_h), .5f)
            findViewById<TextView>(R.id.tv_top_value).text =
                ViewUtils.increaseFontSizeForPath(getString(R.string.s_km_h,
                CommonUtils.getTopSpeed(mTripData!!.locationList)),
                getString(R.string.km_h), .5f)
            // The duration comes from updatedTime, not from the difference between the stop and
            // start times.
            findViewById<TextView>(R.id.tv_time_value).text =
                CommonUtils.getFormatedTimeMH(mTripData!!.updatedTime)
        } catch (ex: Exception) {
            Log.e("Error", ex.message)
        }
    }

    /**
     * Starts a delayed transition (fade in, slide from the top, scale) on mainView and then makes
     * the given views visible, so that change is what gets animated. When a transition ends, the
     * first section still GONE is revealed, in the order start/stop, map, distance/avg, top/time.
     * The chain stops once all four are visible.
     */
    fun animateViews(mainView: ViewGroup, vararg viewsToAnimate: View) {
        TransitionManager
            .beginDelayedTransition(
                mainView,
                TransitionSet().addTransition(Fade(Fade.IN))
                    .addTransition(Slide(Gravity.TOP))
                    .addTransition(Scale())
                    .addListener(object : CustomTransitionListener() {
                        override
                        fun onTransitionEnd(transition: Transition?) {
                            when {
                                findViewById<LinearLayout>(R.id.ll_start_stop).visibility == View.GONE ->
                                    animateViews(findViewById(R.id.rl_mainTripLog),
                                        findViewById(R.id.ll_start_stop))
                                findViewById<LinearLayout>(R.id.ll_map).visibility == View.GONE ->
                                    animateViews(findViewById(R.id.rl_mainTripLog),
                                        findViewById(R.id.ll_map))
                                findViewById<LinearLayout>(R.id.ll_distance_avg).visibility == View.GONE ->
                                    animateViews(findViewById(R.id.rl_mainTripLog),
                                        findViewById(R.id.ll_distance_avg))
                                findViewById<LinearLayout>(R.id.ll_top_time).visibility == View.GONE ->
                                    animateViews(findViewById(R.id.rl_mainTripLog),
                                        findViewById(R.id.ll_top_time))
                            }
                        }
                    })
            )
        // These visibility changes must come after beginDelayedTransition, because the transition
        // records the starting state first and animates only the changes made after that.
        for (view in viewsToAnimate) {
            view.visibility = View.VISIBLE
        }
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap
        try {
            mMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json))
        } catch (e: Resources.NotFoundException) {
            Timber.e(e, "\"Can't find style. Error: ")
        }

        // With all gestures off, the map keeps the framing that zoomRoute sets.
        mMap?.uiSettings?.isRotateGesturesEnabled = false
        mMap?.uiSettings?.isScrollGesturesEnabled = false
        mMap?.uiSettings?.isTiltGesturesEnabled = false
        mMap?.uiSettings?.isZoomGesturesEnabled = false
        // Caps how far the route fit can zoom in, which matters for a very short route or a single
        // point.
        mMap?.setMaxZoomPreference(18f)
        // Fitting the camera to bounds needs the map to be laid out first, so the zoom and the
        // path drawing wait for the map-loaded callback.
        mMap?.setOnMapLoadedCallback {
            try {
                zoomRoute(route)
                // Forwards each camera move to the trail fragment so that its drawn path stays
                // aligned with the map.
                mMap?.setOnCameraMoveListener {
                    (supportFragmentManager.findFragmentById(R.id.fr_map) as
                    TrailSupportMapFragment).onCameraMove(mMap)
                }
                // Draws the path one second after loading, on the thread running this callback;
                // any failure while drawing it is dropped.
                Handler().postDelayed(
                    {
                        try {
                            (supportFragmentManager.findFragmentById(R.id.fr_map) as
                                TrailSupportMapFragment).setUpPath(route, mMap)
                        } catch (ex: Exception) {
                            // failures while drawing the path are ignored
                        }
                    }, 1000)
            } catch (ex: Exception) {
                Timber.e(ex)
            }
        }
    }

    /**
     * A missing map or an empty or null route leaves the camera unchanged. Otherwise the bounds
     * include every point, and the camera fits them with 100 pixels of padding on each side.
     */
    internal fun zoomRoute(lstLatLngRoute: List<LatLng>?) {
        if (mMap == null || lstLatLngRoute == null || lstLatLngRoute.isEmpty())
            return

        val boundsBuilder = LatLngBounds.Builder()

        for (latLngPoint in lstLatLngRoute)
            boundsBuilder.include(latLngPoint)

        val routePadding = 100
        val latLngBounds = boundsBuilder.build()

        mMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, routePadding))
    }

    companion object {
        /**
         * Stores the trip before launching, because onCreate reads it back from MemoryCache and
         * not from the intent.
         */
        fun start(context: Context, tripData: TripData) {
            MemoryCache.get().setData(tripData)
            context.startActivity(Intent(context, TripLogActivity::class.java))
        }
    }
}
