/*
 * Loads the notification journal from AlarmRepository and exposes it, along with loading,
 * empty-state and error signals, as single-shot events for the screen. onViewCreated must be
 * called first: it stores the context, registers a receiver for the NOTIFICATION_JOURNAL broadcast
 * action and starts the first load. Each load runs on the io scheduler and delivers on the main
 * thread. Non-empty results are enriched with the matching kid's colors and name before they are
 * posted. Every such broadcast triggers a reload, and onCleared unregisters the receiver through
 * the stored context.
 */
package kz.elnemex.android.ui.main.notifications.journal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kz.elnemex.android.R
import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.SingleCallBackWrapper
import kz.elnemex.android.common.models.NotificationDTO
import kz.elnemex.android.network.repositories.AlarmRepository
import kz.elnemex.android.ui.core.BaseViewModel
import kz.elnemex.android.ui.core.live_data.SingleLiveEvent
import kz.elnemex.android.ui.main.MainActivity
import kz.elnemex.android.utils.UserUtils

class NotificationJournalViewModel(
    val alarmRepository: AlarmRepository
) : BaseViewModel() {

    private var context: Context? = null
    var showEmptyViewSingleLiveEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    var hideEmptyViewSingleLiveEvent: SingleLiveEvent<Any> = SingleLiveEvent()
    var notificationsLiveData = SingleLiveEvent<List<NotificationDTO>>()
    var errorLiveData = SingleLiveEvent<String>()
    var loadingLiveData: SingleLiveEvent<Any> = SingleLiveEvent()
    var hideLoadingLiveData: SingleLiveEvent<Any> = SingleLiveEvent()

    fun onViewCreated(context: Context?) {
        this.context = context
        context?.registerReceiver(
            notificationReceiver,
            IntentFilter(
                NOTIFICATION_JOURNAL
            )
        )
        getNotifications()
    }

    fun getNotifications() {
        loadingLiveData.postValue(Any())
        alarmRepository.getNotifications()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallBackWrapper<List<NotificationDTO>>() {
                override fun onResult(response: BaseResponse<List<NotificationDTO>>) {
                    hideLoadingLiveData.postValue(Any())
                    // A failed response forwards the server message; a successful one posts either
                    // the empty-view event or the list, never both.
                    when (response.isResponseSuccessful) {
                        true -> {
                            when {
                                (response.data as List<NotificationDTO>).isNotEmpty() -> {
                                    hideEmptyViewSingleLiveEvent.postValue(Any())
                                    getKidProperties(response.data as List<NotificationDTO>)
                                }
                                else -> showEmptyViewSingleLiveEvent.postValue(Any())
                            }
                        }
                        else -> {
                            errorLiveData.postValue(response.message)
                        }
                    }
                }

                override fun onError() {
                    hideLoadingLiveData.postValue(Any())
                    // On transport failure the message comes from resources; with no stored
                    // context the posted value is null.
                    errorLiveData.postValue(context?.getString(R.string.something_went_wrong))
                }
            })
    }

    /**
     * Mutates each DTO in place: a notification for which findUserById returns null keeps its
     * current cardColor, secondaryCardColor and kidName. The whole list is posted once, after the
     * loop.
     */
    fun getKidProperties(notifications: List<NotificationDTO>) {
        notifications.forEach { notification ->
            UserUtils.findUserById(notification.memberId, MainActivity.kids)?.let { kidDTO ->
                notification.cardColor = kidDTO.cardColor
                notification.secondaryCardColor = kidDTO.secondaryCardColor
                notification.kidName = kidDTO.name
            }
        }
        notificationsLiveData.postValue(notifications)
    }

    private val notificationReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                getNotifications()
            }
        }


    override fun onCleared() {
        super.onCleared()
        // Uses the context given to onViewCreated; if that was null, nothing was registered and
        // nothing is unregistered.
        context?.unregisterReceiver(notificationReceiver)
    }

    companion object {
        const val NOTIFICATION_JOURNAL = "NOTIFICATION_JOURNAL"
    }
}
