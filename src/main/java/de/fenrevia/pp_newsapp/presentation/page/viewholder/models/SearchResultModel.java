/*
 * A search result header holding the term and its result count, with the fixed view type 4. Both
 * values are final, so a new search needs a new model.
 */
package de.fenrevia.pp_newsapp.presentation.page.viewholder.models;

import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.TeaserItemViewHolder;

public class SearchResultModel extends TeaserAdapter.BaseModel<TeaserItemViewHolder> {

    public final String searchTerm;
    public final int searchCount;

    public SearchResultModel(String searchTerm, int searchCount) {
        this.searchTerm = searchTerm;
        this.searchCount = searchCount;
    }

    public int getSearchResultCount() {
        return searchCount;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    @Override
    public int getViewType() {
        return 4;
    }
}
