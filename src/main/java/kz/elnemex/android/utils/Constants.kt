package kz.elnemex.android.utils

object Constants {
    /** Broadcast action that makes the home screen reload the kid list. */
    const val UPDATE_KIDS_LIST = "kz.elnemex.android.UPDATE_KIDS_LIST"

    /** Same values as AnalyticsManager.GRANTED / NOT_GRANTED. */
    const val EVENT_GRANTED = "granted"
    const val EVENT_NOT_GRANTED = "not_granted"
}
