package de.fenrevia.pp_newsapp.util

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

class TextViewUtils {
    companion object {

        fun getLinkPair(linkText: String, listener: View.OnClickListener): Pair<String, View.OnClickListener> =
            Pair(linkText, listener)

        /**
         * Makes each link text clickable, looked up from the end, where the callers put it after
         * the plain text. The spans already on the text (the link style) are kept, so the link
         * keeps its styled colour and is only underlined.
         */
        fun makeLinks(textView: TextView, vararg links: Pair<String, View.OnClickListener>) {
            val text = textView.text.toString()
            // Built from the CharSequence, not from the String, so the spans already on the text
            // are copied.
            val spannableString = SpannableString(textView.text)
            for (link in links) {
                // Each link text must occur in the text. Otherwise lastIndexOf returns -1 and
                // setSpan rejects the range.
                val start = text.lastIndexOf(link.first)
                val clickableSpan = object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = true
                    }

                    override fun onClick(widget: View) {
                        link.second.onClick(widget)
                    }
                }
                spannableString.setSpan(clickableSpan, start, start + link.first.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // Without LinkMovementMethod, the ClickableSpans get no taps.
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.setText(spannableString, TextView.BufferType.SPANNABLE)
        }
    }
}
