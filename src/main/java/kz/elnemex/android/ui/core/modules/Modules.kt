/*
 * Declares Koin modules that each register a view model factory, resolving repositories and
 * preferences from the container whenever a view model is created.
 */
@file:JvmName("ModulesKt")
@file:JvmMultifileClass

package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.common.Preference
import kz.elnemex.android.network.repositories.PlaceRepository
import kz.elnemex.android.ui.dialogs.add_kid_bottom.AddKidSettingsBottomViewModel
import kz.elnemex.android.ui.dialogs.kid_add.AddKidViewModel
import kz.elnemex.android.ui.dialogs.kid_delete.DeleteKidConfirmViewModel
import kz.elnemex.android.ui.main.places.create.CreatePlaceViewModel
import kz.evtedor.onlook.network.repository.KidRepository
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val createPlaceModule = module {
    viewModel {
        CreatePlaceViewModel(get<Preference>(), get<PlaceRepository>())
    }
}

val addKidModule = module {
    viewModel {
        AddKidViewModel(get<KidRepository>(), get<Preference>())
    }
}

val addSettingsKidModule = module {
    viewModel {
        // Both arguments are resolved by type inference from the constructor's parameter types, so
        // each needs a matching registered definition.
        AddKidSettingsBottomViewModel(get(), get())
    }
}

/**
 * Reuses a predefined declaration block instead of an inline lambda, as the next module also does.
 */
val trailsModule = module(moduleDeclaration = TrailsModuleDefinition)

val subscriptionViewModel = module(moduleDeclaration = SubscriptionViewModelDefinition)

val deleteKidConfirmViewModel = module {
    viewModel {
        DeleteKidConfirmViewModel(get<KidRepository>())
    }
}
