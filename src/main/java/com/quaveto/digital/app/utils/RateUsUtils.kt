/*
 * Asks the user to rate the app and, on "Rate now", opens this package's store page through a
 * market link. "Later" only closes the dialog.
 */
package com.quaveto.digital.app.utils

import android.app.Activity
import android.support.v7.app.AlertDialog

class RateUsUtils(private val activity: Activity) {

    fun showRateUsDialog() {
        AlertDialog.Builder(activity)
                .setTitle("Rate us")
                .setMessage("Enjoying the app? Please rate it on the store.")
                .setPositiveButton("Rate now") { _, _ ->
                    CommonUtils.openUrl(activity, "market://details?id=" + activity.packageName)
                }
                .setNegativeButton("Later", null)
                .show()
    }
}
