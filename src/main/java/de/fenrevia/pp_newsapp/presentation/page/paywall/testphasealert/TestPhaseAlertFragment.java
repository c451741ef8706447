/*
 * Shows a trial-period notice whose texts are built by TestPhaseAlertPresenter from a "daysLeft"
 * count passed in the fragment arguments. onCreate builds the presenter. onStart attaches this
 * fragment, and the presenter immediately assembles a view model and calls draw. Click listeners
 * are live only between onResume and onPause. Each click is wrapped in a Clickable carrying the
 * view id and tag and handed to the presenter, which answers by calling close or openShop.
 */
package de.fenrevia.pp_newsapp.presentation.page.paywall.testphasealert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.model.testphase.alert.TestPhaseAlertViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.purchases.PurchaseFragment;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.TrackingUtils;

/**
 * A fragment displaying the test phase alert.
 */
public class TestPhaseAlertFragment extends BaseFragment implements TestPhaseAlertView, View.OnClickListener {

    public View rootView;
    public TextView title;
    public TextView description;
    public TextView descriptionDate;
    public TextView daysLeftCounter;
    public Button confirmButton;
    public Button openShopButton;
    public View closeButton;
    public View gradientCurtain;

    /**
     * Created in onCreate and used from onStart on, so it exists before any view callback can
     * reach it.
     */
    public TestPhaseAlertPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 days when the fragment has no arguments; Bundle.getInt also yields 0
        // when the key is missing.
        int daysLeft = 0;
        if (getArguments() != null) {
            daysLeft = getArguments().getInt("daysLeft");
        }
        presenter = new TestPhaseAlertPresenter(getResources(), daysLeft);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_test_phase_alert, container, false);

        // And store the references to needed views
        title = rootView.findViewById(R.id.test_phase_alert_title);
        description = rootView.findViewById(R.id.test_phase_alert_description);
        descriptionDate = rootView.findViewById(R.id.test_phase_alert_description_date);
        daysLeftCounter = rootView.findViewById(R.id.days_left_counter);
        confirmButton = rootView.findViewById(R.id.test_phase_confirm_button);
        openShopButton = rootView.findViewById(R.id.test_phase_open_shop_button);
        closeButton = rootView.findViewById(R.id.test_phase_alert_close_button);
        gradientCurtain = rootView.findViewById(R.id.test_phase_alert_gradient_curtain);

        return rootView;
    }

    @Override
    public void onStart() {
        // attach runs load, which calls draw right away, so the views looked up in onCreateView
        // must already exist; onStart follows onCreateView, which guarantees that.
        presenter.attach(this);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("TestPhaseAlertFragment");

        // Listeners are set here and cleared in onPause, so taps reach the presenter only while
        // the fragment is resumed.
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        openShopButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        closeButton.setOnClickListener(null);
        confirmButton.setOnClickListener(null);
        openShopButton.setOnClickListener(null);

        super.onPause();
    }

    @Override
    public void onStop() {
        presenter.detach();
        super.onStop();
    }

    @Override
    public void draw(TestPhaseAlertViewModel vm) {
        // Styles are re-applied on every draw before the texts are set, so a redraw also picks up
        // the current style values.
        final StyleManager sm = App.styleManager;
        sm.setBackground(rootView, "testPhase.rootBkg");
        LayoutUtils.setGradientBackground(gradientCurtain, sm.color("testPhase.bkgCol1"), sm.color("testPhase.bkgCol2"));
        sm.applyStyle(title, "testPhase.title");
        sm.applyStyle(description, "testPhase.description");
        sm.applyStyle(descriptionDate, "testPhase.descriptionDate");
        sm.applyStyle(confirmButton, "testPhase.confirmBtn");
        sm.applyStyle(openShopButton, "testPhase.shopBtn");

        title.setText(vm.title);
        description.setText(vm.description);
        descriptionDate.setText(vm.descriptionDate);
        // daysLeft is already a String in the view model (the presenter's day count as text), so
        // setText shows it as-is rather than treating it as a resource id.
        daysLeftCounter.setText(vm.daysLeft);
    }

    @Override
    public void close() {
        if (getActivity() != null) {
            // Dismisses the notice by sending a back press to the host activity; does nothing once
            // the fragment is detached.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void openShop() {
        PurchaseFragment purchaseFragment = new PurchaseFragment();
        // Hands a new purchase screen to the host activity; both the close button and the confirm
        // button instead lead to close.
        naActivity().openFragmentBottomInBottomOut(purchaseFragment);
    }

    @Override
    public void onClick(View v) {
        // The presenter chooses the action from the view id alone; the tag is passed along but not
        // read for these buttons.
        presenter.onClick(new Clickable(v.getId(), v.getTag()));
    }
}
