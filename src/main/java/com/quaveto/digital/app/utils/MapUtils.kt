/*
 * Location helpers. They check whether the GPS provider is on, offer a dialog that opens the
 * system location settings, and search a map app for nearby places.
 */
package com.quaveto.digital.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.support.v7.app.AlertDialog

object MapUtils {

    @JvmStatic
    fun isGpsEnabled(context: Context) = (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .isProviderEnabled(LocationManager.GPS_PROVIDER)

    fun showLocationSettingDialog(activity: Activity, requestCode: Int) {
        // Settings are started for a result, so the caller's onActivityResult gets requestCode
        // when the user comes back.
        AlertDialog.Builder(activity)
                .setTitle("GPS is off")
                .setMessage("Turn on location to measure your speed.")
                .setPositiveButton("Settings") { _, _ ->
                    activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
                }
                .setNegativeButton("Cancel", null)
                .show()
    }

    /** Searches the map app for the given kind of place around the user. */
    fun openNearBy(activity: Activity, query: String) =
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(query))))
}
