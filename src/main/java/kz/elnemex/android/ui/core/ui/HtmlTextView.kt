/*
 * Renders its text as HTML. init converts the XML text at construction, and controlText sets raw
 * text and then converts it, using compact mode on Android N and above.
 */
package kz.elnemex.android.ui.core.ui

import android.content.Context
import android.os.Build
import android.text.Html
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class HtmlTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    init {
        init()
    }

    private fun init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            // toString drops any existing spans before the text is parsed.
            text =
                Html.fromHtml(text.toString(), Html.FROM_HTML_MODE_COMPACT)
        else
            text = Html.fromHtml(text.toString())
}

    fun controlText(text: String) {
        setText(text)
        init()
    }
}
