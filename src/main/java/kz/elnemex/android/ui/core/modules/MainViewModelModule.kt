/*
 * Declares a Koin module that supplies MainViewModel; the settings repository it needs must be
 * registered in another loaded module.
 */
@file:JvmName("ModulesKt")
@file:JvmMultifileClass

package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.ui.main.MainViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val mainViewModel = module {
    // Создаём свою фабрику
    viewModel {
        MainViewModel(
            settingsRepository = get()
        )
    }
}
