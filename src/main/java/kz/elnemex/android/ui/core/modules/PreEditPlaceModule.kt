/*
 * Gives Koin a recipe for PreEditPlaceViewModel whose two constructor arguments come from the Koin
 * graph.
 */
package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.ui.main.places.pre_edit.PreEditPlaceViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * [Module] for [PreEditPlaceViewModel]
 */
internal val preEditPlaceModule: Module = module {
    // The viewModel DSL ties each instance to the requesting screen's ViewModel store, so a
    // configuration change reuses it.
    viewModel {
        PreEditPlaceViewModel(
            geoCodeRepository = get(),
            commonInfoInteractor = get()
        )
    }
}
