/*
 * Formats a date as day, short month, year and 12-hour time in the device's locale.
 */
package com.quaveto.digital.app.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    fun getFormatedDate(date: Date): String =
            SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(date)
}
