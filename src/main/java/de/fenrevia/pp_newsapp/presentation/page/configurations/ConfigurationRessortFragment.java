/*
 * Shows a selectable list of ressorts or papers in a RecyclerView, with a presenter holding the
 * logic and calling back into this fragment through its view interface. onCreateView builds the
 * presenter from the fragment arguments and activity-scoped view models. onStart attaches the
 * presenter and then wires the buttons, and onStop undoes both in reverse order. The presenter
 * pushes data in through draw and drawMainViewModel, and a one-entry list is picked and confirmed
 * automatically. The "title" argument selects onboarding or paper-selection mode, which changes
 * the button texts, the cover overlay and how closing works.
 */
package de.fenrevia.pp_newsapp.presentation.page.configurations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.DataModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.nolivedata.ConfigurationRessortViewModel;
import de.fenrevia.pp_newsapp.presentation.page.notification.NotificationFragment;
import de.fenrevia.pp_newsapp.presentation.page.tracking.TrackingFragment;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.ConfigurationRecyclerModel;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.TrackingUtils;

import java.util.Arrays;
import java.util.List;

public class ConfigurationRessortFragment extends BaseFragment implements ConfigurationRessortView, View.OnClickListener {

    public Button confirm;
    public Button cancel;
    public View closeButton;
    public TextView title;
    public View vCover;
    public RecyclerView recyclerView;
    public ConfigurationRessortPresenter presenter;
    public RecycleConfigurationAdapter mAdapter;
    public LinearLayout buttonLayout;

    /**
     * True only when arguments exist and "title" is exactly "PaperOnboardingSelection";
     * onLocalEditionChanged sends this value to the activity view model.
     */
    public boolean isPartOfOnboarding() {
        return getArguments() != null && getArguments().getString("title").contentEquals("PaperOnboardingSelection");
    }

    /**
     * Ensures the one-entry auto-confirm in draw is posted at most once; it is reset in
     * onCreateView, so a recreated view can auto-confirm again.
     */
    public boolean autoRedirectedForward = false;

