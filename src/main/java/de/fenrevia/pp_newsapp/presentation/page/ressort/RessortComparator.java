/*
 * Sorts teaser list models by the cards held inside CellModel entries and leaves the actual
 * ordering to ArticleComparator.
 */
package de.fenrevia.pp_newsapp.presentation.page.ressort;

import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.page.article.ArticleComparator;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.CellModel;

import java.util.Comparator;

/**
 * Orders cards newest first by publishDate as ArticleComparator does. Non-card models compare as
 * equal.
 */
public class RessortComparator implements Comparator<TeaserAdapter.BaseModel> {

    private final ArticleComparator articleComparator = new ArticleComparator();

    @Override
    public int compare(TeaserAdapter.BaseModel e1, TeaserAdapter.BaseModel e2) {
        ArticleCard bm1 = getArticleCard(e1);
        ArticleCard bm2 = getArticleCard(e2);
        // A model that is not a CellModel, or whose getCard returns null, ends the comparison
        // here, so ArticleComparator is never called with null.
        if (bm1 == null || bm2 == null) {
            return 0;
        }
        return articleComparator.compare(bm1, bm2);
    }

    /**
     * Returns null rather than throwing for other model types, and compare takes that null as the
     * signal to treat the pair as equal.
     */
    public final ArticleCard getArticleCard(TeaserAdapter.BaseModel baseModel) {
        if (baseModel instanceof CellModel) {
            return ((CellModel) baseModel).getCard();
        }
        return null;
    }
}
