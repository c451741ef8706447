/*
 * Declares the view side that PaywallTestphasePresenter drives: draw a fetched model, and open the
 * purchase screen.
 */
package de.fenrevia.pp_newsapp.presentation.page.paywall.testphase;

import de.fenrevia.pp_newsapp.presentation.model.paywall.PaywallViewModel;

public interface PaywallTeaserTimerView {
    void draw(PaywallViewModel paywallViewModel);
    void openPurchaseFragment();
}
