/*
 * Handles the remove_ads in-app product through the Play Billing client. startSetup connects, then
 * onBillingSetupFinished either checks owned purchases or looks up the product and opens the
 * purchase flow, depending on checkInventory. Both paths end in setPremium, which stores
 * "remove_ads" as true in TinyDB, where the ad helpers read it to skip ads. It then reports a
 * status to the callback on the UI thread.
 */
package com.quaveto.digital.app.inapp

import android.app.Activity
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.quaveto.digital.app.utils.TinyDB

/**
 * The remove-ads purchase through Google Play billing. With checkInventory it only looks for an
 * owned product; without, it starts the purchase flow. Only the store can make a user premium.
 */
class InApp(private val activity: Activity, private val checkInventory: Boolean,
            private val callBack: InAppCallBack) : BillingClientStateListener, PurchasesUpdatedListener {

    private val sku = "remove_ads"
    private val client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build()

    fun startSetup() = client.startConnection(this)

    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            // Only a user who asked to buy sees the failure; an inventory check stays silent.
            if (!checkInventory) {
                Toast.makeText(activity, "Billing is not available on this device", Toast.LENGTH_LONG).show()
            }
            return
        }
        if (checkInventory) {
            // One purchased remove_ads entry is enough. Pending purchases don't count, since
            // isOwned requires the PURCHASED state.
            client.queryPurchasesAsync(BillingClient.SkuType.INAPP) { _, purchases ->
                if (purchases.any { isOwned(it) }) setPremium("status_premium")
            }
        } else {
            val params = SkuDetailsParams.newBuilder().setSkusList(listOf(sku)).setType(BillingClient.SkuType.INAPP).build()
            // If the product is not found, the list is empty or null and no flow opens.
            client.querySkuDetailsAsync(params) { _, details ->
                details?.firstOrNull()?.let {
                    client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(it).build())
                }
            }
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // Cancelled or failed purchases arrive with a non-OK code and change nothing.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        val purchase = purchases?.firstOrNull { isOwned(it) } ?: return
        // Play refunds purchases that are never acknowledged. The acknowledge result is ignored,
        // and premium is set without waiting for it.
        if (!purchase.isAcknowledged) {
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken).build()) {}
        }
        setPremium("status_new_premium")
    }

    override fun onBillingServiceDisconnected() {}

    private fun isOwned(purchase: Purchase) =
            sku in purchase.skus && purchase.purchaseState == Purchase.PurchaseState.PURCHASED

    private fun setPremium(status: String) {
        TinyDB.getInstance(activity).putBoolean("remove_ads", true)
        activity.runOnUiThread { callBack.purchaseStatus(status) }
    }
}
