/*
 * Keeps the photo chosen in the edit dialog as an encoded string and sends it with the child's id
 * and name to the repository. The outcome is reported through the event fields the fragment
 * observes. getStringOfBitmap sets the photo string and deletePhotoClicked clears it. updateKid
 * reads the string only when it is called, so a photo change must happen before Done.
 */
package kz.elnemex.android.ui.dialogs.kid_edit

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kz.elnemex.android.App
import kz.elnemex.android.R
import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.SingleCallBackWrapper
import kz.elnemex.android.common.request_models.UpdateChildRequestItem
import kz.elnemex.android.ui.core.BaseViewModel
import kz.elnemex.android.ui.core.live_data.SingleLiveEvent
import kz.elnemex.android.utils.BitmapUtils
import kz.evtedor.onlook.network.repository.KidRepository

class EditKidViewModel(
    val kidRepository: KidRepository
) : BaseViewModel() {
    /**
     * An empty string stands for no new photo. It is the initial value and the value after
     * deletePhotoClicked.
     */
    var kidIconBitmapString = ""
    val successUpdatedLiveData = SingleLiveEvent<Unit>()
    val successDeletedLiveData = SingleLiveEvent<Unit>()
    /**
     * Carries either the server's message or the generic fallback text from onError.
     */
    val errorMessageLiveData = SingleLiveEvent<String>()

    fun getStringOfBitmap(context: Context?, uri: Uri) {
        // The bitmap is decoded from the content resolver on the calling thread, then stored as a
        // string by BitmapUtils.
        val bitmap = MediaStore.Images.Media.getBitmap(context?.contentResolver, uri)
        kidIconBitmapString = BitmapUtils.fromBitmapToString(bitmap)
    }

    fun deletePhotoClicked() {
        kidIconBitmapString = ""
    }

    /**
     * The request runs on the io scheduler and its result arrives on the main thread. A failed
     * request is reported like an error answer.
     */
    fun updateKid(kidId: String, name: String) {
        // Takes a snapshot of the photo string at call time. Later picks do not affect a request
        // already sent.
        val requestItem = UpdateChildRequestItem(kidId, name, kidIconBitmapString)
        kidRepository.update(requestItem)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallBackWrapper<Unit>() {
                override fun onResult(response: BaseResponse<Unit>) {
                    // Only a response flagged successful counts as an update. Any other answer
                    // posts its own message as the error.
                    if (response.isResponseSuccessful) {
                        // postValue is used, so the value reaches observers on the main thread
                        // whatever thread the callback runs on.
                        successUpdatedLiveData.postValue(Unit)
                        return
                    }
                    errorMessageLiveData.postValue(response.message)
                }

                override fun onError() {
                    errorMessageLiveData.postValue(App.applicationContext().getString(R.string.something_went_wrong))
                }
            })
    }


}
