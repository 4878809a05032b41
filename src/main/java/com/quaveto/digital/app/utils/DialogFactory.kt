/*
 * Builds the app's dialogs: a progress dialog returned unshown, and a two-button alert that is
 * shown at once.
 */
package com.quaveto.digital.app.utils

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

object DialogFactory {

    fun createProgressDialog(context: Context, message: String): ProgressDialog {
        val dialog = ProgressDialog(context)
        dialog.setMessage(message)
        // Not cancelable, so only the caller's own dismiss call closes it.
        dialog.setCancelable(false)
        return dialog
    }

    fun showDialog(context: Context, title: String, message: String, positive: String, negative: String,
                   positiveListener: DialogInterface.OnClickListener,
                   negativeListener: DialogInterface.OnClickListener) {
        // Each button runs its listener, and the alert then closes itself.
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .show()
    }
}
