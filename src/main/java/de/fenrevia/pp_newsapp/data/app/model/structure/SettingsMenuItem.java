package de.fenrevia.pp_newsapp.data.app.model.structure;

/**
 * A settings row of the drawer; its title also tells which setting it opens.
 */
public class SettingsMenuItem {
    /**
     * Renaming a title changes which setting the row opens.
     */
    public final String title;

    public SettingsMenuItem(String title) {
        this.title = title;
    }
}
