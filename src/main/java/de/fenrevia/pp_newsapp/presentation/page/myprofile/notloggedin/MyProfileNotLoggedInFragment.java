/*
 * Shows the profile page for a user who is not signed in: a styled headline, badge, description,
 * benefits text and login button. On start the presenter is attached and at once calls draw with
 * the not-logged-in config, and draw applies styles by key. The login button listens only between
 * onResume and onPause. A tap goes through the presenter, which asks the fragment to open the
 * login page.
 */
package de.fenrevia.pp_newsapp.presentation.page.myprofile.notloggedin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigUserAccountDefinitionNotLoggedIn;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.model.myprofile.MyProfileNotLoggedInViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.login.LoginFragment;
import de.fenrevia.pp_newsapp.util.TrackingUtils;

public class MyProfileNotLoggedInFragment extends BaseFragment implements MyProfileNotLoggedInView, View.OnClickListener {

    public static final String TAG = "MyProfileNotLoggedInFragment";

    public MyProfileNotLoggedInPresenter presenter;

    public TextView headline;
    public TextView badge;
    public TextView description;
    public TextView benefits;
    public Button loginButton;

    /**
     * Needs no arguments; the presenter reads everything it shows from configuration.
     */
    public static Fragment newInstance() {
        Fragment fragment = new MyProfileNotLoggedInFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MyProfileNotLoggedInPresenter();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_myprofile_not_logged_in, container, false);

        headline = v.findViewById(R.id.my_profile_not_logged_in_headline);
        badge = v.findViewById(R.id.my_profile_not_logged_in_badge);
        description = v.findViewById(R.id.my_profile_not_logged_in_description);
        benefits = v.findViewById(R.id.my_profile_not_logged_in_benefits);
        loginButton = v.findViewById(R.id.my_profile_not_logged_login_button);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView(TAG);
        // The listener is set here and removed in onPause, so taps count only while the fragment
        // is in the foreground.
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching draws at once, so the views found in onCreateView must exist by now.
        presenter.attach(this);
    }

    @Override
    public void onPause() {
        // Clearing the listener keeps a tap from opening the login page while the fragment is
        // leaving the foreground.
        loginButton.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        presenter.detach();
        super.onStop();
    }

    @Override
    public void draw(MyProfileNotLoggedInViewModel viewModel) {
        // Styles are applied on every draw, and draw runs on every start.
        setStyles();
        setConfigs(viewModel.configAndStyles.getFirebaseConfigUserAccountDefinitionNotLoggedIn());
    }

    @Override
    public void openLoginFragment() {
        Bundle bundle = new Bundle();
        // The login page is told not to start a test phase.
        bundle.putBoolean("shouldStartTestPhase", false);
        Fragment fragment = new LoginFragment();
        fragment.setArguments(bundle);
        naActivity().openFragmentBottomInBottomOut(fragment);
    }

    public final void setStyles() {
        // Each view is styled from the shared StyleManager by its own key under
        // "profileNotLoggedIn".
        StyleManager s = App.styleManager;
        s.applyStyle(headline, "profileNotLoggedIn.headline");
        s.applyStyle(badge, "profileNotLoggedIn.badge");
        s.applyStyle(description, "profileNotLoggedIn.description");
        s.applyStyle(benefits, "profileNotLoggedIn.benefits");
        s.applyStyle(loginButton, "profileNotLoggedIn.loginButton");
    }

    public final void setConfigs(FirebaseConfigUserAccountDefinitionNotLoggedIn configs) {

    }

    @Override
    public void onClick(View view) {
        // The presenter acts on the id alone; this code sets no tag on the login button.
        presenter.onClick(
                new Clickable(view.getId(), view.getTag())
        );
    }
}
