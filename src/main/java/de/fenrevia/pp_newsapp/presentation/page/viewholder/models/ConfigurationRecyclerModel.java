/*
 * A list item with a title, a fixed id, a user selection flag and a free-form meta object for the
 * view holder. It always reports view type 0.
 */
package de.fenrevia.pp_newsapp.presentation.page.viewholder.models;

import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;

public class ConfigurationRecyclerModel extends TeaserAdapter.BaseModel {

    public String title;
    public final String id;

    public boolean userSelection;
    /**
     * Not interpreted here; the holder that reads it must know what type was stored.
     */
    public Object meta; //could be anything you want and need in your viewHolder

    public Object getMeta() {
        return meta;
    }

    public void setMeta(Object meta) {
        this.meta = meta;
    }

    public boolean isUserSelection() {
        return userSelection;
    }

    public void setUserSelection(boolean userSelection) {
        this.userSelection = userSelection;
    }

    public ConfigurationRecyclerModel(String title, String id) {
        this.title = title;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
