/*
 * Declares a Koin module that builds PlacesViewModel, passing the preference object and places
 * repository that Koin resolves by type.
 */
@file:JvmName("ModulesKt")
@file:JvmMultifileClass

package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.ui.main.places.PlacesViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * [Module] for [PlacesViewModel]
 */
val placesModule = module {
    viewModel {
        PlacesViewModel(
            preference = get(),
            placesRepository = get()
        )
    }
}
