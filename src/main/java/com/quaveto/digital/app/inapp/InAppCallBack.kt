/*
 * Receives the premium status that InApp reports on the UI thread.
 */
package com.quaveto.digital.app.inapp

interface InAppCallBack {
    /** "status_premium" for an owned remove-ads product, "status_new_premium" after a new purchase. */
    fun purchaseStatus(status: String)
}
