/*
 * Koin module that supplies Preference as a PreferenceImpl built from the Android context.
 */
@file:JvmName("CommonModuleKt")

package kz.elnemex.android.di

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

import kz.elnemex.android.common.Preference
import kz.elnemex.android.common.PreferenceImpl

val commonModule = module {
    // A single binding means one shared instance per Koin container, created on first request.
    single<Preference> { PreferenceImpl(androidContext()) }
}
