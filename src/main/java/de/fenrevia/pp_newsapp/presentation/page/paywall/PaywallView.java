/*
 * Declares the calls a paywall presenter can make on its screen: draw a model, and start the
 * login, trial or purchase flows.
 */
package de.fenrevia.pp_newsapp.presentation.page.paywall;

import de.fenrevia.pp_newsapp.presentation.model.paywall.PaywallViewModel;

public interface PaywallView {
    void draw(PaywallViewModel paywallViewModel);

    void openTestPeriodLoginScreen();

    void loginAndStartTestPhase();

    void loginAndRead();

    void purchaseAccess();
}
