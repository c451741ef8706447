/*
 * A plain holder, not an Android ViewModel, whose final fields are set once in the constructor.
 * The two row lists are stored as given, not copied.
 */
package de.fenrevia.pp_newsapp.presentation.page.livedata.nolivedata;

import de.fenrevia.pp_newsapp.presentation.model.menu.NavDrawerItem;

import java.util.ArrayList;

/**
 * The drawer content: the ressort tab's rows and the settings tab's rows.
 */
public class DrawerViewModel {
    /**
     * The constructor checks neither profil nor title for null; both are kept exactly as passed.
     */
    public final String profil;
    public final ArrayList<NavDrawerItem> menuRessortItems;
    public final ArrayList<NavDrawerItem> menuSettingsItems;
    public final String title;

    public DrawerViewModel(String profil, ArrayList<NavDrawerItem> menuRessortItems, ArrayList<NavDrawerItem> menuSettingsItems, String title) {
        this.profil = profil;
        this.menuRessortItems = menuRessortItems;
        this.menuSettingsItems = menuSettingsItems;
        this.title = title;
    }
}
