package de.fenrevia.pp_newsapp.data.app.model.ressort;

/**
 * One page of the article pager: the card and the ressort it was opened from.
 */
public class ResortPagerData {
    public final ArticleCard articleCard;
    public final String resortId;
    public final String resortTitle;

    public ResortPagerData(ArticleCard articleCard, String resortId, String resortTitle) {
        this.articleCard = articleCard;
        this.resortId = resortId;
        this.resortTitle = resortTitle;
    }

    public ArticleCard getArticleCard() {
        return articleCard;
    }

    /**
     * This throws a NullPointerException when the page was created with a null card.
     */
    public String getArticleTitle() {
        return articleCard.title;
    }
}
