/*
 * Open base class that exposes received and sent timestamps through getters only; both default to
 * 0.
 */
package kz.elnemex.android.common.models

open class HighSignalDTO {
    private var receivedTimestamp: Long = 0
    private var sentTimestamp: Long = 0

    fun getSentTimestamp(): Long {
        return sentTimestamp
    }

    fun getReceivedTimestamp(): Long {
        return receivedTimestamp
    }
}
