/*
 * Creates a child through the repository under the parent's default party id, running the request
 * on the io scheduler and handling the result on the main thread. On a successful response it
 * sends the kids-list update broadcast and emits on hideAddKidDialogLiveData, which the fragment
 * observes to dismiss the dialog.
 */
package kz.elnemex.android.ui.dialogs.add_kid_bottom

import androidx.lifecycle.MutableLiveData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kz.elnemex.android.App
import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.Preference
import kz.elnemex.android.common.SingleCallBackWrapper
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.common.response_models.CreateKidResponseItem
import kz.elnemex.android.ui.core.BaseViewModel
import kz.elnemex.android.utils.IntentUtils
import kz.evtedor.onlook.network.repository.KidRepository

class AddKidSettingsBottomViewModel(
    val kidRepository: KidRepository,
    val preference: Preference
) : BaseViewModel() {

    /**
     * Carries no data; each emission only signals that the dialog should close.
     */
    var hideAddKidDialogLiveData: MutableLiveData<Unit> = MutableLiveData()

    fun createChild(
        kidName: String,
        kidPhoto: String
    ) {
        // Logged before the request, so each press is recorded whether or not creation succeeds.
        AnalyticsManager.addKidCardButtonPressed(kidPhoto, kidName)
        // The default party id is passed both as the request argument and inside the body.
        kidRepository.createKid(
            preference.parentDefaultPartyId,
            CreateKidResponseItem(
                name = kidName,
                photo = kidPhoto,
                partyId = preference.parentDefaultPartyId
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallBackWrapper<Unit>() {
                override fun onResult(response: BaseResponse<Unit>) {
                    // Only a successful response closes the dialog; otherwise it stays open with
                    // its input intact.
                    if (response.isResponseSuccessful) {
                        IntentUtils.callUpdateKidsListReceiver(App.applicationContext())
                        hideAddKidDialogLiveData.postValue(null)
                    }
                }

                override fun onError() {
                }
            })
    }

}
