package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.ui.launch.splash.SplashViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * [Module] for [SplashViewModel]
 */
internal val splashModule: Module.() -> Unit = {
    viewModel {
        // All four resolve by type; any missing binding makes creating this view model throw.
        SplashViewModel(
            authRepository = get(),
            accountRepository = get(),
            subscriptionRepository = get(),
            preference = get()
        )
    }
}
