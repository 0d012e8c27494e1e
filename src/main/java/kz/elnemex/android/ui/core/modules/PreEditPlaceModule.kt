package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.ui.main.places.pre_edit.PreEditPlaceViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * [Module] for [PreEditPlaceViewModel]
 */
internal val preEditPlaceModule: Module.() -> Unit = {
    viewModel {
        // Resolves the same geocodeRepo and interactor types as PreCreatePlaceViewModel, by type.
        PreEditPlaceViewModel(
            geocodeRepo = get(),
            interactor = get()
        )
    }
}
