/*
 * Inflates the subscription layout and keeps its navigation controller, which stays null until
 * onCreate runs.
 */
package kz.elnemex.android.ui.subscription

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.Navigation
import kz.elnemex.android.R
import kz.elnemex.android.ui.core.BaseActivity

class SubscriptionActivity : BaseActivity() {

    var navController: NavController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)

        // Must come after setContentView, because the nav_launch host exists only once the layout
        // is inflated.
        navController = Navigation.findNavController(this, R.id.nav_launch)
    }
}
