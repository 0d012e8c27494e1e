/*
 * An RxJava SingleObserver that sorts BaseResponse results by code. Code 0 goes to onResult, 40001
 * is dropped, and any other code goes to onResult and is then reported to analytics. Stream errors
 * are reported and, unless hideErrorDialog is set, passed to the abstract onError().
 */
package kz.elnemex.android.common

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

import kz.elnemex.android.common.analytics.AnalyticsManager

/**
 * [SingleObserver] for [BaseResponse] calls that reports
 * error codes and failures to analytics
 * */
abstract class SingleCallBackWrapper<T>(var hideErrorDialog: Boolean) :
    SingleObserver<BaseResponse<T>> {

    /**
     * The no-argument form sets hideErrorDialog to false.
     */
    constructor() : this(false)

    override fun onSuccess(t: BaseResponse<T>) {
        if (t.code == 0) {
            onResult(t)
        } else if (t.code == 40001) {
            // Responses with this code are ignored
        } else {
            // Failed codes still reach onResult, so subclasses must check response.code
            // themselves.
            onResult(t)
            AnalyticsManager.sendError(t.code.toString(), t.message)
        }
    }

    /**
     * The Disposable is not kept, so this observer cannot cancel its own subscription.
     */
    override fun onSubscribe(d: Disposable) {}

    override fun onError(e: Throwable) {
        // Runs before the hideErrorDialog check, so every stream error is reported.
        AnalyticsManager.productsNotLoaded()
        if (hideErrorDialog) {
            return
        }
        onError()
    }

    abstract fun onError()
    abstract fun onResult(response: BaseResponse<T>)

}
