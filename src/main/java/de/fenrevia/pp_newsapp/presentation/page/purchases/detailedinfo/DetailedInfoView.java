/*
 * Callbacks for the detailed-info screen: render its view model and close.
 */
package de.fenrevia.pp_newsapp.presentation.page.purchases.detailedinfo;

import de.fenrevia.pp_newsapp.presentation.model.purchase.detailedinfo.DetailedInfoViewModel;

public interface DetailedInfoView {

    void draw(DetailedInfoViewModel detailedInfoViewModel);
    void close();

}
