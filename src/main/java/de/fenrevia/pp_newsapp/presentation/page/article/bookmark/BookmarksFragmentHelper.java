/*
 * Turns a list of article cards into a TeaserAdapter by wrapping each card in a CellModel. When no
 * cards are given, a single placeholder model is added instead, so the adapter never starts with
 * zero rows. The placeholder subclass only overrides the view type the adapter uses to pick its
 * layout.
 */
package de.fenrevia.pp_newsapp.presentation.page.article.bookmark;

import android.content.Context;
import android.view.View;

import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.CellModel;

import java.util.ArrayList;
import java.util.List;

public class BookmarksFragmentHelper {

    public TeaserAdapter onBookmarksAvailable(List<ArticleCard> list, Context context, View.OnClickListener listener) {
        List<TeaserAdapter.BaseModel> mList = new ArrayList<>();
        for (ArticleCard articleCard : list) {
            mList.add(new CellModel(articleCard));
        }
        // With an empty input list the adapter gets exactly one placeholder cell.
        if (mList.isEmpty()) {
            mList.add(new NoBookmarksCellModel());
        }
        TeaserAdapter mAdapter = new TeaserAdapter(mList, context, listener);
        mAdapter.recalculateArticleFontSizeFactor();
        return mAdapter;
    }

    public static class NoBookmarksCellModel extends CellModel {
        @Override
        public int getViewType() {
            // view type for the "no bookmarks" placeholder cell
            return 7;
        }
    }
}
