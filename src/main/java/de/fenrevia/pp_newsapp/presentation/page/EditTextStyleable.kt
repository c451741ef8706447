/*
 * Adapts an EditText to PPStyleable for StyleManager.applyStyle and forwards every setter to the
 * widget; unlike the Button, TextView and View wrappers, it also applies the placeholder color.
 */
package de.fenrevia.pp_newsapp.presentation.page

import android.graphics.Typeface
import android.widget.EditText

class EditTextStyleable(private val editText: EditText) : PPStyleable {
    override fun setTextColor(col: Int) {
        editText.setTextColor(col)
    }

    override fun setTypeface(typeface: Typeface) {
        editText.setTypeface(typeface)
    }

    override fun setTextSize(size: Float) {
        editText.setTextSize(size)
    }

    override fun setBackgroundColor(color: Int) {
        editText.setBackgroundColor(color)
    }

    override fun setLetterSpacing(spacing: Float) {
        editText.setLetterSpacing(spacing)
    }

    override fun setTextAlignemt(align: Int) {
        editText.setTextAlignment(align)
    }

    /**
     * The placeholder color becomes the hint text color, which is shown while the field is empty.
     */
    override fun setPlaceholderColor(color: Int) {
        editText.setHintTextColor(color)
    }

    override fun setAllCaps(allCaps: Boolean) {
        editText.setAllCaps(allCaps)
    }
}
