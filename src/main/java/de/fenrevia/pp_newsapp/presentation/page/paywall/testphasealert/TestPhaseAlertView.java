/*
 * The callbacks the presenter uses: draw for the built texts, and close or openShop as click
 * results.
 */
package de.fenrevia.pp_newsapp.presentation.page.paywall.testphasealert;

import de.fenrevia.pp_newsapp.presentation.model.testphase.alert.TestPhaseAlertViewModel;

public interface TestPhaseAlertView {

    void draw(final TestPhaseAlertViewModel vm);

    void close();

    void openShop();

}
