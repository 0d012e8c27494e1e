/*
 * Declares a Koin module that builds EditPlaceViewModel, with preferences and places repository
 * resolved by type from the Koin graph.
 */
@file:JvmName("ModulesKt")
@file:JvmMultifileClass

package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.ui.main.places.edit.EditPlaceViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val editPlaceModule = module {
    viewModel {
        EditPlaceViewModel(
            preferences = get(),
            placesRepository = get()
        )
    }
}
