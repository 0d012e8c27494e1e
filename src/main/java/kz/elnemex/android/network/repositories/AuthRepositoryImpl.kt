/*
 * Implements the auth calls by passing API the parameters that CommonInfoInteractor assembles.
 * Login uses the device id, and the version, token and configuration requests use parameter sets
 * the interactor prepares. No results are cached or combined here.
 */
package kz.elnemex.android.network.repositories

import io.reactivex.Single

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.CommonInfoInteractor
import kz.elnemex.android.common.models.CreateAccountItemDTO
import kz.elnemex.android.common.response_models.ClientConfigurationResponseItem
import kz.elnemex.android.common.response_models.ClientVersionResponseItem
import kz.elnemex.android.common.response_models.TokenResponseItem
import kz.elnemex.android.network.API

class AuthRepositoryImpl(
    val api: API,
    val commonInfoInteractor: CommonInfoInteractor
) : AuthRepository {
    override fun login(): Single<BaseResponse<Unit>> {
        // Login sends the same body as account creation: the device id as login and type "device".
        return api.login(
            CreateAccountItemDTO(
                login = commonInfoInteractor.getDeviceId(),
                type = "device"
            )
        )
    }

    override fun getClientVersion(): Single<BaseResponse<ClientVersionResponseItem>> {
        return api.getClientVersion(commonInfoInteractor.getClientVersionParams())
    }

    override fun createToken(): Single<BaseResponse<TokenResponseItem>> {
        return api.createToken(commonInfoInteractor.getTokenParams())
    }

    override fun getClientConfigurations(): Single<BaseResponse<ClientConfigurationResponseItem>> {
        // Wraps the parameters in a new HashMap, so the map handed to API is a separate object
        // from the one the interactor returned.
        return api.getClientConfiguration(HashMap(commonInfoInteractor.getClientConfigurationParams()))
    }
}
