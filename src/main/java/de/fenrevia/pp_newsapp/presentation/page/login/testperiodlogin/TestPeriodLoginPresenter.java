/*
 * Runs the test-period login screen for a TestPeriodLoginView that is held from attach onward. It
 * turns the configuration into a LoginViewModel for the view to draw and routes clicks by view id.
 * On a login attempt it stores the entered credentials and an expiry timestamp in shared
 * preferences, then logs in cloud-only on the IO scheduler. Success tracks the login and hands the
 * user to the view; failure clears the user-loading flag and shows the error. Login subscriptions
 * live in a CompositeDisposable that detach disposes.
 */
package de.fenrevia.pp_newsapp.presentation.page.login.testperiodlogin;

import android.os.Bundle;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.DataModule;
import de.fenrevia.pp_newsapp.component.module.ThreadingModule;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.pp_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.pp_newsapp.data.app.repository.user.UserUseCase;
import de.fenrevia.pp_newsapp.presentation.model.login.LoginViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;

import io.reactivex.disposables.CompositeDisposable;

import timber.log.Timber;

public class TestPeriodLoginPresenter {

    public final ThreadingModule threadingModule;
    public final SharedPreferencesModule sharedPreferencesModule;
    public final UserUseCase userUseCase;
    public final TrackingRepository trackingRepository;
    /**
     * Collects the login subscriptions so detach can cancel any that are still running.
     */
    public final CompositeDisposable compositeDisposable;
    public TestPeriodLoginView view;
    public LoginViewModel loginViewModel;


    public TestPeriodLoginPresenter(
            ThreadingModule threadingModule,
            SharedPreferencesModule sharedPreferencesModule,
            UserUseCase userUseCase,
            TrackingRepository trackingRepository) {

        this.threadingModule = threadingModule;
        this.sharedPreferencesModule = sharedPreferencesModule;
        this.userUseCase = userUseCase;

        this.trackingRepository = trackingRepository;

        this.compositeDisposable = new CompositeDisposable();
    }


    public void attach(TestPeriodLoginView view) {
        this.view = view;
        // Each attach records a "Anmeldung" ressort view with the tracking repository.
        trackingRepository.trackRessort("Anmeldung");
    }

    public void detach() {
        compositeDisposable.dispose();
    }

    public void onClick(Clickable clickable) {

        // Ids not listed here are ignored. The forgot-password and registration tags are expected
        // to be the URL Strings that the view's draw stored.
        switch (clickable.id) {
            case R.id.login_area:
                attemptLogin();
                break;
            case R.id.password_forgotten_area:
                view.openForgotPassword((String) clickable.tag);
                break;
            case R.id.register_area:
                trackingRepository.trackEvent("klick_auf_registrierung", null);
                view.openRegistration((String) clickable.tag);
                break;
            case R.id.login_error_container:
                view.hideError();
                break;
            case R.id.login_close_area:
                view.close();
                break;
        }
    }

    public void setLoginViewModel(String textLoginTitle, String loginHint, String forgotPasswordUrl, String registerUrl, String textLoginError, long testInterval) {
        // Replaces any earlier model; attemptLogin reads testInterval from it, so this must be
        // called before a login is attempted.
        loginViewModel = new LoginViewModel(textLoginTitle, loginHint, forgotPasswordUrl, registerUrl, textLoginError, testInterval);
        view.draw(loginViewModel);
    }

    public final void attemptLogin() {
        String email = view.getEmail();
        String password = view.getPassword();
        Timber.d("attemptLogin %s", email);
        // Both values are written synchronously before the request starts, so they are stored
        // whether or not the login succeeds.
        sharedPreferencesModule.putStringSynchronously("USER_NAME", view.getEmail());
        sharedPreferencesModule.putStringSynchronously("USER_PASSWORD", view.getPassword());
        // The test interval is given in seconds
        if (loginViewModel.testInterval != 0) {
            long now = System.currentTimeMillis();
            // The interval is in seconds. For example, 3600 stores now + 3,600,000 ms, while an
            // interval of 0 stores 0L.
            long expiryDate = now + loginViewModel.testInterval * 1000L;
            sharedPreferencesModule.putLongSynchronously("USER_LOGIN_DATA", expiryDate);
        } else {
            sharedPreferencesModule.putLongSynchronously("USER_LOGIN_DATA", 0L);
        }

        DataModule dataModule = App.getComponent().getDataModule();
        // If the data module is missing, no request is made and the view shows an error right
        // away.
        if (dataModule != null) {
            compositeDisposable.add(userUseCase.loginAndGetUser(dataModule, DataSourceStrategy.CLOUD_ONLY, email, password)
                    .subscribeOn(threadingModule.getIoScheduler())
                    .observeOn(threadingModule.getMainScheduler()).subscribe(user -> {
                        trackLogin(user);
                        view.processSuccessfulLogin(user);
                    }, e -> {
                        // On failure the loading flag is cleared here; on success trackLogin
                        // clears it.
                        App.getComponent().getDataModule().getUserRepository().setLoadingCurrentUser(false);
                        view.showError(e);
                    }));
        } else {
            view.showError(new Throwable("DataModule ist nicht initialisiert"));
        }
    }

    public final void trackLogin(User user) {
        App.getComponent().getDataModule().getUserRepository().setLoadingCurrentUser(false);
        Bundle params = new Bundle();
        params.putString("methode", "Email/Passwort");
        // Reports the login for the user's id, with the email/password method passed as a
        // parameter.
        trackingRepository.trackLogin(user.userId, params);
    }

    public void onFocusChanged(int viewId, boolean hasFocus) {
        // Focusing one field reports the opposite focus state for the other one, so both
        // backgrounds change together; other ids are ignored.
        switch (viewId) {
            case R.id.email_field: {
                view.changeEmailFieldBackground(hasFocus);
                view.changePasswordFieldBackground(!hasFocus);

                break;
            }
            case R.id.password_field: {
                view.changePasswordFieldBackground(hasFocus);
                view.changeEmailFieldBackground(!hasFocus);

                break;
            }
        }
    }
}
