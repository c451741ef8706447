/*
 * Everything RessortPresenter asks of its screen: progress and refresh indicators, the ressort
 * mark, drawing a model, removing failed ad rows, queued IVW tracking, config and font-size
 * notifications, and the floating button, plus getters that feed the view model config.
 */
package de.fenrevia.pp_newsapp.presentation.page.ressort;

import de.fenrevia.pp_newsapp.presentation.model.ressort.RessortModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.RessortPagerViewModel;

public interface RessortView {

    void showProgress();

    void setRessortMark(boolean ressortMarkIsVisible);

    String getBundleTitle();

    String getRessortBundleId();

    String getRessortTitle();

    boolean areRessortsForStartPage();

    boolean getRessortHeaderFooterVisibility();

    void setConfigOnAdapter();

    void drawRefreshLayout(boolean value);

    void draw(RessortModel ressortModel);

    void maybeTrackQueuedRessort(RessortPagerViewModel ressortPagerViewModel);

    /**
     * Receives a position the presenter has already shifted by the ads removed earlier.
     */
    void removeAd(int position);

    void onRessortConfigAvailable();

    void onArticleFontSizeChange();

    void showFloatingActionButton();

    void hideFloatingActionButton();

}
