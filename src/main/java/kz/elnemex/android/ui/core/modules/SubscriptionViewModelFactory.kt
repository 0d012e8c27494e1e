/*
 * Builds a SubscriptionViewModel for Koin from four dependencies taken out of the requesting
 * scope.
 */
package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.ui.subscription.SubscriptionViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SubscriptionViewModelFactory : Function2<Scope, DefinitionParameters, SubscriptionViewModel> {
    /**
     * Each scope.get() takes its type from the constructor parameter, so all four types must be
     * registered in Koin.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = SubscriptionViewModel(
        preference = scope.get(),
        subscriptionRepository = scope.get(),
        accountRepository = scope.get(),
        partyRepository = scope.get()
    )
}
