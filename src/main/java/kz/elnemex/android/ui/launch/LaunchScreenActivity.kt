/*
 * Hosts the launch flow by inflating the launch layout and keeping that layout's navigation
 * controller in a public nullable field.
 */
package kz.elnemex.android.ui.launch

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.Navigation
import kz.elnemex.android.R
import kz.elnemex.android.ui.core.BaseActivity

class LaunchScreenActivity : BaseActivity() {

    var navController: NavController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_launch)

        // This lookup must follow setContentView, because it searches for the nav_launch view, and
        // finding no controller there throws.
        navController = Navigation.findNavController(this, R.id.nav_launch)
    }

}
