/*
 * Holds the update screen's view, gives it a model built from the update configuration, and
 * forwards button clicks back to it. attach stores the view and draws at once; detach does
 * nothing, so the view reference stays set afterwards.
 */
package de.fenrevia.pp_newsapp.presentation.page.updateapp;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.presentation.model.updateapp.UpdateAppViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;

/**
 * Presenter, welcher die Aktionen der View koordiniert
 */
public class UpdateAppPresenter {

    public UpdateAppView view;

    public void attach(final UpdateAppView view) {
        this.view = view;
        load();
    }

    public void detach() {
    }

    public final void load() {
        final ConfigurationManager.UpdateAppConfig updateAppConfig = ConfigurationManager.createUpdateAppConfig();
        final UpdateAppViewModel model = new UpdateAppViewModel(updateAppConfig.getTitle(), updateAppConfig.getDescription());
        view.draw(model);
    }

    public void onClick(final Clickable clickable) {
        // Clicks with any other id are ignored.
        if (clickable.id == R.id.update_app_button) {
            view.openPlayStore();
        }
    }
}
