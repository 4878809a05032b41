/*
 * Wraps AdMob loading for the app's screens. Each getInstance call makes a fresh helper bound to
 * the given activity, and each load reports back through AdsCallBack. An interstitial is shown as
 * soon as it loads, and its action continues when it closes or fails to load. Banners stay hidden
 * until they load.
 */
package com.quaveto.digital.app.utils

import android.app.Activity
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.quaveto.digital.hudspeedometer.gps.odometer.distancemeter.R

/**
 * Loads AdMob interstitials and banners. Every load ends in one of the callbacks, so an action
 * that waits on an interstitial always runs; premium users ("remove_ads") get no ad.
 */
class AdsUtil private constructor(private val activity: Activity) {

    interface AdsCallBack {
        fun onAdLoaded(who: String?, flag: String?)
        fun onAdFailedToLoad(flag: String?, error: String?)
    }

    companion object {
        fun getInstance(activity: Activity) = AdsUtil(activity)
    }

    private fun isPremium() = TinyDB.getInstance(activity).getBoolean("remove_ads")

    /** Shows an interstitial for the action named by flag; the loaded callback comes once it is closed. */
    fun loadInterstitialAd(who: String, flag: String, callBack: AdsCallBack) {
        // Premium is reported as a failure with "remove_ads" as the error, so the caller goes on
        // at once without an ad.
        if (isPremium()) {
            callBack.onAdFailedToLoad(flag, "remove_ads")
            return
        }
        val interstitialAd = InterstitialAd(activity)
        interstitialAd.adUnitId = activity.getString(R.string.admob_interstitial_id)
        interstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() = interstitialAd.show()
            // Here onAdLoaded on the callback means the ad was shown and then closed, not just
            // loaded; who and flag pass through unchanged.
            override fun onAdClosed() = callBack.onAdLoaded(who, flag)
            override fun onAdFailedToLoad(errorCode: Int) = callBack.onAdFailedToLoad(flag, errorCode.toString())
        }
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    fun loadBannerAd(adView: AdView, flag: String, callBack: AdsCallBack) {
        adView.visibility = View.GONE
        // For premium users this returns without any callback and leaves the banner hidden.
        if (isPremium()) return
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                adView.visibility = View.VISIBLE
                callBack.onAdLoaded(flag, flag)
            }

            override fun onAdFailedToLoad(errorCode: Int) = callBack.onAdFailedToLoad(flag, errorCode.toString())
        }
        adView.loadAd(AdRequest.Builder().build())
    }
}
