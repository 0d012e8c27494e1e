/*
 * Creates a TrailsViewModel for Koin, resolving its interactor, two repositories and preference
 * from the scope it is asked in.
 */
package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.ui.trails.TrailsViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TrailsViewModelFactory : Function2<Scope, DefinitionParameters, TrailsViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TrailsViewModel {
        // If any argument type has no definition, scope.get() fails here and no view model is
        // created.
        return TrailsViewModel(
            commonInfoInteractor = scope.get(),
            trailsRepository = scope.get(),
            placeRepository = scope.get(),
            preference = scope.get()
        )
    }
}
