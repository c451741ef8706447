/*
 * Lists what the presenter needs from its screen: drawing the model, opening web pages, reading
 * the entered credentials, handling login success or errors, changing the field backgrounds on
 * focus, and closing.
 */
package de.fenrevia.pp_newsapp.presentation.page.login.testperiodlogin;

import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.presentation.model.login.LoginViewModel;

public interface TestPeriodLoginView {

    void changeEmailFieldBackground(boolean emailHasFocus);

    void changePasswordFieldBackground(boolean passwordHasFocus);

    void draw(LoginViewModel loginViewModel);

    void openForgotPassword(String url);

    void openRegistration(String url);

    void close();

    String getEmail();

    String getPassword();

    void processSuccessfulLogin(User user);

    void showError(Throwable e);

    void hideError();
}
