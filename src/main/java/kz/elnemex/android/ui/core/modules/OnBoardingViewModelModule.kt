/*
 * Declares a Koin module for OnBoardingViewModel; the multifile annotations merge this top-level
 * value with the other modules into one ModulesKt class.
 */
@file:JvmName("ModulesKt")
@file:JvmMultifileClass

package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.ui.launch.on_boarding.OnBoardingViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val onBoardingViewModel = module {
    /** Создаём фабрика для ViewModel */
    viewModel {
        OnBoardingViewModel(
            preference = get()
        )
    }
}
