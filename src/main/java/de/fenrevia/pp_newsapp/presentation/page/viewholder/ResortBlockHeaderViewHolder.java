/*
 * Holds the header row of a resort block. The view and its data binding are built outside and
 * passed in. The binding's block flag is set once, from Util, at construction. Content is not
 * bound through bindViewHolder; the adapter must call setup with a ResortBlockHeaderCell. setup
 * styles the title and the container background and then sets the resort title.
 */
package de.fenrevia.pp_newsapp.presentation.page.viewholder;

import android.view.View;
import android.widget.TextView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.databinding.ViewResortBlockHeaderBinding;
import de.fenrevia.pp_newsapp.presentation.lib.ui.ParallaxViewHolder;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.CellModel;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.ResortBlockHeaderCell;
import de.fenrevia.pp_newsapp.util.Util;

public class ResortBlockHeaderViewHolder extends ParallaxViewHolder implements TeaserAdapter.BaseViewHolder<CellModel> {
    public final TextView titleView;

    public ResortBlockHeaderViewHolder(View view, ViewResortBlockHeaderBinding binding) {
        super(view);
        this.titleView = view.findViewById(R.id.titleView);
        // The flag is read only here, so a holder keeps the value it had when it was created, even
        // when it is recycled.
        binding.setRessortBlockEnabled(Util.isRessortsBlockEnabled());
    }

    @Override
    public int getParallaxImageId() {
        return 0;
    }

    @Override
    public void bindViewHolder(CellModel data, int position, ConfigurationManager.RessortCellConfig cellConfig) {
        // this view holder is not used for a CellModel, to pass the right data use the setup method below
    }

    /**
     * Styles are applied again on every call, so a recycled holder is restyled before its text is
     * set.
     */
    public void setup(ResortBlockHeaderCell headerCell) {
        StyleManager styleManager = App.styleManager;
        styleManager.applyStyle(titleView, "resort.headerTitle");
        styleManager.setBackground(itemView, "resort.headerTitleContainerBkg");
        titleView.setText(headerCell.getRessort().title);
    }
}
