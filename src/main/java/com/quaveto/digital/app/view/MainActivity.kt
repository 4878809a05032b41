/*
 * Main speedometer screen. It shows one of three meter fragments chosen from stored settings,
 * starts and stops trip tracking by binding to LocationService, and updates distance, time and the
 * speed alert from bus events. Most taps do not act directly: they call loadInterstitialAd with a
 * flag string, and both the loaded and failed callbacks pass that flag to doAction, which runs the
 * real action. Settings are read from TinyDB keys (db_nType, db_uType, db_Type, speedAlert), both
 * at startup and on each location event. The activity registers on the bus in onResume and
 * unregisters in onPause, so updates reach it only while it is in the foreground.
 */
package com.quaveto.digital.app.view

import android.Manifest
import android.animation.Animator
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.PopupMenu
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.nabinbhandari.android.permissions.PermissionHandler
import com.nabinbhandari.android.permissions.Permissions
import com.quaveto.digital.app.utils.TinyDB
import com.quaveto.digital.Compass
import com.quaveto.digital.app.SpeedoMeter
import com.quaveto.digital.app.activities.SplashActivity
import com.quaveto.digital.app.event.LocationChangeEvent
import com.quaveto.digital.app.event.TimeChangeEvent
import com.quaveto.digital.app.inapp.InApp
import com.quaveto.digital.app.inapp.InAppCallBack
import com.quaveto.digital.app.model.Connection
import com.quaveto.digital.app.services.LocationService
import com.quaveto.digital.app.utils.AdmobUtils
import com.quaveto.digital.app.utils.AdsUtil
import com.quaveto.digital.app.utils.BusProvider
import com.quaveto.digital.app.utils.CommonUtils
import com.quaveto.digital.app.utils.CustomAnimatorListener
import com.quaveto.digital.app.utils.DialogFactory
import com.quaveto.digital.app.utils.MapUtils
import com.quaveto.digital.app.utils.RateUsUtils
import com.quaveto.digital.app.utils.ViewUtils
import com.quaveto.digital.app.view.Fragments.AnalogSpeedoMeter
import com.quaveto.digital.app.view.Fragments.DigitalSpeedoMeter
import com.quaveto.digital.app.view.Fragments.MapFragment
import com.quaveto.digital.app.view.Fragments.SpeedEvent
import com.quaveto.digital.enums.NativeAdsIdType
import com.quaveto.digital.hudspeedometer.gps.odometer.distancemeter.R
import com.squareup.otto.Subscribe
import com.transitionseverywhere.ChangeBounds
import com.transitionseverywhere.ChangeImageTransform
import com.transitionseverywhere.ChangeText
import com.transitionseverywhere.CircularPropagation
import com.transitionseverywhere.Fade
import com.transitionseverywhere.Recolor
import com.transitionseverywhere.Slide
import com.transitionseverywhere.Transition
import com.transitionseverywhere.Transition.TransitionListener
import com.transitionseverywhere.TransitionManager
import com.transitionseverywhere.TransitionSet
import com.transitionseverywhere.extra.Scale

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.ac_main.*
import kotlinx.android.synthetic.main.custom_dialog.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import timber.log.Timber

/**
 * Implements EasyPermissions.PermissionCallbacks so that onRequestPermissionsResult can route
 * results back into onPermissionsGranted and onPermissionsDenied.
 */
class MainActivity : AppCompatActivity(),EasyPermissions.PermissionCallbacks {

    private lateinit var admobUtils: AdmobUtils
    private val MORE_APPS_URL = "https://play.google.com/store/apps/developer?id=Sample+Studio"
    private val SHARE_APP_URL = "https://play.google.com/store/apps/details?id="
    /**
     * Index into fragments, taken from the stored meter type: 0 is analog, 1 digital and 2 map,
     * following the order in which setDefValuesAndIcons adds them.
     */
    private var currentFragment = 0
    /**
     * Whether the trip being stopped should be kept. doUnbindService writes it to TinyDB under
     * "is_save", so it must be set before that call.
     */
    var isSave: Boolean = false
    /**
     * Set to true by doBindService. onBackPressed reads it to show the stop dialog instead of the
     * exit dialog.
     */
    var isStart = false
    /**
     * Buzzer player for the speed alert. It is non-null only while an alert is live, and it is
     * released and nulled either 3 s after starting or when speed falls back under the limit.
     */
    var mp :  MediaPlayer? = null
    private var mBoundService: LocationService? =  null
    /**
     * Replaced with a new instance on each loadFbInterstitialAd call.
     */
    private lateinit var mFbInterstitialAd: InterstitialAd
    private var clickType = ClickType.NONE
    /**
     * The exit dialog layout and its banner are inflated by loadExitDialogAd and reused by each
     * showExitDialog call.
     */
    private lateinit var mExitAdLayout: View
    private lateinit var mExitAdView: AdView

