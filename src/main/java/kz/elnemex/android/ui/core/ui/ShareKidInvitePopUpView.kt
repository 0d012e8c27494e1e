/*
 * Shows a card with a child's invite code and a share button. The card fades in when the child's
 * status is not "Active" and fades out otherwise. Each constructor inflates the same layout, and
 * onViewAdded then hides the card and builds the 200 ms hide and show animations that init and
 * hide reuse.
 */
package kz.elnemex.android.ui.core.ui

import android.content.Context
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.github.florent37.kotlin.pleaseanimate.PleaseAnim
import com.github.florent37.kotlin.pleaseanimate.please

import kz.elnemex.android.R
import kz.elnemex.android.common.analytics.AnalyticsManager
import kz.elnemex.android.common.models.ChildDTO
import kz.elnemex.android.ui.main.home.kid.InviteKidListener

class ShareKidInvitePopUpView : LinearLayout {

    /**
     * Both are set only in onViewAdded, so calling init or hide before the layout has added a
     * child throws UninitializedPropertyAccessException.
     */
    private lateinit var gone: PleaseAnim
    private lateinit var visible: PleaseAnim

    constructor(context: Context?) : super(context) {
        (getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.view_share_kid_invite_pop_up,
            this
        )
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        (getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.view_share_kid_invite_pop_up,
            this
        )
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        (getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.view_share_kid_invite_pop_up,
            this
        )
    }

    /**
     * This runs for each child the inflate adds, so every addition hides the card again and
     * rebuilds both animations.
     */
    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)

        // Hide the card immediately, then prepare the animated hide/show transitions
        please(0) {
            animate(findViewById<LinearLayout>(R.id.shareWithKidView)) { invisible() }
        }.start()

        gone = please(200) {
            animate(findViewById<LinearLayout>(R.id.shareWithKidView)) { invisible() }
        }
        visible = please(200) {
            animate(findViewById<LinearLayout>(R.id.shareWithKidView)) { visible() }
        }

    }

    fun init(item: ChildDTO, inviteKidListener: InviteKidListener) {

        // An active child needs no invite, so the card is hidden. The visibility check keeps the
        // fade from replaying on a card that is already invisible.
        if (item.status == "Active") {
            if (findViewById<LinearLayout>(R.id.shareWithKidView).visibility != INVISIBLE)
                gone.start()
            return
        }

        val text = context.getString(
            R.string.dialog_share_with_kid,
            item.name,
            context.getString(R.string.app_name)
        )

        // The overload that takes FROM_HTML_MODE_COMPACT exists only from API 24, so older devices
        // use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<HtmlTextView>(R.id.textTv).text = Html.fromHtml(text,
                Html.FROM_HTML_MODE_COMPACT)
        } else {
            findViewById<HtmlTextView>(R.id.textTv).text = Html.fromHtml(text)
        }

        findViewById<TextView>(R.id.partyCodeTv).text = item.code

        // Each call replaces the listener, so a tap shares the code of the most recent item.
        findViewById<TextView>(R.id.shareTv).setOnClickListener {
            inviteKidListener.shareClicked(item.code)
        }

        // The event is logged and the fade-in played only when the card is not yet visible, so
        // repeated calls count once.
        if (findViewById<LinearLayout>(R.id.shareWithKidView).visibility != View.VISIBLE) {
            AnalyticsManager.inviteCodeCardShown()
            visible.start()
        }

    }

    fun hide() {
        if (findViewById<LinearLayout>(R.id.shareWithKidView).visibility != INVISIBLE)
            gone.start()
    }
}
