/*
 * Immutable pair of a title and an id, both public final and set once in the constructor.
 */
package de.fenrevia.pp_newsapp.presentation.model.ressort;

/**
 * One tab of the ressort pager.
 */
public class RessortItemViewModel {

    public final String ressortTitle;
    public final String id;

    public RessortItemViewModel(String ressortTitle, String id) {
        this.ressortTitle = ressortTitle;
        this.id = id;
    }
}
