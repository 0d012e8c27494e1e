/*
 * Tests buying a subscription, both on the paywall reached after onboarding and on the paywall a
 * locked feature opens. `BillingClient.purchaseHook` decides what a purchase returns: null means
 * nothing was bought, and a `Purchase` carries a product and a token. `backend.purchaseVerifier`
 * decides whether the backend accepts that purchase. `stopSelling` resets both after each test, so
 * no test inherits another's purchases or verifier.
 */
package kz.elnemex.android

import android.view.View
import android.webkit.WebView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import kz.elnemex.android.ui.main.MainActivity
import kz.elnemex.android.ui.subscription.SubscriptionActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SubscriptionTest : LaunchSteps() {

    @After
    fun stopSelling() {
        BillingClient.purchaseHook = null
        // The verifier is reset to reject every purchase.
        backend.purchaseVerifier = { false }
    }

    /** Test-only: the billing stand-in sells the product asked for under [token]. */
    private fun sell(token: String) {
        // The purchase carries the product that was asked for as `productId` and the given token;
        // the signature is empty.
        BillingClient.purchaseHook = { Purchase(JSONObject().put("productId", it.sku).put("purchaseToken", token).toString(), "") }
    }

    private fun buy(root: View) {
        passTime(100)
        click(root, "Subscribe")
    }

    @Test
    fun afterOnboardingCancelledAndRefusedStayThenAVerifiedPurchaseGoesToMain() {
        val activity = launchTo(R.id.onBoardingFragment)
        passOnboarding(activity)
        runUntil { activity.at() == R.id.subscriptionFragment }
        val root = activity.window.decorView
        val checks = backend.purchaseChecks.size

        var asked: String? = null
        // Records the product asked for and returns no purchase, as when the user cancels.
        BillingClient.purchaseHook = { asked = it.sku; null }
        buy(root)
        passTime(500)
        // The billing request asks for the backend's subscription product.
        assertEquals(backend.subscriptionProductId, asked)
        assertEquals(R.id.subscriptionFragment, activity.at())
        assertFalse(preference.isSubscriptionActive())
        assertEquals(checks, backend.purchaseChecks.size)

        // The token "refused" is turned down by the reset verifier, which rejects everything.
        sell("refused")
        buy(root)
        runUntil { ShadowToast.getTextOfLatestToast() == "The purchase could not be verified" }
        // After the refusal the loader is hidden, the paywall stays, the subscription is not
        // stored and no activity starts.
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.loaderView).visibility)
        assertEquals(R.id.subscriptionFragment, activity.at())
        assertFalse(preference.isSubscriptionActive())
        assertNull(shadowOf(activity).nextStartedActivity)

        // Only the token "paid" for the subscription product is accepted.
        backend.purchaseVerifier = { it.purchaseToken == "paid" && it.productId == backend.subscriptionProductId }
        sell("paid")
        buy(root)
        assertEquals(MainActivity::class.java.name, started(activity).component!!.className)
        assertTrue(preference.isSubscriptionActive())
        assertTrue(backend.accounts[deviceId]!!.subscription!!.isActive)
    }

    @Test
    fun lockedFeaturePaywallLinksSkipAndPurchaseReloadsRights() {
        // A returning user: onboarding done, a link read and the paywall skipped on the way to the main screen.
        val activity = launchTo(R.id.onBoardingFragment)
        passOnboarding(activity)
        runUntil { activity.at() == R.id.subscriptionFragment }
        click(activity.window.decorView, "Terms of use")
        passTime(500)
        activity.requireViewById<View>(R.id.backIv).performClick()
        passTime(500)
        click(activity.window.decorView, "Skip")
        // Skip leads on to `MainActivity` without any purchase.
        assertEquals(MainActivity::class.java.name, started(activity).component!!.className)

        // A locked feature opens the paywall: the links open the browser screen, Skip closes it.
        val paywall = launch(SubscriptionActivity::class.java).get()
        val root = paywall.window.decorView
        for ((text, link) in listOf("Privacy policy" to "http://company.example/privacy", "Terms of use" to "http://company.example/terms")) {
            click(root, text)
            passTime(500)
            assertEquals(R.id.browserFragment, paywall.navController?.currentDestination?.id)
            val page = paywall.requireViewById<WebView>(R.id.wv_browse)
            assertEquals(link, shadowOf(page).lastLoadedUrl)
            paywall.requireViewById<View>(R.id.backIv).performClick()
            passTime(500)
            shadowOf(page).webViewClient.onPageFinished(page, link) // the page ends loading after the screen has gone
            // The late page-finished call must not move navigation away from the paywall.
            assertEquals(R.id.subscriptionFragment, paywall.navController?.currentDestination?.id)
        }
        click(root, "Skip")
        // From a locked feature, Skip only closes the paywall; it starts nothing.
        runUntil { paywall.isFinishing }

        // Bought there: the rights are loaded again and the paywall closes.
        val again = launch(SubscriptionActivity::class.java).get()
        // This verifier checks only the token, not the product.
        backend.purchaseVerifier = { it.purchaseToken == "paid" }
        sell("paid")
        buy(again.window.decorView)
        runUntil { again.isFinishing }
        assertTrue(preference.isSubscriptionActive())
        // A purchase here reloads the access rights and closes the paywall without starting
        // another activity.
        assertTrue(preference.accessPermissions.containsAll(listOf("trail.read", "place.manage")))
        assertNull(shadowOf(again).nextStartedActivity)
    }
}
