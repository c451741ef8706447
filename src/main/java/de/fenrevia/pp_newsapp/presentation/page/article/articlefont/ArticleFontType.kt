package de.fenrevia.pp_newsapp.presentation.page.article.articlefont

/**
 * The article text sizes the user can choose, in percent of the normal size. The value is stored
 * under "key_article_font_size" and handed to the article page as its font size.
 */
enum class ArticleFontType(private val size: Long) {
    Small(85),
    Medium(100),
    Large(120);

    /**
     * Percent of the normal size; Large gives 120, so text is 1.2 times normal.
     */
    fun getVal(): Long {
        return size
    }
}
