package de.fenrevia.pp_newsapp.presentation.page.ressort;

import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.page.article.ArticleComparator;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.CellModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders cards newest first by publishDate as ArticleComparator does. Non-card models compare as
 * equal.
 */
public class RessortComparator implements Comparator<TeaserAdapter.BaseModel> {

    @Override
    public int compare(TeaserAdapter.BaseModel e1, TeaserAdapter.BaseModel e2) {
        ArticleCard bm1 = getArticleCard(e1);
        ArticleCard bm2 = getArticleCard(e2);
        if (bm1 == null || bm2 == null) {
            return 0;
        }
        return new ArticleComparator().compare(bm1, bm2);
    }

    public final ArticleCard getArticleCard(TeaserAdapter.BaseModel baseModel) {
        if (baseModel instanceof CellModel) {
            return ((CellModel) baseModel).getCard();
        }
        return null;
    }

    public final int parseDateAndCompare(String s1, String s2, SimpleDateFormat format) throws ParseException {
        Date date1 = format.parse(s1);
        Date date2 = format.parse(s2);
        // Reversed on purpose: a later date sorts first, e.g. a date in March against one in
        // January gives -1.
        if (date1.after(date2)) {
            return -1;
        }
        if (date1.before(date2)) {
            return 1;
        }
        return 0;
    }
}
