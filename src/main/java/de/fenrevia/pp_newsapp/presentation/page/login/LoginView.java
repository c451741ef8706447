/*
 * The contract LoginPresenter drives. It covers drawing the configured model, navigating to web
 * pages or closing, reading the typed credentials, showing or hiding the error banner, and
 * switching the field backgrounds on focus changes.
 */
package de.fenrevia.pp_newsapp.presentation.page.login;

import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.presentation.model.login.LoginViewModel;

public interface LoginView {

    void draw(LoginViewModel loginViewModel);

    void openForgotPassword(String url);

    void openRegistration(String registerUrl);

    void close();

    String getEmail();
    String getPassword();

    void processSuccessfulLogin(User user);

    void showError(Throwable e);

    void hideError();

    void changeEmailFieldBackground(boolean focus);

    void changePasswordFieldBackground(boolean focus);

    void removedFocusFromEmailAndPassword();
}
