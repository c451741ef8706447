/*
 * Shows the error screen for a missing network connection. It inflates a layout, optionally
 * replaces the message and retry text with remote config values, and then styles the screen. The
 * presenter is created in onCreate, attached in onStart and detached in onStop; the retry listener
 * is registered only between onResume and onPause. A retry click goes through the presenter back
 * to reloadMainScreen. If the network is back, that method either restarts the host activity or
 * asks it to open the main fragment, as chosen by the "should_restart_app" argument.
 */
package de.fenrevia.pp_newsapp.presentation.page.noconnection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigurationNoConnection;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.util.NetUtils;
import de.fenrevia.pp_newsapp.util.TrackingUtils;

public class NoConnectionFragment extends Fragment
        implements View.OnClickListener, NoConnectionView {

    /**
     * Assigned in onCreateView; applyStyles, onResume and onPause all rely on the view having been
     * created first.
     */
    public Button errorButton;
    public NoConnectionPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One presenter per fragment instance, ready before onStart attaches it.
        presenter = new NoConnectionPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_connection, container, false);

        TextView errorMessageTextView = view.findViewById(R.id.error_message);
        errorButton = view.findViewById(R.id.error_button);
        View noConnectionFragmentRootView = view.findViewById(R.id.rootContainerView);

        FirebaseConfigurationNoConnection noConnectionSetting =
                App.getFirebaseDataHolder().config.noConnectionSetting;

        // Overwrite values from remote config...
        if (noConnectionSetting != null) {
            errorMessageTextView.setText(noConnectionSetting.description);
            errorButton.setText(noConnectionSetting.retryButtonText);
        }
        // Styles are applied whether or not remote values replaced the default texts.
        applyStyles(errorMessageTextView, noConnectionFragmentRootView);

        return view;
    }

    /**
     * errorButton must already be assigned, which onCreateView does before calling this.
     */
    public final void applyStyles(TextView errorMessageTextView, View noConnectionFragmentRootView) {
        StyleManager sm = App.styleManager;
        sm.setBackground(noConnectionFragmentRootView, "noConnection.background");
        sm.applyStyle(errorMessageTextView, "noConnection.description");
        sm.applyStyle(errorButton, "noConnection.errorBtn");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching makes the presenter load, which calls back draw().
        presenter.attach(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("NoConnectionFragment");
        // Clicks are handled only while resumed; onPause removes the listener again.
        errorButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        errorButton.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        presenter.detach();
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // Passes the view id and tag; the presenter acts only on the error button id.
        presenter.onClick(new Clickable(view.getId(), view.getTag()));
    }

    @Override
    public void draw() {
    }

    @Override
    public void reloadMainScreen() {
        // The host must be a MainActivity; any other activity makes this cast throw.
        BaseActivity parentRootActivity = (MainActivity) getActivity();
        if (parentRootActivity != null) {
            // While the network is still unavailable the click does nothing and this screen stays.
            if (NetUtils.isNetworkAvailable(parentRootActivity)) {
                Bundle args = getArguments();
                // A missing bundle, a missing key or false all lead to opening the main fragment
                // instead of a restart.
                if (args != null && args.containsKey("should_restart_app") && args.getBoolean("should_restart_app")) {
                    restartApp();
                } else {
                    parentRootActivity.openMainFragmentFromNoConnectionFragment();
                }
            }
        }
    }

    /**
     * Relaunches the host with the intent that started it: the activity is finished and the same
     * intent is started again from this fragment.
     */
    public final void restartApp() {
        Activity parentRootActivity = (MainActivity) getActivity();
        if (parentRootActivity != null) {
            App.removeApplicationComponentForAppRestart();
            Intent mStartActivity = parentRootActivity.getIntent();
            getActivity().finish();
            startActivity(mStartActivity);
        }
    }

    /**
     * Returns the "caller" argument, or null when the fragment has no arguments.
     */
    public String getCaller() {
        String caller = getArguments() != null ? getArguments().getString("caller") : null;
        return caller;
    }

}
