/*
 * Callbacks the presenter uses to render the model and open the store listing.
 */
package de.fenrevia.pp_newsapp.presentation.page.updateapp;

import de.fenrevia.pp_newsapp.presentation.model.updateapp.UpdateAppViewModel;

public interface UpdateAppView {
    void draw(final UpdateAppViewModel data);

    void openPlayStore();
}
