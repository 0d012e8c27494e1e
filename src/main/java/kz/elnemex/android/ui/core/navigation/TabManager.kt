/*
 * Keeps one navigation host per bottom tab, each in its own container with its own graph, and
 * shows one container at a time. switchTab and getNavHomeController both go through showTab, which
 * creates a tab's host fragment on first use and finds it by tag after that. A TabHistory of
 * visited tab ids drives onBackPressed: back first pops inside the current tab, then returns to
 * earlier tabs, then finishes the activity. The current tab and the history go into the saved
 * state bundle and are read back from it.
 */
package kz.elnemex.android.ui.core.navigation

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import kz.elnemex.android.R

/**
 * The bottom tabs: each has its own container, navigation graph and back stack. The host fragment
 * of a tab is created the first time the tab is shown.
 */
class TabManager(private val activity: FragmentActivity) {

    /** Menu item id to (container id, graph id). */
    private val tabs = mapOf(
        R.id.navigation_home to (R.id.homeTabContainer to R.navigation.nav_home),
        R.id.navigation_places to (R.id.placesTabContainer to R.navigation.nav_places),
        R.id.navigation_notifications to (R.id.notificationsTabContainer to R.navigation.nav_notifications),
        R.id.navigation_settings to (R.id.settingsTabContainer to R.navigation.nav_settings)
    )

    private var currentTabId = R.id.navigation_home
    private var tabHistory = TabHistory()

    /**
     * Set by switchTab; onBackPressed and supportNavigateUpTo act on it, and leave the tab's stack
     * alone while it is null.
     */
    var currentController: NavController? = null

    fun getNavHomeController(): NavController {
        // Seeds the history with home only when it is empty, so a restored history is kept.
        if (tabHistory.size == 0) tabHistory.push(R.id.navigation_home)
        return showTab(R.id.navigation_home)
    }

    fun switchTab(tabId: Int, addToHistory: Boolean = true) {
        // Re-selecting the shown tab adds nothing: from home, switchTab(places) pushes places, and
        // a second switchTab(places) pushes nothing.
        if (addToHistory && tabId != currentTabId) tabHistory.push(tabId)
        currentController = showTab(tabId)
    }

    /** Pops the current tab's stack; at its root goes back to the previous tab, or finishes. */
    fun onBackPressed() {
        val controller = currentController
        when {
            controller?.previousBackStackEntry != null -> controller.popBackStack()
            tabHistory.size > 1 -> {
                // Switches with addToHistory false, or the tab just left would be pushed back on
                // and back would loop between them.
                val previous = tabHistory.popPrevious()
                switchTab(previous, false)
                // The item is checked directly so the bottom bar matches the tab now shown.
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.menu?.findItem(previous)?.isChecked = true
            }
            else -> activity.finish()
        }
    }

    fun supportNavigateUpTo(upIntent: Intent) {
        currentController?.navigateUp()
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_CURRENT_TAB, currentTabId)
        outState.putSerializable(KEY_TAB_HISTORY, tabHistory)
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState ?: return
        // A missing or wrongly typed entry falls back to an empty TabHistory.
        tabHistory = savedInstanceState.getSerializable(KEY_TAB_HISTORY) as? TabHistory ?: TabHistory()
        // Passes false so the restored tab is not pushed onto the restored history again.
        switchTab(savedInstanceState.getInt(KEY_CURRENT_TAB, R.id.navigation_home), false)
    }

    private fun showTab(tabId: Int): NavController {
        currentTabId = tabId
        tabs.forEach { (id, tab) ->
            activity.findViewById<View>(tab.first).visibility = if (id == tabId) View.VISIBLE else View.GONE
        }
        // getValue throws NoSuchElementException for an id that is not one of the four menu items.
        val (containerId, graphId) = tabs.getValue(tabId)
        val tag = "tab_$tabId"
        val fragmentManager = activity.supportFragmentManager
        val host = fragmentManager.findFragmentByTag(tag) as NavHostFragment?
            ?: NavHostFragment.create(graphId).also {
                // commitNow adds the fragment at once, so its navController can be returned right
                // after.
                fragmentManager.beginTransaction().add(containerId, it, tag).commitNow()
            }
        return host.navController
    }

    companion object {
        private const val KEY_CURRENT_TAB = "KEY_CURRENT_TAB"
        private const val KEY_TAB_HISTORY = "KEY_TAB_HISTORY"
    }
}
