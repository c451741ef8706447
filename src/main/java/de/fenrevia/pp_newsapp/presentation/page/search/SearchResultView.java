/*
 * Callbacks SearchResultPresenter uses to render the result list, toggle the refresh spinner and
 * open a chosen article along with the search term.
 */
package de.fenrevia.pp_newsapp.presentation.page.search;

import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.presentation.model.ressort.RessortModel;

public interface SearchResultView {
    void draw(RessortModel model);
    void drawRefreshLayout(boolean draw);
    void openArticle(String searchTerm, ArticleCard card);
}