    public ConfigurationRessortFragment() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.configuration_ressort_fragment, container, false);

        recyclerView = view.findViewById(R.id.configuration_list);
        confirm = view.findViewById(R.id.config_confirm);
        cancel = view.findViewById(R.id.config_cancel);
        closeButton = view.findViewById(R.id.closeButton);
        title = view.findViewById(R.id.title);
        vCover = view.findViewById(R.id.vCover);
        buttonLayout = view.findViewById(R.id.buttonLayout);

        // Scoping to the activity means other fragments of that activity get these same view model
        // instances.
        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        MainViewModel mainViewModel = provider.get(MainViewModel.class);
        RessortPagerViewModel pagerViewModel = provider.get(RessortPagerViewModel.class);

        String title = "";
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }

        DataModule dataModule = App.getComponent().getDataModule();

        // The onboarding title is passed to the presenter as "PaperSelection", so the presenter
        // treats both modes as paper selection while this fragment keeps its onboarding UI; any
        // other title is passed unchanged.
        presenter = new ConfigurationRessortPresenter(
                getViewLifecycleOwner(),
                mainViewModel,
                pagerViewModel,
                title.contentEquals("PaperOnboardingSelection") ? "PaperSelection" : getArguments().getString("title"),
                getArguments().getBoolean("OpenedFromBottomNavigation"),
                ConfigurationManager.getInstance(),
                dataModule.getSharedPreferencesModule(),
                dataModule.getTrackingRepository()
        );

        initRecyclerViewAndAdapter();

        adjustUi();

        if (FlavorConfigurator.Companion.configuration().configurationResortUserAllCapsTitle()) {
            // this.title is the TextView field, because the local String title declared above
            // shadows it in this method.
            this.title.setAllCaps(false);
        }

      
      autoRedirectedForward=false;

        App.getComponent().getDataModule().getTrackingRepository().trackContentView("Regionenauswahl_Overlay");

        return view;
    }

    /**
     * The presenter is attached before the listeners are set, so any click that reaches onClick
     * finds an attached presenter.
     */
    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        confirm.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("ConfigurationRessortFragment");
    }

    /**
     * Listeners are removed before detaching, so no click reaches the presenter between detach and
     * the next attach.
     */
    @Override
    public void onStop() {
        closeButton.setOnClickListener(null);
        confirm.setOnClickListener(null);
        cancel.setOnClickListener(null);
        presenter.detach();
        super.onStop();
    }

    /**
     * When opened from bottom navigation the fragment stays on screen and only a toast confirms
     * the change; otherwise it leaves through the activity's back handling.
     */
    @Override
    public void close() {

        if (getArguments() != null && getArguments().getBoolean("OpenedFromBottomNavigation")) {
            Toast.makeText(getContext(), "Ihre Region wurde erfolgreich ge\u00e4ndert!", Toast.LENGTH_SHORT).show();
        } else {
            getActivity().onBackPressed();
        }
    }

    /**
     * In onboarding mode the cover is shown while the presenter performs the initial CleverPush
     * subscribe; outside onboarding this does the same as close.
     */
    @Override
    public void resumeOnboarding() {
        if (getArguments() != null && getArguments().getString("title").contentEquals("PaperOnboardingSelection")) {
            vCover.setVisibility(View.VISIBLE);
            presenter.performInitialCleverpushSubscribe();
        } else {
            close();
        }
    }

    @Override
    public void closeAndResume() {
        resumeOnboarding();
    }

    @Override
    public void draw(ConfigurationRessortViewModel viewModel, int pos) {

        setTitle(viewModel);
        mAdapter.setData(viewModel);
        recyclerView.scrollToPosition(pos);
        setStyles();

        // With exactly one cell there is nothing to choose, so unless the tracking screen is on
        // top during onboarding, that cell is selected and a confirm tap is simulated. For
        // example, a list holding one paper goes straight to the confirm path, as if the user had
        // tapped the row and then confirm. The work is posted to the UI handler so it runs after
        // this draw returns, and vCover is left as it is on this path.
        if (viewModel.cells.size() == 1 ) {
            if (presenter.shouldShowDatascreenDuringOnboarding() && getActivity()!=null && naActivity().getTopFragment() instanceof TrackingFragment) {
                vCover.setVisibility(View.GONE);
            } else if (!autoRedirectedForward) {
            	autoRedirectedForward = true;
            	BaseFragment.Companion.getUiHandler().post(() -> {
                    presenter.onClickWithBaseModel(viewModel.cells.get(0), false);
                    // A Clickable with the confirm button id and tag -1 makes the presenter handle
                    // it like a real confirm tap.
                    presenter.onClick(new Clickable(R.id.config_confirm, -1));
                });
            }
        } else {
            vCover.setVisibility(View.GONE);
        }
    }

    /**
     * In multiple-choice mode, while the text still holds the placeholder, the title keeps
     * whatever it showed before.
     */
    public final void setTitle(ConfigurationRessortViewModel viewModel){
        if (viewModel.isMultipleChoiceEnabled) {
            if (!viewModel.multipleChoiceText.contains("NUMBER_OF_CHOICES")) { // keep the text out while it still holds the placeholder
                title.setText(viewModel.multipleChoiceText);
            }
        } else {
            title.setText(viewModel.mainScreenTitle);
        }
    }

    /**
     * Styles are looked up by key in the app-wide StyleManager.
     */
    public final void setStyles(){
        StyleManager styleManager = App.styleManager;
        styleManager.applyStyle(title, "resortConfig.title");
        styleManager.applyStyle(confirm, "resortConfig.confirm");
        styleManager.applyStyle(cancel, "resortConfig.cancel");
    }

    @Override
    public void drawMainViewModel(MainViewModel.UserRessortSelectionData data) {
        for (ConfigurationRecyclerModel perestroika : mAdapter.getmList()) {
            if (data.getRessortId().equals("PaperSelection") || data.getRessortId().equals("PaperOnboardingSelection") || data.getValueCount() < 2) {
                perestroika.setUserSelection(perestroika.getId().contentEquals(data.getValue()));
            } else {
                String[] currentResortSelectionArr = {};
                if (data.getValue().contains(",")) {
                    // For example, value "a,b" with removed values holding "c": rows a and b
                    // become selected, row c is cleared because it is not in the array, and "c" is
                    // dropped from the removed values.
                    currentResortSelectionArr = data.getValue().split(",");
                    for (String i : currentResortSelectionArr) {
                        if (perestroika.getId().contentEquals(i)) {
                            perestroika.setUserSelection(true);
                        }
                    }
                } else {
                    if (perestroika.getId().contentEquals(data.getValue())) {
                        perestroika.setUserSelection(true);
                    }
                }
                if (data.getRemovedValues().contains(perestroika.getId())) {
                    List<String> remainingUserValueList =  Arrays.asList(currentResortSelectionArr);
                    if (!remainingUserValueList.contains(perestroika.getId())) {
                        perestroika.setUserSelection(false);
                    }
                    // Dropping the id means a later call will not clear this row again.
                    data.removeFromRemovedValues(perestroika.getId());
                }
            }
        }
        // Every row is redrawn, since the loop may have changed any of them.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void clickedModel(ConfigurationRecyclerModel model) {
        // Row taps pass true here, while the auto-confirm in draw passes false.
        presenter.onClickWithBaseModel(model, true);
    }

    @Override
    public void onInitialCleverpushSubscribeFinished(FirebaseConfigCleverPush firebaseConfigCleverPush) {

        Bundle bundle = new Bundle();
        bundle.putInt("PaperOnboardingSelection", 1);

        if (getActivity() != null && (naActivity().getTopFragment() instanceof ConfigurationRessortFragment)) {
            Fragment notificationFragment = new NotificationFragment();
            notificationFragment.setArguments(bundle);
            naActivity().openFragmentBottomTopInBottomOut(notificationFragment);
        } else {
            vCover.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLocalEditionChanged() {
        if (getActivity() != null) {
            // postValue may be called from any thread; the value tells observers whether the
            // change happened during onboarding.
            new ViewModelProvider(requireActivity()).get(MainViewModel.class).onLocalEditionChange.postValue(isPartOfOnboarding());
        }
    }

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            // Confirm, cancel and close taps reach the presenter identified by view id and tag.
            presenter.onClick(new Clickable(v.getId(), v.getTag()));
        }
    }

    /**
     * The adapter receives this fragment, so it can call back into it. The offset of -20 pixels
     * places the first row 20 pixels above the list's top edge.
     */
    public final void initRecyclerViewAndAdapter() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new RecycleConfigurationAdapter(getContext(), this);
        recyclerView.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(0, -20);
        }
    }

    /**
     * Onboarding relabels both buttons and hides close while keeping its space, and paper
     * selection shows cancel and close. Bottom navigation then overrides close and cancel whatever
     * the title is, and adds 40dp of bottom padding to the button row.
     */
    public final void adjustUi() {
        if (getArguments() != null) {
            if (getArguments().getString("title").contentEquals("PaperOnboardingSelection")) {
                confirm.setText(getString(R.string.configuration_ressort_fragm_onboard_confirm));
                cancel.setText(getString(R.string.configuration_ressort_fragm_onboard_cancel));
                closeButton.setVisibility(View.INVISIBLE);
            } else if (getArguments().getString("title").contentEquals("PaperSelection")) {
                confirm.setText(getString(R.string.configuration_ressort_fragm_confirm));
                cancel.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            }

            if (getArguments().getBoolean("OpenedFromBottomNavigation")) {
                closeButton.setVisibility(View.GONE);
                cancel.setVisibility(View.INVISIBLE);
                buttonLayout.setPadding(0, 0, 0, LayoutUtils.dpToPx(40));
            }
        }
    }
}
