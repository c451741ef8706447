/*
 * Shows a product's name, short text and full text as an overlay, and closes it on a tap on the
 * curtain or on the close area. newInstance packs the three texts into arguments, and onCreate
 * hands them to a DetailedInfoPresenter. The presenter is attached in onStart and detached in
 * onStop; this fragment serves it as the DetailedInfoView, through draw and close. Click listeners
 * exist only between onResume and onPause, which lies inside the attach window, so each forwarded
 * tap finds the presenter attached.
 */
package de.fenrevia.pp_newsapp.presentation.page.purchases.detailedinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.model.purchase.detailedinfo.DetailedInfoViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;

/**
 * Overlay over the purchase screen with the full text of one product.
 */
public class DetailedInfoFragment extends BaseFragment implements DetailedInfoView, View.OnClickListener {

    /**
     * The back-stack name that close pops, together with everything above it. If no back-stack
     * entry carries this name, popBackStack removes nothing.
     */
    public static final String TAG = "DetailedInfoFragment";

    public View curtain;
    public View closeArea;
    public TextView title;
    public TextView description;
    public TextView fullDescription;
    public DetailedInfoPresenter presenter;

    /**
     * The texts go in the arguments Bundle, not in fields, so they survive when the system
     * recreates the fragment. The keys must match the ones onCreate reads.
     */
    public static DetailedInfoFragment newInstance(String name, String description, String fullDescription) {
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("description", description);
        args.putString("fullDescription", fullDescription);

        DetailedInfoFragment fragment = new DetailedInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException for an instance built without newInstance.
        // A missing key only gives null text.
        Bundle args = requireArguments();
        presenter = new DetailedInfoPresenter(args.getString("name"), args.getString("description"), args.getString("fullDescription"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detailed_info, container, false);
        curtain = view.findViewById(R.id.detailed_info_curtain);
        closeArea = view.findViewById(R.id.detailed_info_close_area);
        title = view.findViewById(R.id.detailed_info_title);
        description = view.findViewById(R.id.detailed_info_description);
        fullDescription = view.findViewById(R.id.detailed_info_full_description);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching after onCreateView has filled the view fields means any draw the presenter
        // triggers finds the views in place; earlier they would still be null.
        presenter.attach(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listeners are set here and cleared in onPause, so taps reach the presenter only
        // while the fragment is resumed.
        curtain.setOnClickListener(this);
        closeArea.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, mirroring onResume, so no tap is forwarded once pausing
        // has begun.
        curtain.setOnClickListener(null);
        closeArea.setOnClickListener(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        // The counterpart of attach in onStart; the two pair up on each start and stop cycle.
        presenter.detach();
        super.onStop();
    }

    @Override
    public void draw(DetailedInfoViewModel detailedInfoViewModel) {
        title.setText(detailedInfoViewModel.title);
        description.setText(detailedInfoViewModel.description);
        fullDescription.setText(detailedInfoViewModel.fullDescription);

        // The styles are applied after the text is set. The short-text and full-text views share
        // one style key.
        StyleManager styleManager = App.styleManager;
        styleManager.applyStyle(title, "purchase.itemTitleLabel");
        styleManager.applyStyle(description, "purchase.itemDescriptionLabel");
        styleManager.applyStyle(fullDescription, "purchase.itemDescriptionLabel");
    }

    /**
     * Removes the overlay from the purchase screen's back stack, where PurchaseFragment put it.
     */
    @Override
    public void close() {
        // isAdded guards against a close that arrives after the fragment has left its manager,
        // where getParentFragmentManager would throw IllegalStateException.
        if (isAdded()) {
            getParentFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the view id and tag go to the presenter, which lets it tell the curtain from the
        // close area by id.
        presenter.onClick(new Clickable(v.getId(), v.getTag()));
    }
}
