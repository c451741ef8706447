/*
 * Binds the header above search results: the number of hits and the quoted search term. The count
 * is formatted into a string resource, and the term gets straight double quotes. When the flavor
 * configuration asks for a custom title, the term gets „…“ quotes instead, and both text views get
 * a named font at 13sp.
 */
package de.fenrevia.pp_newsapp.presentation.page.viewholder;

import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.presentation.lib.ui.ParallaxViewHolder;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.SearchResultModel;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.LayoutUtils;

public class SearchResultHolder extends ParallaxViewHolder implements TeaserAdapter.BaseViewHolder<SearchResultModel> {

    public TextView textViewCount;
    public TextView textView;

    public SearchResultHolder(TeaserAdapter parent, ViewGroup container) {
        super(parent.mInflator.inflate(R.layout.holder_search_information, container, false));
        textViewCount = (TextView) itemView.findViewById(R.id.searchcount);
        textView = (TextView) itemView.findViewById(R.id.searchtitle);
    }

    public int getParallaxImageId() {
        return 0;
    }

    @Override
    public void bindViewHolder(SearchResultModel content, int position, ConfigurationManager.RessortCellConfig cellConfig) {

        // The hit count is the only format argument passed to the resource string.
        String countText = String.format(itemView.getContext().getString(R.string.search_result_found_items_info), content.getSearchResultCount());
        // A leading space is kept before the quote; for example, the term news becomes ␣"news".
        String searchTerm = " \"" + content.getSearchTerm() + "\"";

        if(FlavorConfigurator.Companion.configuration().searchResultScreenCustomizeTitle()) {
            // This gives typographic low-high quotes, so news becomes ␣„news“.
            searchTerm = " \u201e" + content.getSearchTerm() + "\u201c";
            setTextViewStyle(textView);
            setTextViewStyle(textViewCount);
        }

        textViewCount.setText(countText);
        textView.setText(searchTerm);
    }

    /**
     * The font is looked up by name on every call. setTextSize(13) uses sp units.
     */
    public final void setTextViewStyle(TextView textView) {
        Typeface typeface = LayoutUtils.getTypeface("MoristonPersonal-SemiBold", this.itemView.getContext());
        textView.setTypeface(typeface);
        textView.setTextSize(13);
    }

}
