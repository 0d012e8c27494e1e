/*
 * Holds the account settings for the settings screen. It takes them from MainActivity when that
 * activity holds current ones, and otherwise fetches them from the repository; either way it posts
 * them to the fragment. Each switch callback logs analytics, changes one field of the held object
 * and sends the whole object to the server. Loader events bracket only the fetch. onViewCreated
 * must run before any switch callback, since those read accountSettings.
 */
package kz.elnemex.android.ui.main.settings

import androidx.fragment.app.FragmentActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.Preference
import kz.elnemex.android.common.SingleCallBackWrapper
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.common.models.SettingsDTO
import kz.elnemex.android.network.repositories.SettingsRepository
import kz.elnemex.android.ui.core.BaseViewModel
import kz.elnemex.android.ui.core.live_data.SingleLiveEvent
import kz.elnemex.android.ui.main.MainActivity

class SettingsViewModel(val preference: Preference,
                        val settingsRepository: SettingsRepository) : BaseViewModel() {

    /**
     * Assigned only in onViewCreated or on a successful fetch. The fragment forwards switch
     * changes only after settings were posted, and each post follows one of those assignments.
     */
    private lateinit var accountSettings: SettingsDTO

    var showLoaderLiveData = SingleLiveEvent<Any>()
    var hideLoaderLiveData = SingleLiveEvent<Any>()
    var initAccountSettingsLiveData = SingleLiveEvent<SettingsDTO>()

    fun onViewCreated(activity: FragmentActivity?) {
        if (activity is MainActivity) {
            if (activity.needUpdateSettings)
                getAccountSettings()
            else {
                // When no update is needed, the activity must already hold settings; a null there
                // throws. The same object is then held here, so later toggles also change the
                // activity's copy.
                accountSettings = activity.accountSettings ?: throw NullPointerException()
                initAccountSettingsLiveData.postValue(accountSettings)
            }
        }
    }

    fun onSwitchCompatPlaceIn(isChecked: Boolean) {
        AnalyticsManager.placeInPushSettings(isChecked)
        // Only this one field changes; updateAccountSettings still sends every field, for example
        // a true for inPlaceNotify alongside the unchanged out-place and battery values.
        accountSettings.inPlaceNotify = isChecked
        updateAccountSettings()
    }

    fun onSwitchCompatPlaceOut(isChecked: Boolean) {
        AnalyticsManager.placeOutPushSettings(isChecked)
        accountSettings.outPlaceNotify = isChecked
        updateAccountSettings()
    }

    fun onSwitchCompatLowBattery(isChecked: Boolean) {
        AnalyticsManager.lowBatteryPushSettings(isChecked)
        accountSettings.lowBatteryNotify = isChecked
        updateAccountSettings()
    }

    private fun getAccountSettings() {
        settingsRepository.getAccountSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleCallBackWrapper<SettingsDTO>() {

                    override fun onSubscribe(d: Disposable) {
                        // Shown on subscription, before the request's result arrives.
                        showLoaderLiveData.postValue(Any())
                    }

                    override fun onResult(response: BaseResponse<SettingsDTO>) {
                        // On an unsuccessful response nothing is stored or posted, so the switches
                        // are never filled and user toggles are not saved. The loader is hidden in
                        // both cases.
                        if (response.isResponseSuccessful) {
                            accountSettings = response.data
                            initAccountSettingsLiveData.postValue(response.data)
                        }
                        hideLoaderLiveData.postValue(Any())
                    }

                    // A failed fetch only hides the loader, and accountSettings stays unassigned.
                    override fun onError() {
                        hideLoaderLiveData.postValue(Any())
                    }
                })
    }

    private fun updateAccountSettings() {
        // Nothing is done with the outcome and no loader is shown, so the switches keep the user's
        // choice whatever the server answers.
        settingsRepository.updateAccountSettings(accountSettings)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleCallBackWrapper<Unit>() {

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onResult(response: BaseResponse<Unit>) {
                    }

                    override fun onError() {
                    }
                })
    }
}
