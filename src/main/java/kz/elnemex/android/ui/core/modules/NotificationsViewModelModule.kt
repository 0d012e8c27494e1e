/*
 * Declares a Koin module that supplies NotificationJournalViewModel, with its alarm repository
 * resolved by type from definitions loaded elsewhere.
 */
@file:JvmName("ModulesKt")
@file:JvmMultifileClass

package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.ui.main.notifications.journal.NotificationJournalViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val notificationsViewModel = module {
    viewModel {
        NotificationJournalViewModel(
            alarmRepository = get()
        )
    }
}