    companion object {
        const val RC_LOCATION_PERM = 124
        /**
         * Kept in the companion so hideProgress can dismiss it without a reference to the
         * activity; doBindService assigns it.
         */
        var progressDialog: ProgressDialog? = null
        /**
         * Any exception from dismiss is swallowed, so calling this when the dialog's window is
         * already gone does nothing.
         */
        fun hideProgress() {
            try {
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            } catch (ex: Exception) {

            }

        }

        /**
         * NEW_TASK together with CLEAR_TASK clears the existing task, so MainActivity becomes the
         * only activity in a fresh task.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
        }
    }

    /**
     * hasLocationPermissions requires both fine and coarse location to be granted.
     */
    private val mLocationPerms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    /**
     * TinyDB key holding the speed limit as an int; it defaults to 80 at first launch and in
     * showSpeedLimitDialog when the stored value is 0.
     */
    var SPEED_ALERT = "speedAlert"

    enum class ClickType {
        EXIT,
        NONE,
        START,
        STOP
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main)
        admobUtils = AdmobUtils(this)
        // The app-open interstitial loads only in portrait and only while the SpeedoMeter
        // singleton's isAdLoded is false. doAction sets it to true, and the exit dialog's Yes
        // button resets it.
        if ((resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) && !SpeedoMeter.getInstance().isAdLoded) {
            loadInterstitialAd("ad_inter_app_open")
        }
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            loadAdmobNative()
        }
        loadExitDialogAd()
        loadFbInterstitialAd()
        shiftIcRemoveAdsVisibility()
        // true asks InApp to check the purchase inventory; a "status_premium" result hides the
        // remove-ads button.
        startInAppPurchase(true)

        setDefValuesAndIcons()
        setClickListeners()

