/*
 * Gathers the app's Koin modules into one list: the shared preference binding, the network module,
 * and the per-screen modules for splash, map, places, kids, trails, settings, subscription,
 * onboarding and notifications. @file:JvmName fixes the generated class name as AppModuleKt.
 */
@file:JvmName("AppModuleKt")

package kz.elnemex.android.di

import kz.elnemex.android.network.networkModule
import kz.elnemex.android.ui.core.modules.addKidModule
import kz.elnemex.android.ui.core.modules.addSettingsKidModule
import kz.elnemex.android.ui.core.modules.createPlaceModule
import kz.elnemex.android.ui.core.modules.deleteKidConfirmViewModel
import kz.elnemex.android.ui.core.modules.editKidModule
import kz.elnemex.android.ui.core.modules.editPlaceModule
import kz.elnemex.android.ui.core.modules.mainViewModel
import kz.elnemex.android.ui.core.modules.mapModule
import kz.elnemex.android.ui.core.modules.notificationsViewModel
import kz.elnemex.android.ui.core.modules.onBoardingViewModel
import kz.elnemex.android.ui.core.modules.placesModule
import kz.elnemex.android.ui.core.modules.preCreatePlaceModule
import kz.elnemex.android.ui.core.modules.preEditPlaceModule
import kz.elnemex.android.ui.core.modules.sendSignalProcessViewModel
import kz.elnemex.android.ui.core.modules.settingsViewModel
import kz.elnemex.android.ui.core.modules.splashModule
import kz.elnemex.android.ui.core.modules.subscriptionViewModel
import kz.elnemex.android.ui.core.modules.trailsModule

/**
 * Declared mutable, so callers can add modules to it; commonModule lives in this same package and
 * therefore needs no import.
 */
val moduleList = mutableListOf(
    commonModule, networkModule, splashModule,
    mapModule, placesModule, preCreatePlaceModule, createPlaceModule,preEditPlaceModule,
    editKidModule, editPlaceModule, addSettingsKidModule, addKidModule, trailsModule,
    settingsViewModel, mainViewModel, subscriptionViewModel, sendSignalProcessViewModel,
    onBoardingViewModel, notificationsViewModel, deleteKidConfirmViewModel
)
