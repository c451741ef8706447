/*
 * Describes one navigation-drawer row built around a single structure object, with three layout
 * flags for the row's dividers and child-header state. Each constructor takes one payload type, so
 * the overload picked by the argument type decides which field is filled.
 */
package de.fenrevia.pp_newsapp.presentation.model.menu;

import de.fenrevia.pp_newsapp.data.app.model.structure.MenuLink;
import de.fenrevia.pp_newsapp.data.app.model.structure.SettingsMenuItem;
import de.fenrevia.pp_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.pp_newsapp.data.app.model.structure.StructureRessortChild;

/**
 * One drawer row. Exactly one of the four payloads is set; the row is also the tag of its view.
 */
public class NavDrawerItem {
    /**
     * Payload fields are public and mutable; a constructor sets only its own field, so the other
     * three start null.
     */
    public StructureRessort structureRessort;
    public MenuLink menuLink;
    public SettingsMenuItem settingsMenuItem;
    public StructureRessortChild structureRessortChild;

    /**
     * The three layout flags start false; no constructor touches them, so they change only through
     * the setters or direct assignment.
     */
    public boolean showFirstItemDivider;
    public boolean showLastItemDivider;
    public boolean childHeader;

    public NavDrawerItem(StructureRessort structureRessort) {
        this.structureRessort = structureRessort;
    }

    public NavDrawerItem(MenuLink menuLink) {
        this.menuLink = menuLink;
    }

    public NavDrawerItem(SettingsMenuItem settingsMenuItem) {
        this.settingsMenuItem = settingsMenuItem;
    }

    public NavDrawerItem(StructureRessortChild structureRessortChild) {
        this.structureRessortChild = structureRessortChild;
    }

    public boolean getShowFirstItemDivider() {
        return showFirstItemDivider;
    }

    public void setShowFirstItemDivider(boolean showFirstItemDivider) {
        this.showFirstItemDivider = showFirstItemDivider;
    }

    public boolean getShowLastItemDivider() {
        return showLastItemDivider;
    }

    public void setShowLastItemDivider(boolean showLastItemDivider) {
        this.showLastItemDivider = showLastItemDivider;
    }

    public boolean isChildHeader() {
        return childHeader;
    }

    public void setChildHeader(boolean childHeader) {
        this.childHeader = childHeader;
    }
}
