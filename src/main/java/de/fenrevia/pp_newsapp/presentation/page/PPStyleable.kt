package de.fenrevia.pp_newsapp.presentation.page

import android.graphics.Typeface

/**
 * Lets StyleManager style any kind of view through the same calls; each view type ignores what
 * it can't show.
 */
interface PPStyleable {
    /**
     * Colours in this interface are Android colour ints, as taken by the View and TextView
     * setters.
     */
    fun setTextColor(col: Int)

    fun setTypeface(typeface: Typeface)

    fun setTextSize(size: Float)

    fun setBackgroundColor(color: Int)

    fun setLetterSpacing(spacing: Float)

    fun setTextAlignemt(align: Int)

    fun setPlaceholderColor(color: Int)

    fun setAllCaps(allCaps: Boolean)
}
