/*
 * Hosts the app's bottom-navigation tabs through TabManager, loads account settings through
 * MainViewModel, and shows an in-app list of notifications. In onCreate, navigation is wired, the
 * settings request is started, and initNotificationValues builds the adapter and registers
 * notificationReceiver. After that, broadcasts and the status-check methods feed items into the
 * same adapter. The receiver fills in missing card colours from the shared companion kids list
 * before adding an item, and it is unregistered in onDestroy. The adapter only exists after
 * initNotificationValues has run, so no notification method may be called before onCreate.
 */
package kz.elnemex.android.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

import jp.wasabeef.recyclerview.animators.FadeInDownAnimator

import kotlinx.android.synthetic.main.activity_main.*

import kz.elnemex.android.App
import kz.elnemex.android.R
import kz.elnemex.android.common.models.ChildDTO
import kz.elnemex.android.common.models.NotificationBaseDTO
import kz.elnemex.android.common.models.SettingsDTO
import kz.elnemex.android.ui.core.navigation.TabManager
import kz.elnemex.android.ui.main.home.TouchableWrapper
import kz.elnemex.android.ui.main.notifications.NotificationListener
import kz.elnemex.android.ui.main.notifications.NotificationsAdapter
import kz.elnemex.android.utils.NetworkUtils
import kz.elnemex.android.utils.NotificationUtils
import kz.elnemex.android.utils.UserUtils

import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : AppCompatActivity(), TouchableWrapper.UpdateMapAfterUserInterection,
        BottomNavigationView.OnNavigationItemSelectedListener {

    companion object {
        /**
         * Kept in the companion object, so every instance of the activity shares one list; the
         * receiver reads it to colour notifications.
         */
        var kids = ArrayList<ChildDTO>()
    }

    var accountSettings: SettingsDTO? = null

    private val viewModel: MainViewModel by viewModel()

    private val tabManager: TabManager by lazy { TabManager(this) }

    private lateinit var notificationAdapter: NotificationsAdapter

    private var badge: View? = null

    /**
     * Starts true and becomes false only when the settings observer receives a value.
     */
    var needUpdateSettings = true

    private var currentChildLatLng: LatLng? = null

    /**
     * Read from application resources when the activity is constructed. The receiver indexes both
     * arrays with kids.size % 10, so each needs at least ten entries for that index to stay in
     * range.
     */
    val cardColorsArray: Array<String> =
            App.applicationContext().resources.getStringArray(R.array.kids_cards_colors)
    val cardSecondaryColorsArray: Array<String> =
            App.applicationContext().resources.getStringArray(R.array.kids_cards_secondary_colors)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        bottomNavigationView.setOnNavigationItemSelectedListener(this)

        // Set only on a fresh start; after recreation, TabManager gets its state back in
        // onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            tabManager.currentController = tabManager.getNavHomeController()
        }

        // The result is delivered later on the main thread, after the observer on the next line is
        // attached, so it is not missed.
        viewModel.getAccountSettings()
        viewModel.accountSettingsLoadedLiveData.observe(this,
                Observer<SettingsDTO> { data ->
                    accountSettings = data
                    needUpdateSettings = false
                })

        initNotificationValues()
    }

    override fun onUpdateMapAfterUserInterection() {
    }

    /**
     * Добавляет уведомление об отсутствии сети, если его ещё нет в списке
     */
    fun checkNoNetworkNotificationStatus() {
        // Adds the item only when offline and when no equal item is already in the adapter, so
        // repeated calls do not stack duplicates.
        if (!NetworkUtils.isConnected(this)) {
            val noNetworkNotification = NotificationUtils.getNoNetworkNotification(this)
            if (!notificationAdapter.items.contains(noNetworkNotification)) {
                addNotificationToList(noNetworkNotification)
            }
        }
    }

    fun checkGeoLocationNotificationStatus() {
        // Unlike the network check, there is no condition here other than the duplicate test
        // against the adapter's items.
        val geoLocationNotification = NotificationUtils.getGeoLocationErrorNotification(this)
        if (!notificationAdapter.items.contains(geoLocationNotification)) {
            addNotificationToList(geoLocationNotification)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        tabManager.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        tabManager.onRestoreInstanceState(savedInstanceState)
    }

    override fun supportNavigateUpTo(upIntent: Intent) {
        tabManager.supportNavigateUpTo(upIntent)
    }

    override fun onBackPressed() {
        // Back presses go entirely to TabManager; super is not called, so the activity is not
        // finished here.
        tabManager.onBackPressed()
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        tabManager.switchTab(menuItem.itemId)
        // Returning true marks the tapped item as selected.
        return true
    }

    fun initNotificationValues() {
        val notificationListener = object : NotificationListener {
            override fun dismissNotification(position: Int) {
                notificationAdapter.remove(position)
            }
        }

        notificationsRv.itemAnimator = FadeInDownAnimator()
        notificationAdapter = NotificationsAdapter(notificationListener)
        notificationsRv.adapter = notificationAdapter

        // Registered once in onCreate and unregistered in onDestroy. RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering this action to it.
        val intentFilter = IntentFilter("NOTIFICATION_CAME")
        ContextCompat.registerReceiver(this, notificationReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val notification =
                    intent?.getSerializableExtra("NOTIFICATION_ITEM") as NotificationBaseDTO

            // A missing colour is taken from the child whose id matches kidId. If no child
            // matches, it falls back to the palette entry at kids.size % 10; for example, with 12
            // kids it uses entry 2.
            if (notification.cardColor.isNullOrEmpty()) {
                val currentKid = UserUtils.findUserById(notification.kidId, kids)
                if (currentKid != null) {
                    notification.cardColor = currentKid.cardColor
                    notification.secondCardColor = currentKid.secondaryCardColor
                } else {
                    notification.cardColor =
                            cardColorsArray[kids.size % 10]
                    notification.secondCardColor =
                            cardSecondaryColorsArray[kids.size % 10]
                }
            }

            addNotificationToList(notification)
        }
    }

    fun addNotificationToList(item: NotificationBaseDTO) {
        notificationAdapter.add(item)
    }

    fun getCurrentChildPosition(): LatLng? {
        return currentChildLatLng
    }

    fun setCurrentChildPosition(latLng: LatLng) {
        currentChildLatLng = latLng
    }

    fun showGlobalLoaderView() {
        loaderView.visibility = View.VISIBLE
    }

    fun hideGlobalLoaderView() {
        loaderView.visibility = View.GONE
    }

    private fun showBadgeNotification() {
        // Attaches the badge as the last child of the third navigation item. hideBadgeNotification
        // removes that item's last child, so it relies on the badge still being last.
        badge = LayoutInflater.from(this).inflate(R.layout.badge_notification, getNavigationItem(), true)
    }

    private fun hideBadgeNotification() {
        val navigationItem = getNavigationItem()
        navigationItem.removeViewAt(navigationItem.childCount - 1)
    }

    private fun getNavigationItem(): BottomNavigationItemView {
        // Child 0 of the BottomNavigationView is its menu view, and index 2 of that is the third
        // tab item.
        val bottomNavigationMenuView = bottomNavigationView.getChildAt(0)
        return (bottomNavigationMenuView as BottomNavigationMenuView).getChildAt(2) as BottomNavigationItemView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registerReceiver call made in initNotificationValues.
        unregisterReceiver(notificationReceiver)
    }
}
