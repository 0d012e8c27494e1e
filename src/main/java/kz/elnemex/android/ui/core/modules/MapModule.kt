/*
 * Declares a Koin module that builds HomeViewModel from six dependencies, each resolved by type
 * through get() from the Koin graph.
 */
@file:JvmName("ModulesKt")
@file:JvmMultifileClass

package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.ui.main.home.HomeViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val mapModule = module {
    // Создаём свою фабрику
    viewModel {
        // Any unregistered type makes creation fail.
        HomeViewModel(
            preference = get(),
            partiesRepository = get(),
            kidRepository = get(),
            placesRepository = get(),
            geoCodeRepository = get(),
            accountRepository = get()
        )
    }
}
