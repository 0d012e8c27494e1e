/*
 * Creates a kid on the server for the parent's default party and signals the add-kid dialog to
 * close. createChild logs the button press, runs the repository call on the io scheduler and
 * handles the result on the main thread. There, a successful response broadcasts a kids-list
 * update and then posts to hideAddKidDialogLiveData.
 */
package kz.elnemex.android.ui.dialogs.kid_add

import androidx.lifecycle.MutableLiveData
import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerLib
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

class AddKidViewModel(
        val kidRepository: KidRepository,
        val preference: Preference
) : BaseViewModel() {

    /**
     * Used as a bare signal: the value posted is null, so observers must react to the emission,
     * not its content.
     */
    var hideAddKidDialogLiveData: MutableLiveData<Unit> = MutableLiveData()

    fun createChild(kidName: String, kidPhoto: String
    ) {
        AnalyticsManager.addKidCardButtonPressed(kidPhoto, kidName)
        // parentDefaultPartyId goes both as the request argument and as the partyId inside the
        // body.
        kidRepository.createKid(
                preference.parentDefaultPartyId, CreateKidResponseItem(
                name = kidName,
                photo = kidPhoto,
                partyId = preference.parentDefaultPartyId
        ))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleCallBackWrapper<Unit>() {
                    override fun onResult(response: BaseResponse<Unit>) {
                        if (response.isResponseSuccessful) {
                            IntentUtils.callUpdateKidsListReceiver(App.applicationContext())
                            hideAddKidDialogLiveData.postValue(null)
                        }
                        // These tracking events fire for every result, successful or not. onError
                        // below does nothing, so a failed call leaves the dialog open with no
                        // signal.
                        AppsFlyerLib.getInstance().trackEvent(App.applicationContext(), "code_generated_kid", null)
                        Amplitude.getInstance().logEvent("code_generated_kid")

                    }

                    override fun onError() {

                    }
                })
    }
}
