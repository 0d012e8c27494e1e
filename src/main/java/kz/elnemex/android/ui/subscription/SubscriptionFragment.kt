/*
 * Runs the subscription offer screen on Google Play Billing. Client configuration is requested
 * from the view model only after the billing connection reports OK. The view model answers with
 * product ids, which are queried as subscriptions. The first returned item becomes the offer
 * behind the buy button, and its trial flag and price go back to the view model. Purchase results
 * come back through onPurchasesUpdated, which shows the loader and hands the first purchase's
 * product id and token to the view model. Live data from the view model then opens the main
 * activity, closes the screen or shows a toast, and each of these hides the loader first.
 */
package kz.elnemex.android.ui.subscription

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kz.elnemex.android.R
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.ui.core.BaseFragment
import kz.elnemex.android.ui.core.ui.HtmlTextView
import kz.elnemex.android.ui.main.MainActivity
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Registered as the billing client's listener, so every purchase result reaches onPurchasesUpdated
 * here.
 */
class SubscriptionFragment : BaseFragment(), PurchasesUpdatedListener {

    override var layout = R.layout.fragment_subscription

    /**
     * Assigned only in initBillingClient, and querySkuDetails and launchBilling both rely on that
     * assignment.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Holds the first SKU returned by the query; while it is null, a tap on the buy button does
     * nothing.
     */
    private var defaultOffer: SkuDetails? = null

    private val viewModel: SubscriptionViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.navigationToMainLiveData.observe(viewLifecycleOwner) {
            // The loader may still be visible from onPurchasesUpdated, so it is hidden before
            // leaving this screen.
            requireView().findViewById<RelativeLayout>(R.id.loaderView).visibility = View.GONE
            navigateToMainActivity()
        }

        viewModel.navigationToBack.observe(viewLifecycleOwner) {
            AnalyticsManager.subscriptionScreenClosed()
            requireView().findViewById<RelativeLayout>(R.id.loaderView).visibility = View.GONE
            activity?.finish()
        }

        viewModel.showErrorMessageLiveData.observe(viewLifecycleOwner) { message ->
            requireView().findViewById<RelativeLayout>(R.id.loaderView).visibility = View.GONE
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        // Product ids arrive here only after getClientConfigurations, which runs only once billing
        // setup succeeds.
        viewModel.subscriptionProductIdLiveData.observe(viewLifecycleOwner) { skuList ->
            querySkuDetails(skuList)
        }

        // All observers are registered above, before billing starts, so results emitted afterwards
        // have a receiver.
        initBillingClient()

        requireView().findViewById<Button>(R.id.startBillingButton).setOnClickListener {
            defaultOffer?.let { skuDetails ->
                launchBilling(skuDetails)
            }
        }

        requireView().findViewById<HtmlTextView>(R.id.skipSubscriptionTextView).setOnClickListener {
            AnalyticsManager.subscriptionScreenClosed()
            AnalyticsManager.subscriptionStatus("free")
            viewModel.controlNavigation()
        }

        requireView().findViewById<TextView>(R.id.privacyPolicyTextView).setOnClickListener {
            AnalyticsManager.privacyPressed(false)
            navigateToBrowserFragment("http://company.example/privacy")
        }

        requireView().findViewById<TextView>(R.id.termsOfUseTextView).setOnClickListener {
            AnalyticsManager.termsPressed(false)
            navigateToBrowserFragment("http://company.example/terms")
        }

        viewModel.onViewCreated()
    }

    private fun navigateToBrowserFragment(link: String) {
        findNavController().navigate(
            R.id.action_subscriptionFragment_to_browserFragment,
            bundleOf("EXTRA_LINK" to link)
        )
    }

    private fun initBillingClient() {
        // Returns without building a client when the fragment has no context.
        val context = context ?: return
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any other response code leaves configuration unrequested, so no offer is ever
                // loaded.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    viewModel.getClientConfigurations()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    fun querySkuDetails(skuList: ArrayList<String>) {
        val params = SkuDetailsParams.newBuilder().apply {
            // SUBS makes the query return subscription products rather than one-time products.
            setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        }
        billingClient.querySkuDetailsAsync(params.build()) { billingResult, details ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && details != null) {
                // Only the first detail is used, even when several product ids were queried.
                if (details.isNotEmpty()) {
                    this.defaultOffer = details[0]
                    // A trial counts only when freeTrialPeriod is non-null and non-empty, so an
                    // empty period string gives false.
                    viewModel.setTrialValue(details[0].freeTrialPeriod != null && details[0].freeTrialPeriod.isNotEmpty())
                    viewModel.setSubscriptionDetails(details[0].price, details[0].priceCurrencyCode)
                }
            }
        }
    }

    private fun launchBilling(skuDetails: SkuDetails) {
        AnalyticsManager.subscriptionBuyButtonPressed()
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()

        billingClient.launchBillingFlow(activity, billingFlowParams)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {
        // A null billingResult matches neither listed code and so falls to the else branch.
        when (billingResult?.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null) {
                    // The loader stays up until a view model observer hides it.
                    requireView().findViewById<RelativeLayout>(R.id.loaderView).visibility = View.VISIBLE

                    // Only the first purchase is read, and its JSON must hold productId and
                    // purchaseToken, or getString throws JSONException.
                    val jsonObject = JSONObject(purchases[0].originalJson)

                    viewModel.checkSubscribe(
                        jsonObject.getString("productId"),
                        jsonObject.getString("purchaseToken")
                    )
                } else {
                    // An OK result with no purchase list is logged the same way as a cancellation.
                    viewModel.subscriptionCancelledAnalytics()
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // A user cancel logs one extra event before the cancellation analytics shared with
                // the other branches.
                AnalyticsManager.subscriptionCancelledAfterPressingBuyButton()
                viewModel.subscriptionCancelledAnalytics()
            }
            else -> {
                viewModel.subscriptionCancelledAnalytics()
            }
        }
    }

    private fun navigateToMainActivity() {
        val intent = Intent(activity, MainActivity::class.java)
        // With CLEAR_TASK plus NEW_TASK, the existing task is cleared, so Back cannot return to
        // this screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }
}
