/*
 * Callbacks ArticlePresenter invokes on its view: loading the article or push URL with headers,
 * bookmark and paywall feedback, share, close, font size and hiding the progress bar.
 */
package de.fenrevia.pp_newsapp.presentation.page.article.article;

import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;

import java.util.Map;

public interface ArticleView {

    void onBookmarkStatusChanged(boolean isBookmarked, boolean showSnackbar);

    void onBookmarkMaxSizeReachedError(String maxSizeErrorMessage);

    void bookmarkArticle();

    void showPaywallForLinkedArticle();

    void loadArticle(String url, Map<String, String> headers);

    void openPushUrl(String url, Map<String, String> headers);

    void close();

    void shareUrl();

    /**
     * Returning false makes attach return before loading any URL.
     */
    boolean setWebViewConfigsAndInit(String userAgentSuffix, ConfigurationManager.CookieConfig cookieConfig);

    void hideProgresBar();

    void changeArticleFontSize();

    void setArticleFontSize(int fontSize);
}
