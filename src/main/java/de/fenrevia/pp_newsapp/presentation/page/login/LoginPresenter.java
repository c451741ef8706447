/*
 * Holds the login logic for a LoginView. It builds the screen model from configuration, routes
 * clicks by view id, and checks the entered email and password. It stores the credentials and an
 * optional test-phase deadline in shared preferences, then logs in through UserUseCase on the IO
 * scheduler with the result delivered on the main scheduler. attach must come before
 * setLoginViewModel or any click, because every branch calls the view. detach disposes the pending
 * login, and attemptLogin creates a fresh container when it runs again. Focus changes are tracked
 * in two flags that a delayed check reads.
 */
package de.fenrevia.pp_newsapp.presentation.page.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;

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
import de.fenrevia.pp_newsapp.util.CookieHelper;
import de.fenrevia.pp_newsapp.util.DebugLogger;

import io.reactivex.disposables.CompositeDisposable;

public class LoginPresenter {

    public final ThreadingModule threadingModule;
    public final SharedPreferencesModule sharedPreferencesModule;
    public final UserUseCase userUseCase;
    public final TrackingRepository trackingRepository;
    /**
     * Fixed at construction from the fragment arguments. When true, attemptLogin writes a
     * test-phase deadline before logging in.
     */
    public final boolean shouldStartTestPhase;
    public boolean isFromPathArticlePaywall;

    // props
    public CompositeDisposable compositeDisposable;

    //view from MVP
    public LoginView view;

    // model
    public LoginViewModel loginViewModel;

    /**
     * Updated on each focus event. Read 300 ms later by checkIfPasswordOrEmailInFocus, so only the
     * latest state of both fields counts.
     */
    public boolean emailFieldInFocus;

    public boolean passwordFieldInFocus;


    public LoginPresenter(ThreadingModule threadingModule,
                   SharedPreferencesModule sharedPreferencesModule,
                   UserUseCase userUseCase,
                   TrackingRepository trackingRepository,
                   boolean shouldStartTestPhase,
                   boolean isFromPathArticlePaywall) {
        this.threadingModule = threadingModule;
        this.sharedPreferencesModule = sharedPreferencesModule;
        this.userUseCase = userUseCase;
        this.trackingRepository = trackingRepository;
        this.compositeDisposable = new CompositeDisposable();
        this.shouldStartTestPhase = shouldStartTestPhase;
        this.emailFieldInFocus = false;
        this.passwordFieldInFocus = false;
        this.isFromPathArticlePaywall = isFromPathArticlePaywall;
    }

    /**
     * Requests the user-data cookie and stores it as the auth cookie unless the value is the
     * "pp_no_data" marker (compared ignoring case). runnable runs once whether the request
     * succeeds, fails or throws while being set up. The subscription is not added to
     * compositeDisposable, so detach does not cancel it.
     */
    @SuppressLint("CheckResult")
    public void setUserDataCookie(Runnable runnable) {
        try {
            DebugLogger.Companion.getInstance().addRecord("[LoginPresenter] setUserDataCookie");
            App.getComponent().getDataModule().getUserUseCase()
                    .setUserData()
                    .subscribeOn(App.getComponent().getThreadingModule().getIoScheduler())
                    .observeOn(App.getComponent().getThreadingModule().getMainScheduler())
                    .subscribe(cookie -> {
                        if (!cookie.equalsIgnoreCase("pp_no_data")) {
                            DebugLogger.Companion.getInstance().addRecord("[LoginPresenter] setUserDataCookie cookie set");
                            CookieHelper.getInstance().setAuthCookie(cookie);
                        }
                        runnable.run();
                    }, throwable -> {
                        DebugLogger.Companion.getInstance().addRecord("[LoginPresenter] setUserDataCookie exception " + throwable.getMessage());
                        runnable.run();
                    });
        } catch (Exception e) {
            DebugLogger.Companion.getInstance().addRecord("[LoginPresenter] setUserDataCookie error " + e.getMessage());
            e.printStackTrace();
            runnable.run();
        }
    }

    public void attach(LoginView view) {
        this.view = view;
        // attach only stores the view and tracks the section. The view stays referenced after
        // detach.
        trackingRepository.trackRessort("Anmeldung");
    }

    public void detach() {
        this.compositeDisposable.dispose();
    }

    public void onClick(final Clickable clicked) {
        switch (clicked.id) {
            case R.id.login_area:
                attemptLogin();
                break;
            case R.id.login_close_area:
                Bundle params = new Bundle();
                // An abort is tracked with an empty parameter bundle before the view closes.
                trackingRepository.trackEvent("login_aborted", params);
                view.close();
                break;
            case R.id.login_error_container:
                view.hideError();
                break;
            case R.id.password_forgotten_area:
                // The tag is the URL string that draw placed on the view. It may be null if draw
                // has not run yet.
                String forgotPasswordUrl = (String) clicked.tag;
                view.openForgotPassword(forgotPasswordUrl);
                break;
            case R.id.register_area:
                trackingRepository.trackEvent("klick_auf_registrierung", null);
                String registerUrl = (String) clicked.tag;
                view.openRegistration(registerUrl);
                break;
        }
    }

