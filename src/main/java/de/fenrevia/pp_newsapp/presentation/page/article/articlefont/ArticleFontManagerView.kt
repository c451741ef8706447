/*
 * Callbacks the presenter uses to show the selected size and close.
 */
package de.fenrevia.pp_newsapp.presentation.page.article.articlefont

interface ArticleFontManagerView {
    fun onArticleFontTypeSelected(type: ArticleFontType?)

    fun onClose()
}
