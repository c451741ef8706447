/*
 * Immutable trio of texts, a title, a short description and a full description, set once through
 * the constructor with no checks.
 */
package de.fenrevia.pp_newsapp.presentation.model.purchase.detailedinfo;

public class DetailedInfoViewModel {
    public final String title;
    public final String description;
    public final String fullDescription;

    public DetailedInfoViewModel(String title, String description, String fullDescription) {
        this.title = title;
        this.description = description;
        this.fullDescription = fullDescription;
    }
}
