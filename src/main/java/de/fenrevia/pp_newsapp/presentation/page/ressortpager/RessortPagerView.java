/*
 * Defines what RessortPagerPresenter calls on its view: tab styling, reading the current ressort,
 * drawing the pager, tab-click handling, and showing the alert banner or rating dialog.
 */
package de.fenrevia.pp_newsapp.presentation.page.ressortpager;

import de.fenrevia.pp_newsapp.presentation.model.ressort.RessortItemViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;

import java.util.List;

public interface RessortPagerView {
    void setUpTabStyle();

    String getViewPagersCurrentItem();

    void drawAdapter(List<RessortItemViewModel> ressortItems, boolean isFirstStart, boolean hasUserRessortSelectionChangeed);

    void maybeShowRatingDialog(ConfigurationManager.AppRatingConfig config);

    void handleTabClicked(int position);

    boolean maybeShowAlertBanner();
}
