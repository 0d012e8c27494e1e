package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.ui.main.places.PlacesViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * [Module] for [PlacesViewModel]
 */
internal val placesModule: Module.() -> Unit = {
    viewModel {
        // Takes no dependencies; one instance per owner, kept across configuration changes.
        PlacesViewModel()
    }
}
