// Stand-in for Play Billing's client (com.android.billingclient 2.x/3.x API): connects, describes the products asked for, never sells.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class BillingClient private constructor(val context: Context, private val listener: PurchasesUpdatedListener?) {
    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object SkuType {
        const val SUBS = "subs"
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * Builds with no checks, whereas the library's build() throws when enablePendingPurchases
         * was not called or no purchases listener was set.
         */
        fun build() = BillingClient(context, listener)
    }

    private val main = Handler(Looper.getMainLooper())
    var isReady = false
        private set

    fun startConnection(listener: BillingClientStateListener) {
        main.post {
            // Setup always succeeds here and onBillingServiceDisconnected is never called, while
            // the library binds to the Play Store's billing service and can report codes such as
            // BILLING_UNAVAILABLE.
            isReady = true
            listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
        }
    }

    /** One SkuDetails per product id asked for; no store is here, so no price or trial is known. */
    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        main.post {
            if (!isReady) listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null)
            else listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), params.skus.map {
                // Ids the store would not know still get details here, while the library leaves
                // unknown products out of the list.
                SkuDetails(JSONObject().put("productId", it).put("type", params.type).put("price", "")
                    .put("price_currency_code", "").put("freeTrialPeriod", "").toString())
            }.toMutableList())
        }
    }

    /** Ends with USER_CANCELED and no purchase, unless [purchaseHook] (test code only) returns one. */
    fun launchBillingFlow(activity: Activity?, params: BillingFlowParams): BillingResult {
        if (!isReady) return BillingResult(BillingResponseCode.SERVICE_DISCONNECTED)
        main.post {
            val purchase = purchaseHook?.invoke(params.skuDetails)
            if (purchase != null) listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase))
            else listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
        }
        return BillingResult(BillingResponseCode.OK)
    }

    companion object {
        @JvmStatic fun newBuilder(context: Context) = Builder(context)

        /** Test seam: decides the outcome of a purchase flow; null (the default) means the user cancelled. */
        @JvmStatic var purchaseHook: ((SkuDetails) -> Purchase?)? = null
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

class SkuDetails(val originalJson: String) {
    private val json = JSONObject(originalJson)
    val sku: String get() = json.optString("productId")
    val type: String get() = json.optString("type")
    val price: String get() = json.optString("price")
    val priceCurrencyCode: String get() = json.optString("price_currency_code")
    val freeTrialPeriod: String get() = json.optString("freeTrialPeriod")
}

class Purchase(val originalJson: String, val signature: String)

class SkuDetailsParams private constructor(val skus: List<String>, val type: String) {
    class Builder internal constructor() {
        private var skus = listOf<String>()
        private var type = ""
        fun setSkusList(skus: List<String>) = apply { this.skus = ArrayList(skus) }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}
