/*
 * Shows the forced-update screen and sends the user to the app's store listing. onCreateView
 * inflates the layout, finds the views and creates a presenter. onStart attaches the presenter,
 * which loads the configured title and description at once and calls draw, so the views must
 * already be found by then. A button tap goes from onClick to the presenter as a Clickable, and
 * the presenter calls openPlayStore back on this fragment. The click listener is registered in
 * onResume and removed in onPause, so taps reach the presenter only while the fragment is resumed.
 */
package de.fenrevia.pp_newsapp.presentation.page.updateapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.model.updateapp.UpdateAppViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.TrackingUtils;

/**
 * Fragment um das forcierte Update der App anzuzeigen
 */
public class UpdateAppFragment extends BaseFragment implements UpdateAppView, View.OnClickListener {

    public View rootView;
    public Button openPlayStoreButton;
    public TextView updateAppTitle;
    public TextView updateDescription;
    public TextView appFooterText;
    public UpdateAppPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_update_app, container, false);

        openPlayStoreButton = rootView.findViewById(R.id.update_app_button);
        updateAppTitle = rootView.findViewById(R.id.update_app_title);
        updateDescription = rootView.findViewById(R.id.update_app_description);
        appFooterText = rootView.findViewById(R.id.update_app_footer_text);

        // A new presenter is created each time the view is built; it has no view until onStart
        // attaches this fragment.
        presenter = new UpdateAppPresenter();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        TrackingUtils.trackScreenView("UpdateAppFragment");

        // Registered here and cleared in onPause, so clicks are handled only between resume and
        // pause.
        openPlayStoreButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // attach calls load and then draw in the same call, so the text views and root view from
        // onCreateView must be set before this point.
        presenter.attach(this);
    }

    @Override
    public void onPause() {
        openPlayStoreButton.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        presenter.detach();
        super.onStop();
    }

    @Override
    public void draw(final UpdateAppViewModel data) {
        updateAppTitle.setText(data.title);
        updateDescription.setText(data.description);

        StyleManager styleManager = App.styleManager;
        Integer c1 = styleManager.color("forceUpdate.startColor");
        Integer c2 = styleManager.color("forceUpdate.endColor");
        // The gradient is applied only when both colours are configured; if either is missing, the
        // root keeps its current background until setBackground runs below.
        if ((c1!=null)&&(c2!=null)) {
            LayoutUtils.setGradientBackground(rootView, c1, c2);
        }
        styleManager.applyStyle(updateAppTitle, "forceUpdate.headline");
        styleManager.applyStyle(updateDescription, "forceUpdate.text");
        styleManager.applyStyle(openPlayStoreButton, "forceUpdate.storeButton");
        styleManager.applyStyle(appFooterText, "forceUpdate.infoText");
        styleManager.setBackground(rootView, "forceUpdate.background");
    }

    @Override
    public void openPlayStore() {
        final Context context = getActivity();
        // getActivity returns null when the fragment is not attached to an activity, and then
        // nothing is opened.
        if (context != null) {
            final String appPackageName = context.getPackageName();
            try {
                // The market scheme is tried first; if no installed activity handles it,
                // ActivityNotFoundException is caught and the same package listing is opened as a
                // web URL instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // The view's id and tag are both passed on, but the presenter compares only the id.
        final Clickable clickable = new Clickable(v.getId(), v.getTag());
        presenter.onClick(clickable);
    }
}
