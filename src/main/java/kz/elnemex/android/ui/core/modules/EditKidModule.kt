/*
 * Declares a Koin module that builds EditKidViewModel, resolving its repository by type from the
 * Koin graph.
 */
@file:JvmName("ModulesKt")
@file:JvmMultifileClass

package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.ui.dialogs.kid_edit.EditKidViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val editKidModule = module {
    viewModel {
        EditKidViewModel(
            kidRepository = get()
        )
    }
}