    public void setLoginViewModel(String textLoginTitle,
                                  String loginHint,
                                  String forgotPasswordUrl,
                                  String registerUrl,
                                  String textLoginError,
                                  long testInterval) {
        this.loginViewModel = new LoginViewModel(textLoginTitle,
                                                 loginHint,
                                                 forgotPasswordUrl,
                                                 registerUrl,
                                                 textLoginError,
                                                 testInterval);
        // Requires an attached view, since the model is drawn immediately.
        view.draw(this.loginViewModel);
    }

    public final void attemptLogin() {
        final String email = view.getEmail();
        final String password = view.getPassword();

        DebugLogger.Companion.getInstance().addRecord("[LoginPresenter] attemptLogin " + email);
        // An empty field shows the error banner with a null throwable and stops before anything is
        // stored or sent.
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            view.showError(null);
            return;
        }

        sharedPreferencesModule.putStringSynchronously("USER_NAME", view.getEmail());
        sharedPreferencesModule.putStringSynchronously("USER_PASSWORD", view.getPassword());

        if (shouldStartTestPhase) {
            // testInterval is in seconds and becomes an absolute deadline in milliseconds. For
            // example, 3600 at time T is stored as T + 3,600,000. An interval of 0 stores 0
            // instead.
            long testTime = loginViewModel.testInterval;
            if (testTime != 0) {
                long testTimeMillis = System.currentTimeMillis() + (testTime * 1000);
                sharedPreferencesModule.putLongSynchronously("USER_LOGIN_DATA", testTimeMillis);
            } else {
                sharedPreferencesModule.putLongSynchronously("USER_LOGIN_DATA", 0L);
            }
        }

        // A disposed CompositeDisposable disposes anything added to it at once. After an
        // onStop-detach, a new container is needed or the login request would be cancelled
        // immediately.
        if (compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        DataModule data = App.getComponent().getDataModule();
        if (data != null) {
            compositeDisposable.add(
                    userUseCase.loginAndGetUser(
                            data,
                            DataSourceStrategy.CLOUD_ONLY,
                            email,
                            password
                    )
                            .subscribeOn(threadingModule.getIoScheduler())
                            .observeOn(threadingModule.getMainScheduler())
                            .subscribe(
                                    user -> {
                                        DebugLogger.Companion.getInstance().addRecord("[LoginPresenter] attemptLogin got user " + user.userId);
                                        DebugLogger.Companion.getInstance().addUserStateRecord("LoginPresenter");
                                        // Both result paths clear the user repository's loading
                                        // flag before telling the view. On success the login is
                                        // tracked after the view has started processing it.
                                        App.getComponent().getDataModule().getUserRepository().setLoadingCurrentUser(false);
                                        view.processSuccessfulLogin(user);
                                        trackLogin(user);
                                    },
                                    throwable -> {
                                        DebugLogger.Companion.getInstance().addRecord("[LoginPresenter] attemptLogin error " + throwable.getMessage());
                                        trackingRepository.trackFailedLogin(email);
                                        App.getComponent().getDataModule().getUserRepository().setLoadingCurrentUser(false);
                                        view.showError(throwable);
                                    }
                            )
            );
        } else {
            DebugLogger.Companion.getInstance().addRecord("[LoginPresenter] no data module");
            // Without a data module no request is made, and the banner is shown with an
            // explanatory throwable.
            view.showError(new Throwable("DataModule ist nicht initialisiert"));
        }
    }

    public final void trackLogin(User user) {
        Bundle params = new Bundle();
        params.putString("methode", "Email/Passwort");
        trackingRepository.trackLogin(user.userId, params);
    }

    public void onFocusChanged(int viewId, boolean focus) {
        switch (viewId) {
            case R.id.email_field:
                view.changeEmailFieldBackground(focus);
                emailFieldInFocus = focus;
                break;
            case R.id.password_field:
                view.changePasswordFieldBackground(focus);
                passwordFieldInFocus = focus;
                break;
        }
        // The check is delayed because moving focus from email to password first reports email
        // losing focus and only then password gaining it. Checking 300 ms later sees password in
        // focus, so the keyboard stays open.
        Handler handler = new Handler();
        handler.postDelayed(this::checkIfPasswordOrEmailInFocus, 300);
    }

    public final void checkIfPasswordOrEmailInFocus() {
        if (!emailFieldInFocus && !passwordFieldInFocus) {
            view.removedFocusFromEmailAndPassword();
        }
    }
}
