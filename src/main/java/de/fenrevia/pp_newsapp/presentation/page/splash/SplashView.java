/*
 * Callbacks SplashPresenter drives: show progress, draw the splash model with welcome and update
 * flags, open the sponsor link and move on to the next screen.
 */
package de.fenrevia.pp_newsapp.presentation.page.splash;

import de.fenrevia.pp_newsapp.presentation.model.splash.SplashViewModel;

public interface SplashView {

    void showProgress();

    void draw(SplashViewModel model, boolean willShowConsentDialog, boolean updateRequired);

    void openAd(String sponsorLink);

    void openNextFragment(SplashViewModel model, boolean willShowConsentDialog, boolean updateRequired);

}
