/*
 * Tells Koin how to build SplashViewModel, resolving its four constructor dependencies from the
 * graph when a screen first requests it.
 */
package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.ui.launch.splash.SplashViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * [Module] for [SplashViewModel]
 */
internal val splashModule: Module = module {
    viewModel {
        // Named arguments keep each get() matched to its parameter even if the constructor order
        // changes.
        SplashViewModel(
            authRepository = get(),
            accountRepository = get(),
            subscriptionRepository = get(),
            preference = get()
        )
    }
}
