/*
 * Callback that receives a code when the user asks to share it.
 */
package kz.elnemex.android.ui.main.home.kid

interface InviteKidListener {
    fun shareClicked(code: String)
}
