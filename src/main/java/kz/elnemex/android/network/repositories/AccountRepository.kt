/*
 * Declares fetching the current account and creating one, each as an Rx Single wrapping a
 * BaseResponse.
 */
package kz.elnemex.android.network.repositories

import io.reactivex.Single

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.response_models.AccountResponseItem

interface AccountRepository {
    fun getAccount(): Single<BaseResponse<AccountResponseItem>>
    fun createAccount(): Single<BaseResponse<Unit>>
}
