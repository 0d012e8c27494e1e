/*
 * Tells Koin how to build SettingsViewModel from a preference dependency and a settings
 * repository, both resolved from the graph.
 */
package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.ui.main.settings.SettingsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * [Module] for [SettingsViewModel]
 */
internal val settingsViewModel: Module = module {
    viewModel {
        SettingsViewModel(
            preference = get(),
            settingsRepository = get()
        )
    }
}
