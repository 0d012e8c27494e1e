/*
 * Tells Koin how to build PreCreatePlaceViewModel from two dependencies resolved out of the Koin
 * graph.
 */
package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.ui.main.places.pre_create.PreCreatePlaceViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * [Module] for [PreCreatePlaceViewModel]
 */
internal val preCreatePlaceModule: Module = module {
    // Each get() is resolved by type only when the ViewModel is created, so a missing definition
    // fails then, not when the module loads.
    viewModel {
        PreCreatePlaceViewModel(
            geoCodeRepository = get(),
            commonInfoInteractor = get()
        )
    }
}
