/*
 * An immutable bundle of what one draw of the ressort configuration screen needs: the list cells,
 * the multiple-choice label and its on or off state, and the main screen title. The fields are
 * final, but the cell list is stored by reference and not copied, so its creator can still change
 * it.
 */
package de.fenrevia.pp_newsapp.presentation.page.livedata.nolivedata;

import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.ConfigurationRecyclerModel;

import java.util.List;

public class ConfigurationRessortViewModel {
    public final List<ConfigurationRecyclerModel> cells;
    public final String multipleChoiceText;
    public final boolean isMultipleChoiceEnabled;
    public final String mainScreenTitle;

    public ConfigurationRessortViewModel(List<ConfigurationRecyclerModel> cells, String multipleChoiceText, boolean isMultipleChoiceEnabled, String mainScreenTitle) {
        this.cells = cells;
        this.multipleChoiceText = multipleChoiceText;
        this.isMultipleChoiceEnabled = isMultipleChoiceEnabled;
        this.mainScreenTitle = mainScreenTitle;
    }
}
