/*
 * Declares the startup and authentication calls as Rx Singles: logging the device in, checking the
 * client version, obtaining a token and loading the client configuration.
 */
package kz.elnemex.android.network.repositories

import io.reactivex.Single

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.response_models.ClientConfigurationResponseItem
import kz.elnemex.android.common.response_models.ClientVersionResponseItem
import kz.elnemex.android.common.response_models.TokenResponseItem

interface AuthRepository {
    fun login(): Single<BaseResponse<Unit>>
    fun getClientVersion(): Single<BaseResponse<ClientVersionResponseItem>>
    fun createToken(): Single<BaseResponse<TokenResponseItem>>
    fun getClientConfigurations(): Single<BaseResponse<ClientConfigurationResponseItem>>
}
