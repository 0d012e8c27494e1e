/*
 * Declares reading the account settings and writing them back as a whole SettingsDTO, both as Rx
 * Singles.
 */
package kz.elnemex.android.network.repositories

import io.reactivex.Single

import kz.elnemex.android.common.BaseResponse
import kz.elnemex.android.common.models.SettingsDTO

interface SettingsRepository {
    fun getAccountSettings(): Single<BaseResponse<SettingsDTO>>
    fun updateAccountSettings(body: SettingsDTO): Single<BaseResponse<Unit>>
}
