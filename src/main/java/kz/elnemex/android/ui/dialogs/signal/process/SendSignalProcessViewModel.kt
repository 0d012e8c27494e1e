/*
 * Sends one alarm for a child and then polls its state until it is received or a second check has
 * been made. onViewCreated stores the child and creates the alarm; a successful creation starts a
 * handler timer whose runnable fires every second and queries the alarm on every third tick. Each
 * query either restarts the timer or posts the result event. A failed call posts an error or
 * no-network event instead, which ends polling. Pending ticks and open requests are dropped when
 * the view model is cleared.
 */
package kz.elnemex.android.ui.dialogs.signal.process

import android.content.Context
import android.os.Handler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kz.elnemex.android.R
import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.SingleCallBackWrapper
import kz.elnemex.android.common.models.ChildDTO
import kz.elnemex.android.common.models.HighSignalDTO
import kz.elnemex.android.common.response_models.HighSignalResponseItem
import kz.elnemex.android.network.repositories.AlarmRepository
import kz.elnemex.android.ui.core.BaseViewModel
import kz.elnemex.android.ui.core.live_data.SingleLiveEvent
import kz.elnemex.android.utils.NetworkUtils

class SendSignalProcessViewModel(val context: Context,
                                 val alarmRepository: AlarmRepository) : BaseViewModel() {

    companion object {
        /**
         * Length of one tick in milliseconds; three ticks make about three seconds between alarm
         * checks.
         */
        private const val TIMER_DURATION = 1000L
    }

    /**
     * Ticks since the last check, from 0 to 2 between runs of the runnable.
     */
    private var count = 0
    /**
     * Number of alarm checks made; the second one always ends polling.
     */
    private var resultCount = 0
    /**
     * Also serves as the started flag read in onViewCreated.
     */
    private lateinit var selectedKid: ChildDTO

    /**
     * Each event is delivered once; the fragment observes all three and ignores the no-network
     * payload.
     */
    var navigateToResultFragment = SingleLiveEvent<HighSignalDTO>()
    var noNetworkAlertLiveData = SingleLiveEvent<String>()
    var errorAlertLiveData = SingleLiveEvent<String>()

    private val handler = Handler()

    /** The alarm and check requests in flight, disposed when the view model is cleared. */
    private val requests = CompositeDisposable()

    fun onViewCreated(selectedKid: ChildDTO) {
        // A view re-created with this view model (after a rotation) finds the signal already sent.
        if (this::selectedKid.isInitialized) return
        this.selectedKid = selectedKid
        createAlarm()
    }

    private fun createAlarm() {
        // If creation fails, the timer is never set, so no check follows.
        alarmRepository.createAlarm(selectedKid.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallBackWrapper<Unit>() {
                override fun onResult(response: BaseResponse<Unit>) {
                    if (response.isResponseSuccessful) {
                        setTimerForChecking()
                    } else {
                        errorOccurredOnQuery(response.message)
                    }
                }

                override fun onError() {
                    errorOccurredOnQuery(context.getString(R.string.something_went_wrong))
                }

                override fun onSubscribe(d: Disposable) {
                    requests.add(d)
                }
            })
    }

    private fun setTimerForChecking() {
        // Each call posts one tick; the runnable re-posts itself until a check is due, so only one
        // tick is pending at a time.
        handler.postDelayed(runnable, TIMER_DURATION)
    }

    private fun getAlarm() {
        resultCount++
        alarmRepository.getAlarm(selectedKid.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallBackWrapper<HighSignalResponseItem>() {
                override fun onResult(response: BaseResponse<HighSignalResponseItem>) {
                    if (response.isResponseSuccessful) {
                        val result = response.data
                        // Keep polling until the signal is received, but show the result after the second check anyway
                        if (resultCount != 2 && result.getReceivedTimestamp() == 0L) {
                            setTimerForChecking()
                        } else {
                            navigateToResultFragment.postValue(result)
                        }
                    } else {
                        errorOccurredOnQuery(response.message)
                    }
                }

                override fun onError() {
                    errorOccurredOnQuery(context.getString(R.string.something_went_wrong))
                }

                override fun onSubscribe(d: Disposable) {
                    requests.add(d)
                }
            })
    }

    private fun errorOccurredOnQuery(message: String) {
        // When connected, the server or fallback message goes to the error event; otherwise an
        // empty string goes to the no-network event.
        if (NetworkUtils.isConnected(context)) {
            errorAlertLiveData.postValue(message)
        } else {
            noNetworkAlertLiveData.postValue("")
        }
    }

    override fun onCleared() {
        // Removing the pending tick and disposing the requests stop further checks once the view
        // model is cleared; a late result can no longer set the timer again.
        handler.removeCallbacks(runnable)
        requests.clear()
        super.onCleared()
    }

    // Ticks once per timer interval; the alarm is queried on every third tick
    private val runnable: Runnable =
        Runnable {
            count++
            if (count == 3) {
                getAlarm()
                // Reset after the query starts, so the next cycle begins only when that query
                // restarts the timer.
                count = 0
            } else {
                setTimerForChecking()
            }
        }
}