        // The controls start hidden and are revealed by a chain of transitions. animateStartBtn
        // shows the start button, bottomTransitionListener then shows time and distance, and
        // dashboardButtonsTransitionListener finally shows the pager and alert button.
        ViewUtils.setVisibility(View.GONE,
                ll_start, ll_pause, ll_stop, pager, alert_button, ll_time, ll_distance)
        // Below Lollipop there is no circular reveal, so the start button simply appears after a
        // 500 ms delay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fl_root.postDelayed(object : Runnable {
                override fun run() {
                    animateStartBtn()
                }
            }, 500)
        } else {
            // The reveal starts from the first layout pass, once fl_root has its size.
            fl_root.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int,
                                            bottom: Int, oldLeft: Int, oldTop: Int,
                                            oldRight: Int, oldBottom: Int) {
                    // The listener removes itself first, so later layout changes do not replay the
                    // reveal.
                    v.removeOnLayoutChangeListener(this)
                    ViewUtils.startRevealAnim(this@MainActivity, fl_root,
                            R.color.colorPrimaryDark,
                            android.R.color.transparent,
                            object : CustomAnimatorListener() {
                                override fun onAnimationEnd(animation: Animator?) =
                                        animateStartBtn()
                            })
                }
            })
        }
    }

    private fun loadAdmobNative() {
        admobUtils.loadNativeAd(layoutAdmobNativeContainerMain,
                R.layout.admob_native_main, NativeAdsIdType.SPLASH_NATIVE_AM)
    }

    private fun loadBanner(adView: AdView) {
        AdsUtil.getInstance(this@MainActivity).loadBannerAd(adView, "ad_banner_main", object :
                AdsUtil.AdsCallBack {
            override fun onAdLoaded(who: String?, flag: String?) {}
            override fun onAdFailedToLoad(flag: String?, error: String?) {}
        })
    }

    /**
     * The empty first argument and the flag go to AdsUtil. Because both callbacks call doAction
     * with the returned flag, the user's action goes ahead whether or not an ad loads.
     */
    private fun loadInterstitialAd(flag: String) {
        AdsUtil.getInstance(this@MainActivity).loadInterstitialAd("", flag, object : AdsUtil.AdsCallBack {
            override fun onAdLoaded(who: String?, flag: String?) = doAction(flag)

            override fun onAdFailedToLoad(flag: String?, error: String?) = doAction(flag)
        })
    }

    /**
     * Matches are exact and case-sensitive, and a null flag matches no branch. The pause and
     * resume flags both call togglePause, which reads the pause label itself to decide the
     * direction.
     */
    private fun doAction(flag: String?) {
        when {
            flag.equals("ad_inter_app_open") -> SpeedoMeter.getInstance().isAdLoded = true
            flag.equals("ad_inter_start") -> startMeter()
            flag.equals("ad_inter_pause") -> togglePause()
            flag.equals("ad_inter_resume") -> togglePause()
            flag.equals("ad_inter_stop") -> stopDialog()
            flag.equals("ad_inter_click_meter") -> MeterTypeActivity.start(this)
            flag.equals("ad_inter_click_vehicle") -> VehicleTypeActivity.start(this)
            flag.equals("ad_inter_click_unit") -> SpeedUnitsActivity.start(this)
            flag.equals("ad_inter_click_history") -> TripListActivity.start(this)
            flag.equals("ad_inter_click_compass") -> Compass.start(this)
            flag.equals("ad_inter_click_speed_limit") -> showSpeedLimitDialog()
        }
    }

    /**
     * Status strings are compared ignoring case, and any other status is ignored.
     * "status_new_premium" restarts the app through SplashActivity, unbinding the location service
     * before this activity finishes.
     */
    fun startInAppPurchase(checkInventory: Boolean) {
        InApp(this, checkInventory, object : InAppCallBack {
            override fun purchaseStatus(status: String) {
                when {
                    status.equals("status_premium", ignoreCase = true) -> shiftIcRemoveAdsVisibility()
                    status.equals("status_new_premium", ignoreCase = true) -> {
                        val intent = Intent(this@MainActivity, SplashActivity::class.java)
                        startActivity(intent)
                        doUnbindService()
                        finish()
                    }
                }
            }
        }
        ).startSetup()
    }

    private fun shiftIcRemoveAdsVisibility() {
        // The "remove_ads" flag in TinyDB decides whether the remove-ads button is shown.
        if (TinyDB.getInstance(this).getBoolean("remove_ads")) ib_remove_ads.visibility = View.GONE
        else ib_remove_ads.visibility = View.VISIBLE
    }

    private fun setDefValuesAndIcons() {
        // Defaults are written only while "is_first_launch" is false: digital meter (1), km/h, car
        // and a speed limit of 80. Setting the flag to true afterwards stops them from being
        // rewritten.
        if (!TinyDB.getInstance(this).getBoolean("is_first_launch")) {
            TinyDB.getInstance(this).putInt("db_nType", 1)
            TinyDB.getInstance(this).putString("db_uType", "km/h")
            TinyDB.getInstance(this).putString("db_Type", "car")
            TinyDB.getInstance(this).putInt(SPEED_ALERT, 80)
            TinyDB.getInstance(this).putBoolean("is_first_launch", true)
        }
        val vehicleType = TinyDB.getInstance(this).getString("db_Type")
        val unitType = TinyDB.getInstance(this).getString("db_uType")
        val meterType = TinyDB.getInstance(this).getInt("db_nType")

        tvUnitTypeMainActivty.text = unitType

        // The distance label starts at 0.0 in the stored unit. A unit other than km/h, mp/h or
        // knot leaves the label as it is.
        if (unitType == "km/h") {
            val str = getString(R.string._km, "0.0")
            val strToIncrease = "0.0"
            tv_distance_value.text = ViewUtils.increaseFontSizeForPath(str, strToIncrease, 1f)
        } else if (unitType == "mp/h") {
            val str = getString(R.string._mph, "0.0")
            val strToIncrease = "0.0"
            tv_distance_value.text = ViewUtils.increaseFontSizeForPath(str, strToIncrease, 1f)
        } else if (unitType == "knot") {
            val str = getString(R.string._knot, "0.0")
            val strToIncrease = "0.0"
            tv_distance_value.text = ViewUtils.increaseFontSizeForPath(str, strToIncrease, 1f)
        }

        // An unknown vehicle type or meter type leaves that icon unchanged.
        when (vehicleType) {
            "car" -> imgIcVehicleTypeMainActivity.setImageResource(R.drawable.ic_car)
            "train" -> imgIcVehicleTypeMainActivity.setImageResource(R.drawable.ic_train)
            "cycle" -> imgIcVehicleTypeMainActivity.setImageResource(R.drawable.ic_bicycle)
        }
        if (meterType == 1) {
            imgIcMeterTypeMainActivity.setImageResource(R.drawable.ic_speed_unit)
        } else if (meterType == 0) {
            imgIcMeterTypeMainActivity.setImageResource(R.drawable.ic_analog_meter)
        } else if (meterType == 2) {
            imgIcMeterTypeMainActivity.setImageResource(R.drawable.ic_map_meter)
        }

        // The insertion order fixes the index meaning (0 analog, 1 digital, 2 map), matching the
        // db_nType values used for the icons above. A stored type outside 0..2 would make
        // fragments[currentFragment] throw.
        fragments.add(AnalogSpeedoMeter.getInstance())
        fragments.add(DigitalSpeedoMeter.getInstance())
        fragments.add(MapFragment.getInstance())
        currentFragment = meterType
        val fragment = fragments[currentFragment]
        // The fragment is tagged with its simple class name.
        supportFragmentManager.beginTransaction().replace(R.id.frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
    }

    /**
     * stopDialog and onActivityResult cast this instance to SpeedEvent to stop the meter or report
     * GPS status, whichever fragment is on screen.
     */
    val analogFragment: AnalogSpeedoMeter? = AnalogSpeedoMeter.getInstance()
    val digitalSpeedoMeter: DigitalSpeedoMeter? = DigitalSpeedoMeter.getInstance()

    /**
     * setDefValuesAndIcons appends three entries on each call.
     */
    var fragments: ArrayList<Fragment> = ArrayList()

    private fun setClickListeners() {
        imgIcVehicleTypeMainActivity.setOnClickListener { loadInterstitialAd("ad_inter_click_vehicle") }
        tvUnitTypeMainActivty.setOnClickListener { loadInterstitialAd("ad_inter_click_unit") }
        imgIcMeterTypeMainActivity.setOnClickListener { loadInterstitialAd("ad_inter_click_meter") }
        imgIcMoreMainActivity.setOnClickListener { showPopupWindow(imgIcMoreMainActivity) }
        alert_button.setOnClickListener { loadInterstitialAd("ad_inter_click_speed_limit") }
        ib_remove_ads.setOnClickListener { startInAppPurchase(false) }
        // The label text decides the flag: if it reads "pause" the meter is running and the tap
        // pauses it; otherwise the tap resumes it.
        ll_pause.setOnClickListener {
            if (tv_pause.text == getString(R.string.pause)) {
                loadInterstitialAd("ad_inter_pause")
            } else {
                loadInterstitialAd("ad_inter_resume")
            }
        }
        ll_stop.setOnClickListener {
            // In landscape, stop goes straight to the stop dialog without an interstitial.
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                loadInterstitialAd("ad_inter_stop")
            } else {
                stopDialog()
            }
        }
        ll_start.setOnClickListener {
            loadInterstitialAd("ad_inter_start")
        }
    }


    /**
     * Stateless, so one instance serves every exit dialog; "No" just cancels the dialog.
     */
    private object ExitCancelListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) = di.cancel()
 }

    /**
     * Pins the screen to its current orientation while the meter runs; both buttons of stopDialog
     * restore SCREEN_ORIENTATION_UNSPECIFIED.
     */
    private fun startMeter() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        else requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        startGPSService()
    }

    fun showSpeedLimitDialog() {
        // A stored limit of 0 is replaced with 80 before the dialog shows it.
        if (TinyDB.getInstance(this).getInt(SPEED_ALERT) == 0) {
            TinyDB.getInstance(this).putInt(SPEED_ALERT, 80)
        }
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)
        val strToIncrease = TinyDB.getInstance(this).getInt(SPEED_ALERT).toString()
        dialog.txt_value.text = strToIncrease
        dialog.txt_value.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only shows an error hint; it does not stop the value from being submitted.
                if (dialog.txt_value.text.toString() == "0") {
                    dialog.txt_value.error = "Invalid Value!!!"
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        dialog.btn_ok.setOnClickListener {
            val strSpeedLimit = dialog.txt_value.text.toString()
            // Empty text and "0" are not saved, so the previous limit stays; for example, entering
            // 120 stores 120. The dialog closes in every case.
            if(strSpeedLimit != "" && strSpeedLimit != "0" ) {
                TinyDB.getInstance(this).putInt(SPEED_ALERT, Integer.parseInt(strSpeedLimit))
                dialog.dismiss()
            }
            dialog.dismiss()
        }
        dialog.btn_cancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Save-or-discard dialog for the running trip. OK keeps the trip and resets the time and
     * distance labels; Cancel discards it and leaves the labels as they are. Both restore free
     * rotation, return to the idle layout, unbind the service and stop the analog meter.
     */
    private fun stopDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.save_trip_dialog)
        dialog.btn_ok.setOnClickListener {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            // While running, ll_start is GONE, so this passes true and toggleStart switches to the
            // idle layout.
            toggleStart(ll_start.visibility != View.VISIBLE)
            // Must come before doUnbindService, which stores isSave under "is_save".
            isSave = true
            isStart = false
            doUnbindService()
            (analogFragment as SpeedEvent).speedoStop()
            tv_time_value.text = getString(R.string._00_00_00)
            val unitType = TinyDB.getInstance(this).getString("db_uType")
            if (unitType == "km/h") {
                val str = getString(R.string._km, "0.0")
                val strToIncrease = "0.0"
                tv_distance_value.text = ViewUtils.increaseFontSizeForPath(str, strToIncrease, 1f)
            } else if (unitType == "mp/h") {
                val str = getString(R.string._mph, "0.0")
                val strToIncrease = "0.0"
                tv_distance_value.text = ViewUtils.increaseFontSizeForPath(str, strToIncrease, 1f)
            } else if (unitType == "knot") {
                val str = getString(R.string._knot, "0.0")
                val strToIncrease = "0.0"
                tv_distance_value.text = ViewUtils.increaseFontSizeForPath(str, strToIncrease, 1f)
            }

            dialog.dismiss()
        }
        dialog.btn_cancel.setOnClickListener {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            toggleStart(ll_start.visibility != View.VISIBLE)
            isSave = false
            doUnbindService()

            (analogFragment as SpeedEvent).speedoStop()

            dialog.dismiss()
        }
        dialog.show()
    }


    private fun showPopupWindow(view: View) {
        val popup = PopupMenu(this, view)
        popup.inflate(R.menu.menu_more_options)
        popup.setOnMenuItemClickListener { item: MenuItem? ->
            when (item!!.itemId) {
                // Returning true below marks the item as handled. History goes through an
                // interstitial flag; compass goes through showFbInterstitial.
                R.id.menuItemMoreApps -> CommonUtils.openUrl(this, MORE_APPS_URL)
                R.id.menuItemShareApp -> CommonUtils.shareText(this, SHARE_APP_URL + packageName)
                R.id.menuItemRateUs -> RateUsUtils(this).showRateUsDialog()
                R.id.menuItemHistory -> loadInterstitialAd("ad_inter_click_history")
                R.id.menuItemCompass -> showFbInterstitial()
                R.id.menuItemPrivacyPolicy -> CommonUtils.openUrl(this,
                        "https://www.freeprivacypolicy.com/privacy/view/00000000000000000000000000000000")
            }
            true
        }
        popup.show()
    }

    /**
     * Premium users and a disabled remote-config flag get the compass without the ad.
     */
    private fun showFbInterstitial() {
        if (TinyDB.getInstance(this@MainActivity).getBoolean("remove_ads")) return Compass.start(this)
        if (!FirebaseRemoteConfig.getInstance().getBoolean("ad_inter_click_compass")) return Compass.start(this)
        if (mFbInterstitialAd != null) {
            // When an ad is ready, the compass opens after it is dismissed or if it fails to show.
            if (mFbInterstitialAd.isAdLoaded) {
                mFbInterstitialAd.setAdListener(object : InterstitialAdListener {
                    override fun onError(ad: Ad?, adError: AdError?) {
                        Compass.start(this@MainActivity)
                    }

                    override fun onAdLoaded(ad: Ad?) {
                    }

                    override fun onAdClicked(ad: Ad?) {
                    }

                    override fun onLoggingImpression(ad: Ad?) {
                    }

                    override fun onInterstitialDisplayed(ad: Ad) {
                    }

                    override fun onInterstitialDismissed(ad: Ad) {
                        Compass.start(this@MainActivity)
                    }
                })
                mFbInterstitialAd.show()
            } else {
                // When no ad is ready, a new one is loaded for next time and the AdsUtil
                // interstitial path is used instead; its flag opens the compass through doAction.
                loadFbInterstitialAd()
                loadInterstitialAd("ad_inter_click_compass")
            }
        } else {
            loadFbInterstitialAd()
            loadInterstitialAd("ad_inter_click_compass")
        }
    }

    /**
     * Creates a new ad object on each call, replacing the previous one. A listener is attached
     * only in showFbInterstitial, just before the ad is shown.
     */
    private fun loadFbInterstitialAd() {
        mFbInterstitialAd = com.facebook.ads.InterstitialAd(this, resources.getString(R.string.fb_interstitial_id))
        mFbInterstitialAd.loadAd()
        mFbInterstitialAd.setAdListener(null)
    }

    /**
     * When the permission is missing, the prompt's onGranted calls this method again once it is
     * granted. RC_LOCATION_PERM is for a request made through EasyPermissions.
     */
    @AfterPermissionGranted(RC_LOCATION_PERM)
    private fun startGPSService() {
        // With permission granted and GPS on, it binds the service and switches to the running
        // layout (ll_start is visible, so toggleStart gets false). With GPS off, it shows the
        // location settings dialog instead.
        if (hasLocationPermissions()) {
            if (MapUtils.isGpsEnabled(this)) {
                doBindService()
                toggleStart(ll_start.visibility != View.VISIBLE)
            } else if (!MapUtils.isGpsEnabled(this)) {
                MapUtils.showLocationSettingDialog(this, 0)
            } else {
                Toast.makeText(this, "Please Check your internet connection", Toast.LENGTH_LONG).show()
            }
        } else {
            // Only onGranted is handled, and it calls this method again. If the user denies, the
            // meter does not start.
            Permissions.check(this, mLocationPerms, "Location permissions are required...", Permissions.Options()
                    .setSettingsDialogTitle("Warning!").setRationaleDialogTitle("Info")
                    , object : PermissionHandler() {
                override fun onGranted() {
                    startGPSService()
                }
            })
        }
    }

    private fun hasLocationPermissions(): Boolean {
        return EasyPermissions.hasPermissions(this, *mLocationPerms)
    }

    /**
     * Holds the LocalBinder's service while bound; onServiceDisconnected clears it.
     */
    private val locationServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mBoundService = (service as LocationService.LocalBinder).getService()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            mBoundService = null
        }
    }

    /**
     * isStart becomes true even when the service is already connected. The bind and the "Please
     * Wait" progress dialog happen only while LocationService.connection reports DISCONNECTED, and
     * a failure to show the dialog is only logged.
     */
    private fun doBindService() {
        isStart = true
        if (LocationService.connection == Connection.DISCONNECTED) {
            bindService(Intent(applicationContext, LocationService::class.java), locationServiceConnection, Context.BIND_AUTO_CREATE)
            progressDialog = DialogFactory.createProgressDialog(this, "Please Wait")
            try {
                progressDialog?.show()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Does nothing unless LocationService.connection reports CONNECTED. If unbindService throws,
     * the trip is recorded as not saved.
     */
    private fun doUnbindService() {
        if (LocationService.connection == Connection.CONNECTED) {
            try {
                unbindService(locationServiceConnection)
                TinyDB.getInstance(this).putBoolean("is_save", isSave)
            } catch (e: Exception) {
                isSave = false
                TinyDB.getInstance(this).putBoolean("is_save", isSave)
                Timber.e(e)
            }
        }
    }


    /**
     * idle = true is the idle layout: start and meter settings shown, pause and stop hidden.
     * idle = false is the running layout.
     */
    private fun toggleStart(idle: Boolean) {
        // Each beginDelayedTransition must come before the visibility changes in its container, or
        // the change is not animated. bottomTransitionListener is attached to both transitions, so
        // their ends also re-run the time and distance reveal.
        TransitionManager.beginDelayedTransition(ll_bottom_start,
                TransitionSet().addTransition(Fade(Fade.IN)).addTransition(Slide()).addTransition(Scale())
                        .addListener(bottomTransitionListener))
        // true gives the idle layout: start button and meter settings shown, pause and stop
        // hidden. false gives the running layout.
        ll_start.visibility = if (idle) View.VISIBLE else View.GONE
        TransitionManager.beginDelayedTransition(ll_bottom, TransitionSet()
                .addTransition(Fade(Fade.IN)).addTransition(Slide()).addTransition(Scale())
                .addListener(bottomTransitionListener))
        ll_pause.visibility = if (idle) View.GONE else View.VISIBLE
        ll_stop.visibility = if (idle) View.GONE else View.VISIBLE
        layoutMeterSettingsMain.visibility = if (idle) View.VISIBLE else View.GONE
    }


    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun togglePause() {
        // The current label decides the direction. If it reads "pause", the service is set to
        // paused, the label becomes "resume" with amber colours and the play icon; otherwise the
        // reverse, with purple colours and the pause icon.
        val paused = tv_pause.text == getString(R.string.pause)
        LocationService.setPaused(paused)
        // Starts before the text, colour and icon changes so they animate together.
        TransitionManager.beginDelayedTransition(ll_pause,
                TransitionSet().addTransition(Recolor()).addTransition(ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN))
                        .addTransition(ChangeBounds()).addTransition(ChangeImageTransform()))
        tv_pause.text = getString(if (paused) R.string.resume else R.string.pause)
        if (!paused) {
            tv_pause.setTextColor(Color.parseColor("#8074fc"))
            iv_pause.setColorFilter(resources.getColor(R.color.btn_purple), PorterDuff.Mode.MULTIPLY)
        } else {
            tv_pause.setTextColor(Color.parseColor("#FFBF00"))
            iv_pause.setColorFilter(resources.getColor(R.color.c_amber), PorterDuff.Mode.MULTIPLY)
        }
        iv_pause.setImageResource(if (paused) R.drawable.ic_play else R.drawable.ic_pause)
    }


    /**
     * Shared by animateStartBtn and toggleStart, so each of their transitions ends by running
     * onTransitionEnd below.
     */
    private var bottomTransitionListener = object : TransitionListener {
        // Ends the first step of the reveal chain. It shows time and distance, and its own
        // transition passes control to dashboardButtonsTransitionListener.
        override fun onTransitionEnd(transition: Transition) {
            TransitionManager.beginDelayedTransition(ll_dashboard_buttons, TransitionSet()
                    .addTransition(Fade(Fade.IN)).addTransition(Slide()).addTransition(ChangeBounds().setPropagation(CircularPropagation()
                    )).addTransition(Scale()
            ).addListener(dashboardButtonsTransitionListener))
            ll_time.visibility = View.VISIBLE
            ll_distance.visibility = View.VISIBLE
        }

        override fun onTransitionCancel(transition: Transition) {}
        override fun onTransitionPause(transition: Transition) {}
        override fun onTransitionResume(transition: Transition) {}
        override fun onTransitionStart(transition: Transition) {}
    }

    /**
     * First step of the reveal chain. It runs after the circular reveal on Lollipop and above, or
     * after the 500 ms delay on older versions.
     */
    fun animateStartBtn() {
        TransitionManager.beginDelayedTransition(ll_bottom_start,
                TransitionSet().addTransition(Fade(Fade.IN)).addTransition(Slide()).addTransition(Scale())
                        .addListener(bottomTransitionListener))
        ll_start.visibility = View.VISIBLE
    }


    /**
     * Last step of the reveal chain. It shows the pager and alert button, then a one-time tap
     * target on the speed limit view.
     */
    internal var dashboardButtonsTransitionListener: TransitionListener = object : TransitionListener {
        override fun onTransitionEnd(transition: Transition) {
            TransitionManager.beginDelayedTransition(rl_main, TransitionSet()
                    .addTransition(Fade(Fade.IN))
                    .addTransition(Slide())
                    .addTransition(ChangeBounds().setPropagation(CircularPropagation()))
                    .addTransition(Scale()))
            pager.visibility = View.VISIBLE
            alert_button.visibility = View.VISIBLE
            // The hint is skipped once "Intro" is true.
            if (!TinyDB.getInstance(this@MainActivity).getBoolean("Intro")) {
                val tapTargetView = TapTargetView.showFor(this@MainActivity, TapTarget.forView(findViewById(R.id.speedInList), "Speed Limit", "Click here to change speed limit")
                        .outerCircleColor(R.color.btn_red)      // Color of the outer circle
                        .outerCircleAlpha(0.96f)            // Alpha of the outer circle
                        .targetCircleColor(R.color.c_white)   // Color of the target circle
                        .titleTextSize(25)                  // Size of the title text
                        .titleTextColor(R.color.c_white)      // Color of the title text
                        .descriptionTextSize(20)            // Size of the description text
                        .descriptionTextColor(R.color.btn_red)  // Color of the description text
                        .textColor(R.color.c_white)            // Color for both the title and description text
                        .dimColor(R.color.c_black)            // Color that dims the background
                        .drawShadow(true)                   // Whether to draw a drop shadow
                        .cancelable(false)                  // Whether tapping outside the outer circle dismisses the view
                        .tintTarget(true)                   // Whether to tint the target view's color
                        .transparentTarget(false)           // Whether the target is transparent
                        .targetRadius(60),
                        object : TapTargetView.Listener() {
                            override fun onTargetClick(view: TapTargetView) {
                                super.onTargetClick(view)
                                // Tapping the target marks the intro as seen and opens the speed
                                // limit dialog.
                                TinyDB.getInstance(this@MainActivity).putBoolean("Intro", true)
                                showSpeedLimitDialog()
                            }
                        })

                // If the hint is not tapped, it closes itself after 2000 ms and is still marked as
                // seen, so it appears on at most one reveal in which this timer runs.
                Handler().postDelayed({
                    tapTargetView.dismiss(true)
                    TinyDB.getInstance(this@MainActivity).putBoolean("Intro", true)
                }, 2000)

            }
        }

        override fun onTransitionCancel(transition: Transition) {}
        override fun onTransitionPause(transition: Transition) {}
        override fun onTransitionResume(transition: Transition) {}
        override fun onTransitionStart(transition: Transition) {}
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun setBackground(image: Bitmap) {

        fl_root.background = BitmapDrawable(resources, image)
    }

    /**
     * While a trip is running, back shows the stop dialog and clears isStart. Otherwise it shows
     * the exit dialog with the inflated ad layout and banner.
     */
    override fun onBackPressed() {
        if ((isStart)) {
            stopDialog()
            isStart = false
        } else {
            if (mExitAdLayout != null) {
                if (mExitAdView == null) {
                    loadExitDialogAd()
                }
            } else {
                loadExitDialogAd()
            }
            showExitDialog(mExitAdLayout, mExitAdView)
        }
    }

    /**
     * After the conceal animation, a connected location service keeps running: the task moves to
     * the back instead of finishing. Without a connection, the controls are hidden and the
     * activity finishes. Below Lollipop there is no animation and the plain back behaviour is
     * used.
     */
    private fun moveTaskBack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewUtils.startConcealAnim(this@MainActivity, fl_root,
                    R.color.colorPrimaryDark, android.R.color.transparent,
                    object : CustomAnimatorListener() {
                        override fun onAnimationEnd(animation: Animator?) {
                            if (LocationService.connection == Connection.CONNECTED) {
                                moveTaskToBack(true)
                            } else {
                                ViewUtils.setVisibility(View.GONE,
                                        ll_start, ll_pause, ll_stop, pager, ll_time, ll_distance)
                                finish()
                            }
                        }
                    })
        } else if (LocationService.connection == Connection.CONNECTED)
           moveTaskToBack(true)
        else super.onBackPressed()


    }



    override fun onResume() {
        // Registration errors are swallowed so that resuming does not crash.
        try {
            BusProvider.getInstance().register(this)
        } catch (ex: Exception) {
        }
        super.onResume()
    }

    override fun onPause() {
        try {
            BusProvider.getInstance().unregister(this)
        } catch (ex: Exception) {

        }
        // Turns off the window transition animation for the screen change that caused the pause.
        overridePendingTransition(0, 0)
        super.onPause()
    }

    @Subscribe
    fun onLocationChangeEvent(event: LocationChangeEvent) {
        // Posts to the UI thread because the handler changes views. An event with negative
        // distance, speed or time changes nothing.
        this@MainActivity.runOnUiThread {
            if ((event.distance >= 0.0) && event.speed >= 0.0 && event.totalTime >= 0) {
                // "#.##" keeps at most two decimals and drops trailing zeros, so 3.14159 becomes
                // "3.14" and 5.0 becomes "5".
                val fDistance = DecimalFormat("#.##").format(event.distance)
                val unitType = TinyDB.getInstance(this).getString("db_uType")
                when (unitType) {
                    "km/h" -> {
                        tv_distance_value.text = ViewUtils
                                .increaseFontSizeForPath(getString(R.string._km, fDistance.toString()),
                                        fDistance.toString(), 1f)
                    }
                    "mp/h" -> tv_distance_value.text = ViewUtils
                            .increaseFontSizeForPath(getString(R.string._mph, fDistance.toString()),
                                    fDistance.toString(), 1f)
                    "knot" -> tv_distance_value.text = ViewUtils
                            .increaseFontSizeForPath(getString(R.string._knot, fDistance.toString()),
                                    fDistance.toString(), 1f)
                }

                val iSpeedAlert = TinyDB.getInstance(this).getInt(SPEED_ALERT)
                // Speed is truncated before the comparison: with a limit of 80, a speed of 79.9
                // becomes 79 and raises no alert, while 80.0 does.
                val speed = event.speed.toInt()


                if (speed >= iSpeedAlert) {
                    Log.e("speedAlert", " ----  Speed > SpeedLimit")
                    // The buzzer starts only when no player exists and the warning is hidden,
                    // which is the moment speed first reaches the limit. After the 3 s timer
                    // releases the player, the warning is still visible, so the buzzer does not
                    // replay until speed has dropped below the limit and risen again.
                    if (mp == null) {
                        if (warning_txt.visibility == View.GONE) {
                            Log.e("speedAlert", " ----  Buzzer started")
                            mp = MediaPlayer.create(this@MainActivity, R.raw.alart)
                            mp!!.start()
                            // Stops and releases the player after 3000 ms unless it was already
                            // released when speed dropped.
                            Handler().postDelayed({
                                Log.e("speedAlert", " ----  inside handler")
                                if (mp != null) {
                                   if (mp!!.isPlaying) {
                                       Log.e("speedAlert", " ----  Buzzer stopped")
                                       mp!!.stop()
                                   }else{
                                       Log.e("speedAlert", " ----  mp is not null also not playing")
                                   }
                                    mp!!.release()
                                    mp = null
                                }
                            }, (3 * 1000).toLong())
                        }
                    }
                    warning_txt.visibility = View.VISIBLE

                } else {
                    //turn off buzzer
                    Log.e("speedAlert", " ----  speed < speedLimit")
                    // Dropping under the limit hides the warning and stops and releases any live
                    // player, which resets the buzzer for the next time the limit is crossed.
                    warning_txt.visibility = View.GONE
                    if (mp != null) {
                        if (mp!!.isPlaying) {
                            mp!!.stop()
                        }
                        mp!!.release()
                        mp = null
                    }
                }


            }
        }
    }

    @Subscribe
    fun onTimeChangeEvent(event: TimeChangeEvent) {
        // The total time from the event is formatted by CommonUtils.getFormatedTimeMHS and shown
        // in the time label.
        val totalTime = event.totalTime
        val time = CommonUtils.getFormatedTimeMHS(totalTime)
        tv_time_value.text = time
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // EasyPermissions dispatches to onPermissionsGranted or onPermissionsDenied, and to
        // @AfterPermissionGranted methods for the matching request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>?) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>?) {
        Timber.d("onPermissionsDenied:$requestCode:${perms?.size}")

        // When a permission is permanently denied, the app settings screen dialog is the only way
        // left to grant it.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms as MutableList<String>)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.w("onActivityResult($requestCode,$resultCode,$data)")
        // Exceptions from the superclass are swallowed so the GPS status check below still runs.
        try {
            super.onActivityResult(requestCode, resultCode, data)
        } catch (ex: Exception) {
        }

        // Request code 110 tells the analog meter to re-check GPS status.
        if (requestCode == 110) {
            (analogFragment as SpeedEvent).gpsStatus()
        }
    }


    /**
     * Inflates a new layout on each call and starts loading its banner, replacing both fields.
     */
    private fun loadExitDialogAd() {
        mExitAdLayout = layoutInflater.inflate(R.layout.add_dialog_layout, null, false)
        mExitAdView = mExitAdLayout.findViewById(R.id.bannerAdExitDialog)
        val adRequest = AdRequest.Builder().build()
        mExitAdView.loadAd(adRequest)
    }

    fun showExitDialog(view: View, adView: AdView) {
        val builder = AlertDialog.Builder(this)
        // A view can have only one parent, so the reused layout is removed from its previous
        // dialog's container before it is set on the new builder.
        if (mExitAdLayout.parent != null) {
            val parent = mExitAdLayout.parent as ViewGroup
            parent.removeAllViews()
        }

        builder.setView(view)
        // With ads removed, the banner is hidden. Otherwise it is either shown or reloaded through
        // AdsUtil, depending on whether it is still loading.
        if (TinyDB.getInstance(this).getBoolean("remove_ads")) {
            adView.visibility = View.GONE
        } else {
            if (!adView.isLoading) {
                adView.visibility = View.VISIBLE
            } else {
                loadBanner(adView)
            }
        }
        builder.setCancelable(false)
        builder.setTitle("Are you sure you want to exit?")
        builder.setNegativeButton("No", ExitCancelListener)
        // Yes finishes the activity and resets isAdLoded, so the next launch loads the app-open
        // interstitial again.
        builder.setPositiveButton("Yes") { _, _ ->
            finish()
            SpeedoMeter.getInstance().isAdLoded = false
        }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    private val onClickDialog =
            DialogInterface.OnClickListener { _, _ ->
                moveTaskBack()
            }

}
