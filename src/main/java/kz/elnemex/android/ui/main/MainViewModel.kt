/*
 * Fetches account settings on an IO thread and hands successful results to the activity through a
 * single-shot live event. MainActivity calls getAccountSettings and observes
 * accountSettingsLoadedLiveData. The subscription is held so onCleared can dispose it.
 */
package kz.elnemex.android.ui.main

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.SingleCallBackWrapper
import kz.elnemex.android.common.models.SettingsDTO
import kz.elnemex.android.network.repositories.SettingsRepository
import kz.elnemex.android.ui.core.BaseViewModel
import kz.elnemex.android.ui.core.live_data.SingleLiveEvent

class MainViewModel (val settingsRepository: SettingsRepository) : BaseViewModel() {

    var accountSettingsLoadedLiveData = SingleLiveEvent<SettingsDTO>()

    /**
     * The settings request, disposed in onCleared so an unanswered one does not outlive this.
     */
    private var disposable: Disposable? = null

    /**
     * Each call overwrites the stored disposable with its own subscription, so onCleared disposes
     * only the latest request.
     */
    fun getAccountSettings() {
        settingsRepository.getAccountSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleCallBackWrapper<SettingsDTO>() {
                    override fun onSubscribe(d: Disposable) { disposable = d }
                    override fun onResult(response: BaseResponse<SettingsDTO>) {
                        // An unsuccessful response posts nothing, so the activity keeps its
                        // previous settings and needUpdateSettings stays true.
                        if (response.isResponseSuccessful) {
                            accountSettingsLoadedLiveData.postValue(response.data)
                        }
                    }

                    // Errors also emit nothing to observers.
                    override fun onError() {
                    }
                })
    }

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }
}
