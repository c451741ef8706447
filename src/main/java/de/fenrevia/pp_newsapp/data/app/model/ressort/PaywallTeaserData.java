/*
 * Immutable holder for a paywall teaser: the article card, the ressort and article ids, the image,
 * topic and title strings, whether the user is logged in, and the isTrailExpired flag.
 * ResortPager.getArticleTitle reads articleTitle from here when no regular page data is present.
 */
package de.fenrevia.pp_newsapp.data.app.model.ressort;

public class PaywallTeaserData {
    public final ArticleCard articleCard;
    public final String ressortId;
    public final String articleId;
    public final String articleImage;
    public final String articleTopic;
    public final String articleTitle;
    public final boolean isLoggedIn;
    public final boolean isTrailExpired;

    public PaywallTeaserData(ArticleCard articleCard, String ressortId, String articleId, String articleImage, String articleTopic, String articleTitle, boolean isLoggedIn, boolean isTrailExpired) {
        this.articleCard = articleCard;
        this.ressortId = ressortId;
        this.articleId = articleId;
        this.articleImage = articleImage;
        this.articleTopic = articleTopic;
        this.articleTitle = articleTitle;
        this.isLoggedIn = isLoggedIn;
        this.isTrailExpired = isTrailExpired;
    }
}
