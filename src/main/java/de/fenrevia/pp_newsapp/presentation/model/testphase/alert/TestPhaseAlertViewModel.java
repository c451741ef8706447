/*
 * Immutable texts for the test-phase alert: a title, a description, a date text and daysLeft,
 * which is held as a String rather than a number.
 */
package de.fenrevia.pp_newsapp.presentation.model.testphase.alert;

public class TestPhaseAlertViewModel {
    public final String title;
    public final String description;
    public final String descriptionDate;
    public final String daysLeft;

    public TestPhaseAlertViewModel(String title, String description, String descriptionDate, String daysLeft) {
        this.title = title;
        this.description = description;
        this.descriptionDate = descriptionDate;
        this.daysLeft = daysLeft;
    }
}
