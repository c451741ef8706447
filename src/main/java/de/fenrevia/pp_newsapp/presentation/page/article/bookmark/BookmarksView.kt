/*
 * Callback the presenter uses to hand bookmarked article cards to its screen.
 */
package de.fenrevia.pp_newsapp.presentation.page.article.bookmark

import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard

interface BookmarksView {
    fun onBookmarksAvailable(list: List<ArticleCard>)
}
