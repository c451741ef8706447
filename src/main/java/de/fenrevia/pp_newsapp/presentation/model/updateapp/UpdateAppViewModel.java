package de.fenrevia.pp_newsapp.presentation.model.updateapp;

import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;

/**
 * Texts of the forced-update screen; the view reads the same title and description fields as the
 * config.
 */
public class UpdateAppViewModel extends ConfigurationManager.UpdateAppConfig {

    /**
     * Adds no state; title and description go straight to the config's constructor.
     */
    public UpdateAppViewModel(String title, String description) {
        super(title, description);
    }
}
