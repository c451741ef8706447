/*
 * Adapts a Button to PPStyleable so StyleManager.applyStyle can style it through one interface:
 * each setter forwards straight to the Button, and placeholder color is ignored.
 */
package de.fenrevia.pp_newsapp.presentation.page

import android.graphics.Typeface
import android.widget.Button

class ButtonStyleable(private val button: Button) : PPStyleable {
    override fun setTextColor(col: Int) {
        button.setTextColor(col)
    }

    override fun setTypeface(typeface: Typeface) {
        button.setTypeface(typeface)
    }

    override fun setTextSize(size: Float) {
        button.setTextSize(size)
    }

    override fun setBackgroundColor(color: Int) {
        button.setBackgroundColor(color)
    }

    override fun setLetterSpacing(spacing: Float) {
        button.setLetterSpacing(spacing)
    }

    /**
     * align is one of the View.TEXT_ALIGNMENT_* constants that StyleManager picks from left,
     * center or right.
     */
    override fun setTextAlignemt(align: Int) {
        button.setTextAlignment(align)
    }

    override fun setPlaceholderColor(color: Int) {
        // Buttons don't have placeholder
    }

    override fun setAllCaps(allCaps: Boolean) {
        button.setAllCaps(allCaps)
    }
}
