/*
 * Keeps the chosen font size while a view is attached. attach loads the size from shared
 * preferences and shows it, option clicks change it only in memory, and save writes it back,
 * broadcasts the change and closes the view. Clicks that arrive while detached are ignored.
 */
package de.fenrevia.pp_newsapp.presentation.page.article.articlefont

import android.content.Intent

import de.echo.newsapp.R
import de.fenrevia.pp_newsapp.App
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable

class ArticleFontManagerPresenter(
    private val sharedPreferencesModule: SharedPreferencesModule,
) {

    private var view: ArticleFontManagerView? = null
    /**
     * Medium is the default when nothing is stored or the stored value is unknown.
     */
    private var articleFontType: ArticleFontType = ArticleFontType.Medium

    fun attach(view: ArticleFontManagerView?) {
        this.view = view

        // Stored as a long; any value that matches neither Small nor Large is treated as Medium.
        val articleFontSizeFromSharedPref = sharedPreferencesModule.getLongSynchronously(
            "key_article_font_size",
            ArticleFontType.Medium.getVal()
        )

        this.articleFontType = when(articleFontSizeFromSharedPref) {
            ArticleFontType.Small.getVal() -> ArticleFontType.Small
            ArticleFontType.Large.getVal() -> ArticleFontType.Large
            else -> ArticleFontType.Medium
        }

        view?.onArticleFontTypeSelected(articleFontType)
    }

    fun detach() {
        this.view = null
    }

    private fun onSave() {
        // Written before the broadcast, so receivers reading the preference see the new size.
        sharedPreferencesModule.putLongSynchronously("key_article_font_size",articleFontType.getVal())

        val changeTextSizeIntent = Intent("pp_article_change_font_size")
        App.getApplication().sendBroadcast(changeTextSizeIntent)

        view?.onClose()
    }

    fun onClick(clickable: Clickable) {
        // With no attached view, every click, including save, is ignored.
        view?.let {
            when(clickable.id) {
                R.id.btnSave -> onSave()
                R.id.ivClose -> it.onClose()
                R.id.tvOptionSmall -> {
                    articleFontType = ArticleFontType.Small
                    it.onArticleFontTypeSelected(articleFontType)
                }
                R.id.tvOptionMedium -> {
                    articleFontType = ArticleFontType.Medium
                    it.onArticleFontTypeSelected(articleFontType)
                }
                R.id.tvOptionLarge -> {
                    articleFontType = ArticleFontType.Large
                    it.onArticleFontTypeSelected(articleFontType)
                }
            }
        }
    }

    companion object {
    }
}
