/*
 * Forwards the settings read and update to API unchanged.
 */
package kz.elnemex.android.network.repositories

import io.reactivex.Single

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.models.SettingsDTO
import kz.elnemex.android.network.API

class SettingsRepositoryImpl(val api: API) : SettingsRepository {
    override fun getAccountSettings(): Single<BaseResponse<SettingsDTO>> {
        return api.getAccountSettings()
    }

    override fun updateAccountSettings(body: SettingsDTO): Single<BaseResponse<Unit>> {
        // The update takes one whole SettingsDTO as the body and returns only a Unit response.
        return api.updateAccountSettings(body)
    }
}
