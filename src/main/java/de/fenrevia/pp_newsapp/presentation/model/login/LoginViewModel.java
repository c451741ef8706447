/*
 * Immutable bundle of login-screen values: five strings for the title, hint, error text and two
 * URLs, plus a long testInterval. All fields are public final and the constructor assigns them
 * once, without checks, so nulls pass through unchanged.
 */
package de.fenrevia.pp_newsapp.presentation.model.login;

public class LoginViewModel {
    public final String textLoginTitle;
    public final String loginHint;
    public final String forgotPasswordUrl;
    public final String registerUrl;
    public final String textLoginError;
    public final long testInterval;

    public LoginViewModel(String textLoginTitle, String loginHint, String forgotPasswordUrl, String registerUrl, String textLoginError, long testInterval) {
        this.textLoginTitle = textLoginTitle;
        this.loginHint = loginHint;
        this.forgotPasswordUrl = forgotPasswordUrl;
        this.registerUrl = registerUrl;
        this.textLoginError = textLoginError;
        this.testInterval = testInterval;
    }
}
