/*
 * Callbacks the presenter uses to render the page list, update the counter, close, share, change
 * font, and report bookmark state or the bookmark limit.
 */
package de.fenrevia.pp_newsapp.presentation.page.article.articlepager;

import de.fenrevia.pp_newsapp.presentation.model.articlepager.ArticlePagerViewModel;

public interface ArticlePagerView {
    void draw(ArticlePagerViewModel viewModel);

    /**
     * Receives a one-based page number, not a count.
     */
    void updateArticleCounter(int size);

    void close();

    void shareArticleUrl(int position);

    void changeFontForArticle(int position);

    void onBookmarkStatusChanged(boolean isAdded, boolean showToast);

    void bookmarkArticle();

    void reloadBookmarkStatus();

    void onBookmarkMaxSizeReachedError(String bookMarkReachedMaxSize);
}
