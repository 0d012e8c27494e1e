/*
 * Sends the kick request for one kid id on the io scheduler and, back on the main thread, emits a
 * one-shot event only when the response is successful. Unsuccessful responses and errors emit
 * nothing.
 */
package kz.elnemex.android.ui.dialogs.kid_delete

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.SingleCallBackWrapper
import kz.elnemex.android.ui.core.BaseViewModel
import kz.elnemex.android.ui.core.live_data.SingleLiveEvent
import kz.evtedor.onlook.network.repository.KidRepository

class DeleteKidConfirmViewModel(
        val kidRepository: KidRepository
) : BaseViewModel() {

    var successfulDeletedLiveData: SingleLiveEvent<Any> = SingleLiveEvent()

    fun deleteDevice(kidId: String) {
        kidRepository.kickKid(kidId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleCallBackWrapper<Unit>() {

                    override fun onResult(response: BaseResponse<Unit>) {
                        if (response.isResponseSuccessful) {
                            // The payload is a fresh Any(); only the emission matters to the
                            // observer.
                            successfulDeletedLiveData.postValue(Any())
                        }
                    }

                    override fun onError() {
                    }
                })
    }
}
