package de.fenrevia.pp_newsapp.presentation.page

import android.graphics.Typeface
import android.view.View

/**
 * Fallback for views with no text: only the background colour is applied, and every text-related
 * call is ignored on purpose.
 */
class ViewStyleable(private val view: View) : PPStyleable {
    override fun setTextColor(col: Int) {
        // View doesn't support text color
    }

    override fun setTypeface(typeface: Typeface) {
        // View doesn't support typeface
    }

    override fun setTextSize(size: Float) {
        // View doesn't support text size
    }

    override fun setBackgroundColor(color: Int) {
        view.setBackgroundColor(color)
    }

    override fun setLetterSpacing(spacing: Float) {
        // View doesn't support letter spacing
    }

    override fun setTextAlignemt(align: Int) {
        // View doesn't support text alignment
    }

    override fun setPlaceholderColor(color: Int) {
        // View doesn't have placeholder
    }

    override fun setAllCaps(allCaps: Boolean) {
        // View doesn't support allCaps
    }
}
