/*
 * Adapts a plain TextView to PPStyleable for StyleManager.applyStyle, forwarding each text setter
 * and ignoring placeholder color; Button and EditText get their own wrappers because applyStyle
 * tests for them first.
 */
package de.fenrevia.pp_newsapp.presentation.page

import android.graphics.Typeface
import android.widget.TextView

class TextViewStyleable(private val textView: TextView) : PPStyleable {
    override fun setTextColor(col: Int) {
        textView.setTextColor(col)
    }

    override fun setTypeface(typeface: Typeface) {
        textView.setTypeface(typeface)
    }

    /**
     * TextView.setTextSize(Float) reads the size as scaled pixels (sp).
     */
    override fun setTextSize(size: Float) {
        textView.setTextSize(size)
    }

    override fun setBackgroundColor(color: Int) {
        textView.setBackgroundColor(color)
    }

    override fun setLetterSpacing(spacing: Float) {
        textView.setLetterSpacing(spacing)
    }

    override fun setTextAlignemt(align: Int) {
        textView.setTextAlignment(align)
    }

    override fun setPlaceholderColor(color: Int) {
        // TextViews don't have placeholder
    }

    override fun setAllCaps(allCaps: Boolean) {
        textView.setAllCaps(allCaps)
    }
}
