/*
 * Tells Koin how to build SendSignalProcessViewModel from the application Context plus an alarm
 * repository taken from the graph.
 */
package kz.elnemex.android.ui.core.modules

import kz.elnemex.android.ui.dialogs.signal.process.SendSignalProcessViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * [Module] for [SendSignalProcessViewModel]
 */
internal val sendSignalProcessViewModel: Module = module {
    viewModel {
        // androidContext() works only if a Context was handed to Koin at startup; otherwise
        // creating this ViewModel throws.
        SendSignalProcessViewModel(
            context = androidContext(),
            alarmRepository = get()
        )
    }
}
