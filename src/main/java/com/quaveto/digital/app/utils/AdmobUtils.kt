/*
 * Loads a native ad into a container that stays hidden until an ad arrives. On arrival, the
 * container's children are replaced by the inflated layout and the container is shown. For premium
 * users, marked by "remove_ads", no request is sent.
 */
package com.quaveto.digital.app.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.quaveto.digital.enums.NativeAdsIdType

/** Fills a container with a native ad laid out by the given layout; premium users get none. */
class AdmobUtils(private val activity: Activity) {

    fun loadNativeAd(container: ViewGroup, layout: Int, type: NativeAdsIdType) {
        // Hidden first, so a failed load or a premium user leaves no empty space.
        container.visibility = View.GONE
        if (TinyDB.getInstance(activity).getBoolean("remove_ads")) return
        AdLoader.Builder(activity, activity.getString(type.adUnitId))
                .withAdListener(object : AdListener() {
                    override fun onAdLoaded() {
                        container.removeAllViews()
                        activity.layoutInflater.inflate(layout, container, true)
                        container.visibility = View.VISIBLE
                    }
                })
                .build()
                .loadAd(AdRequest.Builder().build())
    }
}
