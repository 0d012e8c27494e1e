package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.common.Preference
import kz.elnemex.android.network.repositories.PlaceRepository
import kz.elnemex.android.ui.dialogs.add_kid_bottom.AddKidSettingsBottomViewModel
import kz.elnemex.android.ui.dialogs.kid_add.AddKidViewModel
import kz.elnemex.android.ui.dialogs.kid_delete.DeleteKidConfirmViewModel
import kz.elnemex.android.ui.dialogs.kid_edit.EditKidViewModel
import kz.elnemex.android.ui.main.places.create.CreatePlaceViewModel
import kz.evtedor.onlook.network.repository.KidRepository
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val splashModule = module {
    // Each ViewModelStoreOwner gets its own instance, kept across configuration changes, so these
    // dependencies are fetched once per owner rather than on every recreation.
    viewModel {
        MapsViewModel(get<KidRepository>(), get<RoutesRepository>(), get<Preference>())
    }
}

val mapModule = module {
    viewModel {
        ChooseMapViewModel(get<Preference>())
    }
}

val placesModule = module {
    viewModel {
        // Context and CompositeDisposable need definitions in a loaded module; if one is missing,
        // get throws when this view model is first requested, not when the module loads.
        PlacesViewModel(get<PlaceRepository>(), get<Preference>(), get<Context>(), get<CompositeDisposable>())
    }
}

val preCreatePlaceModule = module {
    viewModel {
        PreCreatePlaceViewModel(get<PlaceRepository>(), get<Preference>())
    }
}

val createPlaceModule = module {
    viewModel {
        CreatePlaceViewModel(get<Preference>(), get<PlaceRepository>())
    }
}

val preEditPlaceModule = module {
    viewModel {
        PreEditPlaceViewModel(get<PlaceRepository>())
    }
}

val addKidModule = module {
    viewModel {
        AddKidViewModel(get<KidRepository>(), get<Preference>())
    }
}

val addSettingsKidModule = module {
    viewModel {
        // Both untyped get() calls take their types from the constructor parameters, so retyping
        // or reordering those parameters changes what is injected.
        AddKidSettingsBottomViewModel(get(), get())
    }
}

val editPlaceModule = module {
    viewModel {
        EditPlaceViewModel(get<PlaceRepository>())
    }
}

val editKidModule = module {
    viewModel {
        EditKidViewModel(get<KidRepository>())
    }
}

val trailsModule = module {
    viewModel {
        TrailViewModel(get<KidRepository>(), get<RoutesRepository>(), get<Preference>())
    }
}

val settingsViewModel = module {
    viewModel {
        SettingsViewModel(get<Preference>(), get<SubscriptionRepository>())
    }
}

val mainViewModel = module {
    viewModel { MainViewModel(get<DataManager>()) }
}

val sendSignalProcessViewModel = module {
    viewModel { SendSignalProcessViewModel(get<TimeManager>()) }
}

val onBoardingViewModel = module {
    viewModel { OnBoardingViewModel(get<Preference>(), get()) }
}

val notificationsViewModel = module {
    viewModel { NotificationViewModel(get<NotificationRepository>()) }
}

val subscriptionViewModel = module {
    viewModel {
        SubscriptionViewModel(get<SubscriptionRepository>(), get<Preference>())
    }
}

val deleteKidConfirmViewModel = module {
    viewModel {
        DeleteKidConfirmViewModel(get<KidRepository>())
    }
}
