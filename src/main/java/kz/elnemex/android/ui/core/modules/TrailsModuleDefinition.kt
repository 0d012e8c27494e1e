/*
 * Adds the trails view model definition, built by TrailsViewModelFactory, to the Koin module it is
 * given.
 */
package kz.elnemex.android.ui.core.modules

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

internal object TrailsModuleDefinition : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        module.viewModel(
            qualifier = null,
            override = false,
            definition = TrailsViewModelFactory
        )
    }
}
