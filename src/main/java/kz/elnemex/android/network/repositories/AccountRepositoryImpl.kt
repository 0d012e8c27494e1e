/*
 * Implements the account operations by delegating to API; account creation builds its request body
 * from the device identifier that CommonInfoInteractor supplies.
 */
package kz.elnemex.android.network.repositories

import io.reactivex.Single

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.CommonInfoInteractor
import kz.elnemex.android.common.models.CreateAccountItemDTO
import kz.elnemex.android.common.response_models.AccountResponseItem
import kz.elnemex.android.network.API

class AccountRepositoryImpl(
    val api: API,
    val commonInfoInteractor: CommonInfoInteractor
) : AccountRepository {
    override fun getAccount(): Single<BaseResponse<AccountResponseItem>> {
        return api.getAccount()
    }

    override fun createAccount(): Single<BaseResponse<Unit>> {
        // Sends the device id as login with type "device", the same body that
        // AuthRepositoryImpl.login builds.
        return api.createAccount(
            CreateAccountItemDTO(
                login = commonInfoInteractor.getDeviceId(),
                type = "device"
            )
        )
    }
}
