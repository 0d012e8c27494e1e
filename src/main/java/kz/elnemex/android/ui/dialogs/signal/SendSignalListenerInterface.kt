package kz.elnemex.android.ui.dialogs.signal

import kz.elnemex.android.common.models.HighSignalDTO

interface SendSignalListenerInterface {
    fun showResultScreen(it: HighSignalDTO)
    fun sendSignalClicked()
}
