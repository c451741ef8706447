/*
 * Shows the login screen and serves as the view side of a presenter pair. onCreate builds a
 * LoginPresenter from the app component and two flags taken from the arguments, and onCreateView
 * finds the widgets. onStart attaches the presenter, which turns the login configuration into a
 * model and calls back into draw to fill in the texts, link tags and styles. Between onResume and
 * onPause, clicks and focus changes go to the presenter as ids and tags, and the presenter answers
 * through the LoginView methods. A successful login caches the user, waits for the cookie step,
 * then pops this screen and shows a success message.
 */
package de.fenrevia.pp_newsapp.presentation.page.login;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;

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
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.presentation.page.website.WebsiteFragment;
import de.fenrevia.pp_newsapp.util.DebugLogger;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.KeyboardUtils;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.TrackingUtils;

import kotlin.Pair;

import timber.log.Timber;

public class LoginFragment extends BaseFragment implements LoginView, View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Created fresh in every onCreate. It keeps the view reference and the focus flags between
     * onStart and onStop.
     */
    public LoginPresenter presenter;

    // layout
    public View loginRootView;
    public View loginGradientCurtain;
    public TextView loginTitle;
    public EditText email;
    public TextInputLayout emailInputLayout;
    public TextInputLayout passwordInputLayout;
    public EditText password;
    public Button loginArea;
    public TextView forgottenPasswordArea;
    public TextView registrationArea;
    public RelativeLayout closeArea;
    public RelativeLayout loginErrorContainer;
    public ImageView closeImageView;
    public TextView loginError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationComponent applicationComponent = App.getComponent();
        DataModule dataModule = App.getComponent().getDataModule();

        // Both flags are false when there are no arguments or the key is missing. The paywall key
        // is read again in processSuccessfulLogin to decide whether the test-phase screen check
        // runs.
        boolean shouldStartTestPhase = getArguments() != null && getArguments().getBoolean("shouldStartTestPhase");
        boolean isFromPathArticlePaywall = getArguments() != null && getArguments().getBoolean("is_from_path_article->paywall");
        presenter = new LoginPresenter(applicationComponent.getThreadingModule(), dataModule.getSharedPreferencesModule(),
                dataModule.getUserUseCase(), dataModule.getTrackingRepository(), shouldStartTestPhase, isFromPathArticlePaywall);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        App.getComponent().getDataModule().getTrackingRepository().trackContentView("Anmelden");

        loginRootView = rootView;
        loginGradientCurtain = rootView.findViewById(R.id.login_gradient_curtain);
        loginTitle = rootView.findViewById(R.id.login_title);
        email = rootView.findViewById(R.id.email_field);
        password = rootView.findViewById(R.id.password_field);
        loginArea = rootView.findViewById(R.id.login_area);
        forgottenPasswordArea = rootView.findViewById(R.id.password_forgotten_area);
        registrationArea = rootView.findViewById(R.id.register_area);
        closeArea = rootView.findViewById(R.id.login_close_area);
        loginErrorContainer = rootView.findViewById(R.id.login_error_container);
        closeImageView = rootView.findViewById(R.id.login_error_close_area);
        // The error text is looked up inside the error container, not the root, so it only
        // resolves to the label nested in that container.
        loginError = loginErrorContainer.findViewById(R.id.login_error);
        emailInputLayout = rootView.findViewById(R.id.emailInputLayout);
        passwordInputLayout = rootView.findViewById(R.id.passwordInputLayout);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attach must come before setLoginViewModel, because that call immediately invokes
        // view.draw on the attached view. Since this runs on every start, the model and styles are
        // rebuilt each time the fragment becomes visible again.
        presenter.attach(this);

        ConfigurationManager.LoginConfig config = ConfigurationManager.createLoginConfigModel();
        presenter.setLoginViewModel(config.getTextLoginTitle(),
                                    config.getLoginHint(),
                                    config.getForgotPasswordUrl(),
                                    config.getRegisterUrl(),
                                    config.getTextLoginError(),
                                    config.getTestInterval());
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("LoginFragment");
        // Listeners are added here and cleared in onPause, so the presenter only gets clicks and
        // focus changes while the fragment is resumed.
        email.setOnFocusChangeListener(this);
        password.setOnFocusChangeListener(this);
        closeArea.setOnClickListener(this);
        loginArea.setOnClickListener(this);
        loginErrorContainer.setOnClickListener(this);
        forgottenPasswordArea.setOnClickListener(this);
        registrationArea.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        email.setOnFocusChangeListener(null);
        password.setOnFocusChangeListener(null);
        closeArea.setOnClickListener(null);
        loginArea.setOnClickListener(null);
        loginErrorContainer.setOnClickListener(null);
        forgottenPasswordArea.setOnClickListener(null);
        registrationArea.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        // Disposes the presenter's pending login subscription. attemptLogin creates a new
        // container if the fragment is started again.
        presenter.detach();
        super.onStop();
    }

    @Override
    public void draw(LoginViewModel loginModel) {
        setEmailHint(loginModel.loginHint);
        setTitle(loginModel.textLoginTitle);
        setLoginErrorText(loginModel.textLoginError);
        // The URLs ride on the view tags: onClick passes v.getTag() to the presenter, which casts
        // it back to String. Until draw has run the tags are null, and openForgotPassword then
        // does nothing.
        forgottenPasswordArea.setTag(loginModel.forgotPasswordUrl);
        registrationArea.setTag(loginModel.registerUrl);
        setStyles();
        setupRegArea();
    }

    /**
     * Uses the remotely configured registration title when it is non-empty, and the string
     * resource otherwise. Any exception is caught and printed, which leaves the current text in
     * place.
     */
    public final void setupRegArea() {
        try {
            String data = App.getFirebaseDataHolder().config.loginRegistrationLinkTitle;
            if (data == null || data.isEmpty()) {
                data = getString(R.string.registration_prompt_text);
                // All caps is only switched off for the fallback resource text, and only in
                // flavors whose login screen uses all caps. A remote title keeps the view's
                // existing caps setting.
                if (FlavorConfigurator.Companion.configuration().loginScreenUseAllCaps()) {
                    registrationArea.setAllCaps(false);
                }
            }
            registrationArea.setText(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openForgotPassword(String forgotPasswordUrl) {
        if (forgotPasswordUrl == null) {
            return;
        }
        Bundle args = new Bundle();
        // The title is a single space, not empty, so the website page gets a blank title.
        args.putString("title", " ");
        args.putString("url", forgotPasswordUrl);

        Fragment webFragment = new WebsiteFragment();
        webFragment.setArguments(args);
        naActivity().openFragmentBottomInBottomOut(webFragment);
    }

    @Override
    public void openRegistration(String registerUrl) {
        App.getComponent().getDataModule().getTrackingRepository().trackContentView("Anmeldung");
        // The registration page is opened from WebsiteFragment's own registration setup with an
        // empty callback, so registerUrl from the tag is not used here.
        naActivity().openFragmentBottomInBottomOut(WebsiteFragment.newInstanceForRegistration(() -> {

        }));
    }

    @Override
    public void removedFocusFromEmailAndPassword() {
        // Called by the presenter only when, 300 ms after a focus change, neither field still has
        // focus. Both fields then get their unfocused background and the keyboard is hidden if the
        // fragment is still attached.
        changePasswordFieldBackground(false);
        changeEmailFieldBackground(false);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LayoutUtils.hideSoftKeyboard(activity);
        }
    }

    @Override
    public void changeEmailFieldBackground(boolean focus) {
        final int resid;
        // The flavor's pair holds the focused drawable as its first component and the unfocused
        // one as its second. When the flavor returns null there is no custom style and the
        // background stays as it is.
        Pair drawables = FlavorConfigurator.Companion.configuration().loginScreenCustomInputStyleDrawables();
        if (drawables != null) {
            if (focus) {
                resid = (Integer) drawables.component1();
            } else {
                resid = (Integer) drawables.component2();
            }
            emailInputLayout.setBackground(ContextCompat.getDrawable(requireContext(), resid));
        }
    }

    @Override
    public void changePasswordFieldBackground(boolean focus) {
        final int resid;
        Pair drawables = FlavorConfigurator.Companion.configuration().loginScreenCustomInputStyleDrawables();
        if (drawables != null) {
            if (focus) {
                resid = (Integer) drawables.component1();
            } else {
                resid = (Integer) drawables.component2();
            }
            passwordInputLayout.setBackground(ContextCompat.getDrawable(requireContext(), resid));
        }
    }

    @Override
    public void close() {
        KeyboardUtils.hideKeyboard(getActivity());
        naActivity().goBack();
    }

    @Override
    public String getEmail() {
        return email.getText().toString();
    }

    @Override
    public String getPassword() {
        return password.getText().toString();
    }

    @Override
    public void processSuccessfulLogin(User user) {
        DebugLogger.Companion.getInstance().addRecord("[LoginFragment] processSuccessfulLogin " + user.userId);
        // Get a reference to the view model
        MainViewModel viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        // Cache user login in app
        App.getComponent().getDataModule().getUserRepository().setCurrentUser(user);

        // The callback runs after the cookie step whether it succeeds or fails. It runs later on
        // the main thread, so the activity may be gone by then, which is why getActivity is
        // null-checked.
        presenter.setUserDataCookie(() -> {
            // Refresher broadcast:
            App.getApplication().sendBroadcast(new Intent("refresh_user_settings"));

            // Coming from a bookmark via the paywall drawer posts the bookmark menu title to the
            // activity-scoped MainViewModel. This is skipped when the bottom-navigation flag is
            // also set.
            if (getArguments() != null && getArguments().getBoolean("isFromBookMarkViaPaywallDrawer", false)) {
                String bookMarkMenuTitle = getArguments().getString("bookmarks_menu_title", "");
                if (!getArguments().getBoolean("isFromBookMarkViaPaywallBottomNav", false))
                    viewModel.userLoggedInViaBookMark.postValue(bookMarkMenuTitle);
            }

            // Go back
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                // Pops the top back-stack entry, which is expected to be this login screen, before
                // the test-phase check and the message are shown.
                mainActivity.getSupportFragmentManager().popBackStackImmediate();
                // Logins started from the article-to-paywall path skip the test-phase screen
                // check. A missing arguments bundle counts as not from that path.
                if (getArguments() == null || !getArguments().getBoolean("is_from_path_article->paywall", false))
                    mainActivity.checkIfShouldShowTestPhaseScreen();
                KeyboardUtils.hideKeyboard(mainActivity);
            }
            // Show success message
            ConfigurationManager.LoginConfig config = ConfigurationManager.createLoginConfigModel();
            if (mainActivity != null) {
                mainActivity.showMessage(config.getLoginSuccessfulText());
            }
        });
    }

    @Override
    public void showError(Throwable e) {
        Timber.d(e);
        // Shows the error banner with the slide-in animation whatever the throwable is. e may be
        // null when the presenter rejects an empty email or password.
        Animation alphaAnim = AnimationUtils.loadAnimation(App.getApplication().getApplicationContext(), R.anim.trans_top_in);
        loginErrorContainer.setVisibility(View.VISIBLE);
        loginErrorContainer.startAnimation(alphaAnim);
    }

    @Override
    public void hideError() {
        // The view is set to GONE right after the slide-out animation starts, not when the
        // animation ends.
        Animation alphaAnim = AnimationUtils.loadAnimation(App.getApplication().getApplicationContext(), R.anim.trans_top_out);
        loginErrorContainer.startAnimation(alphaAnim);
        loginErrorContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the id and tag are passed on. The presenter switches on the id and ignores ids it
        // does not handle.
        presenter.onClick(new Clickable(v.getId(), v.getTag()));
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        presenter.onFocusChanged(v.getId(), hasFocus);
    }

    // MARK - output
    public final void setTitle(String title) {
        // Null and empty configured texts fall back to string resources, here and in the hint and
        // error setters below.
        if (title == null || title.isEmpty()) {
            title = getString(R.string.login_default_title);
        }

        loginTitle.setText(title);
    }

    public final void setEmailHint(String hint) {
        if (hint == null || hint.isEmpty()) {
            hint = getString(R.string.email_hint_text);
        }

        emailInputLayout.setHint(hint);
    }

    public final void setLoginErrorText(String err) {
        if (err == null || err.isEmpty()) {
            err = getString(R.string.login_default_error_text);
        }

        loginError.setText(err);
    }

    public final void setStyles() {
        Integer gradientStartColor = App.styleManager.color("login.gradientStart");
        Integer gradientEndColor = App.styleManager.color("login.gradientEnd");
        // The gradient is only applied when both colors are defined in the style manager. With one
        // of them missing, the curtain keeps its layout background.
        if (gradientStartColor != null && gradientEndColor != null) {
            LayoutUtils.setGradientBackground(loginGradientCurtain, gradientStartColor, gradientEndColor);
        }
        App.styleManager.setBackground(loginRootView, "login.background");
        App.styleManager.applyStyle(loginTitle, "login.headline");
        App.styleManager.applyStyle(forgottenPasswordArea, "login.forgottenPasswordArea");
        App.styleManager.applyStyle(email, "login.emailField");
        App.styleManager.applyStyle(password, "login.passField");
        Integer passwordSecureImageTintColor = App.styleManager.color("login.passwordSecureImageTintColor");
        if (passwordSecureImageTintColor != null) {
            setupPasswordTintColors(passwordSecureImageTintColor);
        }
        App.styleManager.setBackground(loginErrorContainer, "login.errorViewBackground");
        App.styleManager.applyStyle(registrationArea, "login.registerView");
        App.styleManager.applyStyle(loginArea, "login.loginButton");
        App.styleManager.applyStyle(loginError, "login.loginError");

        // The close icon of the error banner is tinted with SRC_IN, so the tint replaces the
        // icon's own colors and keeps its alpha shape.
        Integer tint = App.styleManager.color("login.notificationOverlayCloseBtnTint");
        if (tint != null) {
            closeImageView.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
    }

    public final void setupPasswordTintColors(int color) {
        // Enabled and not-enabled between them cover every state, and all four entries share one
        // color. The end icons of both input layouts therefore show that color in every state.
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };
        final int[] colors = new int[]{
                color,
                color,
                color,
                color
        };
        final ColorStateList myList = new ColorStateList(states, colors);
        passwordInputLayout.setEndIconTintList(myList);
        emailInputLayout.setEndIconTintList(myList);
    }
}
