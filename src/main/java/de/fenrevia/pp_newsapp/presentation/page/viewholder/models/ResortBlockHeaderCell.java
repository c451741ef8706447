/*
 * A header cell for a ressort block in the teaser list. It carries the Ressort it belongs to and
 * reports the fixed view type 8.
 */
package de.fenrevia.pp_newsapp.presentation.page.viewholder.models;

import de.fenrevia.pp_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.TeaserItemViewHolder;

public class ResortBlockHeaderCell extends TeaserAdapter.BaseModel<TeaserItemViewHolder> {

    public final Ressort ressort;

    public ResortBlockHeaderCell(Ressort ressort) {
        this.ressort = ressort;
    }

    public Ressort getRessort() {
        return ressort;
    }

    @Override
    public int getViewType() {
        return 8;
    }
}
