package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.ui.main.settings.SettingsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * [Module] for [SettingsViewModel]
 */
internal val settingsViewModel: Module.() -> Unit = {
    viewModel {
        // Dependencies resolve by type at first request; a missing binding throws then.
        SettingsViewModel(
            preference = get(),
            settingsRepository = get()
        )
    }
}
