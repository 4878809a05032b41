/*
 * Shared helpers that open a link or a share sheet through intents. They also turn milliseconds,
 * doubles and trip points into display text, with two decimals in US format.
 */
package com.quaveto.digital.app.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.quaveto.digital.app.model.TripData
import java.util.Locale

object CommonUtils {

    fun openUrl(activity: Activity, url: String) =
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    fun shareText(activity: Activity, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, "Share via"))
    }

    /** Milliseconds as HH:MM:SS. */
    @JvmStatic
    fun getFormatedTimeMHS(millis: Long): String {
        val seconds = millis / 1000
        // Hours are not wrapped at 24, so 90061000 ms shows as 25:01:01.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    /** Milliseconds as HH:MM. */
    fun getFormatedTimeMH(millis: Long): String {
        val minutes = millis / 60000
        // Seconds are dropped: 3719000 ms is 61 whole minutes and shows as 01:01.
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60)
    }

    /**
     * Locale.US keeps a dot as the decimal mark, so 12.3456 gives "12.35".
     */
    fun getDecimalString(value: Double): String = String.format(Locale.US, "%.2f", value)

    /** Mean of the points' speeds, in km/h. */
    fun getAverageSpeed(points: List<TripData.Point>) =
            getDecimalString(if (points.isEmpty()) 0.0 else points.sumOf { it.speed } / points.size)

    fun getTopSpeed(points: List<TripData.Point>) = getDecimalString(points.maxOfOrNull { it.speed } ?: 0.0)
}
