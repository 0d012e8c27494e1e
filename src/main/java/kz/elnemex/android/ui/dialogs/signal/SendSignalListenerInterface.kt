/*
 * Callbacks from the signal dialogs; their Send and Again buttons call sendSignalClicked.
 */
package kz.elnemex.android.ui.dialogs.signal

import kz.elnemex.android.common.models.HighSignalDTO

interface SendSignalListenerInterface {
    fun showResultScreen(result: HighSignalDTO)
    fun sendSignalClicked()
}
