/*
 * Reverse-geocodes a point and writes the first address line into a text view.
 */
package com.quaveto.digital.app.utils

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import timber.log.Timber
import java.util.Locale

object GeoCoderHelper {

    /** The first address found at the point, or null when the lookup fails or finds none. */
    fun getFromLocation(context: Context, latLng: LatLng, maxResults: Int): Address? = try {
        Geocoder(context, Locale.getDefault())
                .getFromLocation(latLng.latitude, latLng.longitude, maxResults)?.firstOrNull()
    } catch (e: Exception) {
        // Geocoder can throw an IOException when the lookup fails; any exception is logged and
        // treated as no address.
        Timber.e(e)
        null
    }

    fun setAddressInfo(address: Address?, textView: TextView?) {
        // A null address, or one with no lines, leaves the text view's current text unchanged.
        if (address != null && address.maxAddressLineIndex >= 0) textView?.text = address.getAddressLine(0)
    }
}
