/*
 * Shows the test-period login screen and hands every user action to a TestPeriodLoginPresenter,
 * which calls back through the TestPeriodLoginView methods. The presenter is built in onCreate and
 * the widgets are bound in onCreateView. onViewCreated then attaches the presenter and passes it
 * the configuration, and the presenter answers with draw. Click and focus listeners are only live
 * between onResume and onPause, and each click is forwarded as the view id plus its tag. On a
 * successful login the fragment stores the user, starts a user-data request that may set the auth
 * cookie, and then closes itself.
 */
package de.fenrevia.pp_newsapp.presentation.page.login.testperiodlogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.ApplicationComponent;
import de.fenrevia.pp_newsapp.component.module.DataModule;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.model.login.LoginViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.presentation.page.website.WebsiteFragment;
import de.fenrevia.pp_newsapp.util.CookieHelper;
import de.fenrevia.pp_newsapp.util.KeyboardUtils;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.TrackingUtils;

import timber.log.Timber;

/**
 * Fragment side of the test-period login; it keeps no login state itself and reads the entered
 * credentials straight from the EditTexts when the presenter asks for them.
 */
public class TestPeriodLoginFragment extends BaseFragment implements TestPeriodLoginView, View.OnClickListener, View.OnFocusChangeListener {

    public View loginRootView;
    public TextView loginTitle;
    public TextView loginError;
    public RelativeLayout loginErrorContainer;
    public RelativeLayout closeArea;
    public EditText email;
    public EditText password;
    public Button loginArea;
    public TextView forgottenPasswordArea;
    public TextView registrationArea;
    public TestPeriodLoginPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationComponent applicationComponent = App.getComponent();
        DataModule dataModule = applicationComponent.getDataModule();
        // The presenter is created here, before onViewCreated runs, so it already exists when
        // attach and setLoginViewModel are called; all its dependencies come from the application
        // component.
        presenter = new TestPeriodLoginPresenter(applicationComponent.getThreadingModule(), dataModule.getSharedPreferencesModule(), dataModule.getUserUseCase(), dataModule.getTrackingRepository());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_period_login, container, false);
        loginRootView = view;
        loginTitle = view.findViewById(R.id.login_title);
        email = view.findViewById(R.id.email_field);
        password = view.findViewById(R.id.password_field);
        loginArea = view.findViewById(R.id.login_area);
        forgottenPasswordArea = view.findViewById(R.id.password_forgotten_area);
        registrationArea = view.findViewById(R.id.register_area);
        closeArea = view.findViewById(R.id.login_close_area);
        loginErrorContainer = view.findViewById(R.id.login_error_container);
        // The error text is looked up inside its container because the container is the view that
        // is animated in and out and that hides the error when tapped.
        loginError = loginErrorContainer.findViewById(R.id.login_error);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConfigurationManager.TestPeriodLoginConfig testPeriodLoginConfig = ConfigurationManager.createTestPeriodLoginConfig();
        // attach must come before setLoginViewModel, because setLoginViewModel immediately calls
        // view.draw on the attached view.
        presenter.attach(this);
        presenter.setLoginViewModel(testPeriodLoginConfig.getTextLoginTitle(), testPeriodLoginConfig.getLoginHint(), testPeriodLoginConfig.getForgotPasswordUrl(), testPeriodLoginConfig.getRegisterUrl(), testPeriodLoginConfig.getTextLoginError(), testPeriodLoginConfig.getTestInterval());
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView(TestPeriodLoginFragment.class.getSimpleName());

        // Listeners are set here and cleared again in onPause, so clicks and focus changes reach
        // the presenter only while the fragment is resumed; only the email field gets a focus
        // listener.
        email.setOnFocusChangeListener(this);

        closeArea.setOnClickListener(this);
        loginArea.setOnClickListener(this);
        loginErrorContainer.setOnClickListener(this);
        forgottenPasswordArea.setOnClickListener(this);
        registrationArea.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        email.setOnFocusChangeListener(null);
        closeArea.setOnClickListener(null);
        loginArea.setOnClickListener(null);
        loginErrorContainer.setOnClickListener(null);
        forgottenPasswordArea.setOnClickListener(null);
        registrationArea.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Disposes the presenter's login subscriptions, so a login that is still running no longer
        // calls back into this view once its widgets are gone.
        presenter.detach();
        super.onDestroyView();
    }

    @Override
    public void draw(LoginViewModel loginViewModel) {
        // Each setter below falls back to a string resource when the configured text is null or
        // empty.
        setEmailHint(loginViewModel.loginHint);
        setTitle(loginViewModel.textLoginTitle);
        setLoginErrorText(loginViewModel.textLoginError);

        // The URLs are stored as view tags so onClick can pass them along in the Clickable; the
        // presenter casts the tag back to a String before calling openForgotPassword or
        // openRegistration.
        forgottenPasswordArea.setTag(loginViewModel.forgotPasswordUrl);
        registrationArea.setTag(loginViewModel.registerUrl);

        setStyles();
    }

    @Override
    public void openForgotPassword(String url) {
        // Opens the given URL in a WebsiteFragment whose title is a single space; openRegistration
        // builds the same arguments.
        Bundle bundle = new Bundle();
        bundle.putString("title", " ");
        bundle.putString("url", url);
        WebsiteFragment websiteFragment = new WebsiteFragment();
        websiteFragment.setArguments(bundle);
        naActivity().openFragmentBottomInBottomOut(websiteFragment);
    }

    @Override
    public void openRegistration(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", " ");
        bundle.putString("url", url);
        WebsiteFragment websiteFragment = new WebsiteFragment();
        websiteFragment.setArguments(bundle);
        naActivity().openFragmentBottomInBottomOut(websiteFragment);
    }

    @Override
    public void changeEmailFieldBackground(boolean emailHasFocus) {
    }

    @Override
    public void changePasswordFieldBackground(boolean passwordHasFocus) {
    }

    @Override
    public void close() {
        // The keyboard is hidden before navigating back so it doesn't stay open over the previous
        // screen.
        KeyboardUtils.hideKeyboard(getActivity());
        naActivity().goBack();
    }

    @Override
    public String getEmail() {
        // Returns the field text as it is, which may be empty; the presenter reads it fresh on
        // each login attempt.
        return email.getText().toString();
    }

    @Override
    public String getPassword() {
        return password.getText().toString();
    }

    @Override
    public void processSuccessfulLogin(User user) {
        Timber.d("attemptLogin SuccessfulLogin %s", user);
        MainViewModel mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        // The current user is set first, so it is already present when the user-data request below
        // runs.
        App.getComponent().getDataModule().getUserRepository().setCurrentUser(user);
        // setUserData runs on the IO scheduler and delivers on the main scheduler. A result equal
        // to "pp_no_data", ignoring case, skips setting the auth cookie, but the refresh broadcast
        // is sent either way. Errors are only logged.
        App.getComponent().getDataModule().getUserUseCase().setUserData()
                .subscribeOn(App.getComponent().getThreadingModule().getIoScheduler())
                .observeOn(App.getComponent().getThreadingModule().getMainScheduler())
                .subscribe(cookie -> {
                    if (!cookie.equalsIgnoreCase("pp_no_data")) {
                        CookieHelper.getInstance().setAuthCookie(cookie);
                    }
                    App.getApplication().sendBroadcast(new Intent("refresh_user_settings"));
                }, Timber::e);
        // close runs at once and does not wait for the user-data request above to finish.
        close();
    }

    @Override
    public void showError(Throwable e) {
        Timber.d(e);
        Animation animation = AnimationUtils.loadAnimation(App.getApplication().getApplicationContext(),
                R.anim.trans_top_in);
        // The container is made visible before the slide-in animation starts so the animation can
        // be seen; hideError does the reverse order, animating first and then setting GONE.
        loginErrorContainer.setVisibility(View.VISIBLE);
        loginErrorContainer.startAnimation(animation);
    }

    @Override
    public void hideError() {
        Animation animation = AnimationUtils.loadAnimation(App.getApplication().getApplicationContext(),
                R.anim.trans_top_out);
        loginErrorContainer.startAnimation(animation);
        loginErrorContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Every registered view goes through this handler, so the presenter tells them apart by
        // id; the tag carries the URL for the forgot-password and registration views.
        presenter.onClick(new Clickable(v.getId(), v.getTag()));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        presenter.onFocusChanged(v.getId(), hasFocus);
    }

    public final void setTitle(String title) {
        // Example: a null or "" title gives the login_default_title resource, while "Welcome" is
        // shown unchanged.
        String usedTitle = (title != null && !title.isEmpty()) ? title : getString(R.string.login_default_title);

        loginTitle.setText(usedTitle);
    }

    public final void setEmailHint(String emailHint) {
        String usedHint = (emailHint != null && !emailHint.isEmpty()) ? emailHint : getString(R.string.email_hint_text);

        email.setHint(usedHint);
    }

    public final void setLoginErrorText(String loginErrorText) {
        String usedLoginErrorText = (loginErrorText != null && !loginErrorText.isEmpty()) ? loginErrorText : getString(R.string.login_default_error_text);

        loginError.setText(usedLoginErrorText);
    }

    public final void setStyles() {
        // The gradient is applied only when both colour keys resolve to a value; otherwise the
        // layout's own background stays.
        Integer mainBkgCol1 = App.styleManager.color("testPhase.mainBkgCol1");
        Integer mainBkgCol2 = App.styleManager.color("testPhase.mainBkgCol2");
        if (mainBkgCol1 != null && mainBkgCol2 != null) {
            LayoutUtils.setGradientBackground(loginRootView, mainBkgCol1, mainBkgCol2);
        }

        // Each widget is styled from its own "testPhase." key.
        App.styleManager.applyStyle(loginTitle, "testPhase.loginTitle");
        App.styleManager.applyStyle(email, "testPhase.emailField");
        App.styleManager.applyStyle(password, "testPhase.passField");
        App.styleManager.applyStyle(forgottenPasswordArea, "testPhase.forgottenPassword");
        App.styleManager.applyStyle(registrationArea, "testPhase.registerView");
        App.styleManager.applyStyle(loginArea, "testPhase.loginButton");
    }
}
