/*
 * Builds and drives the app's side navigation drawer: a two-tab menu whose first tab lists
 * ressorts and whose second lists settings, plus a search field, a version label and a close area.
 * A DrawerPresenter created once in onAttach holds the logic. The fragment acts as its view,
 * rendering DrawerViewModel data through draw and carrying out the navigation the presenter asks
 * for, usually by opening a fragment on the activity and posting false to MainViewModel's
 * drawer-open LiveData. Slide progress arrives through MainViewModel's slide LiveData and animates
 * the close icon, the shadow and the elevations. Remote config supplies tab titles and feature
 * switches, and a PIN dialog can flip the stored staging flag, wipe preferences and restart the
 * app.
 */
package de.fenrevia.pp_newsapp.presentation.page.drawer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cleverpush.CleverPush;
import com.cleverpush.listener.UnsubscribedListener;
import com.google.android.material.textfield.TextInputLayout;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.DataModule;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigBookmarkSettings;
import de.fenrevia.pp_newsapp.data.app.model.structure.SettingsMenuItem;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.flavor.ConsentManagement;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.model.menu.NavDrawerItem;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.article.articlefont.ArticleFontManagerFragment;
import de.fenrevia.pp_newsapp.presentation.page.article.bookmark.BookmarksFragment;
import de.fenrevia.pp_newsapp.presentation.page.configurations.ConfigurationRessortFragment;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.DrawerLayoutViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.nolivedata.DrawerViewModel;
import de.fenrevia.pp_newsapp.presentation.page.login.LoginFragment;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.pp_newsapp.presentation.page.notification.NotificationFragment;
import de.fenrevia.pp_newsapp.presentation.page.paywall.PaywallFragment;
import de.fenrevia.pp_newsapp.presentation.page.paywall.testphase.PaywallTestphaseFragment;
import de.fenrevia.pp_newsapp.presentation.page.purchases.PurchaseFragment;
import de.fenrevia.pp_newsapp.presentation.page.push.PushInboxFragment;
import de.fenrevia.pp_newsapp.presentation.page.push.PushInboxViewModel;
import de.fenrevia.pp_newsapp.presentation.page.ressort.SingleRessortFragment;
import de.fenrevia.pp_newsapp.presentation.page.search.SearchResultFragment;
import de.fenrevia.pp_newsapp.presentation.page.tracking.TrackingFragment;
import de.fenrevia.pp_newsapp.presentation.page.website.WebsiteFragment;
import de.fenrevia.pp_newsapp.util.ConfigUtils;
import de.fenrevia.pp_newsapp.util.CookieHelper;
import de.fenrevia.pp_newsapp.util.DebugLogger;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.KeyboardUtils;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.TrackingUtils;
import de.fenrevia.pp_newsapp.util.Util;

import timber.log.Timber;

/**
 * Serves as the presenter's DrawerView and as the click and editor-action listener for its own
 * views. The Observer implementation does nothing.
 */
public class DrawerFragment extends BaseFragment implements Observer, DrawerView, View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Created once in onAttach and kept across view recreation. It is attached to the current view
     * in onCreateView and onViewCreated, and detached in onDestroyView.
     */
    public DrawerPresenter presenter;
    public RecyclerView ressortsRecyclerView;
    public RecyclerView settingsRecyclerView;
    /**
     * Both adapters stay null until the first successful drawMenu. That null state is what
     * drawMenu uses to decide whether the recyclers and tabs still need building.
     */
    public DrawerListAdapter ressortsAdapter;
    public DrawerListAdapter settingsAdapter;
    public View rootView, menuView, closeArea, ic_menu_close;
    public RelativeLayout versionNumber;
    public TextView versionNumberText;
    public TabHost tabhost;
    /**
     * Set only through newInstance or setParentListener. forwardDrawerCloseAction relies on it to
     * toggle the drawer.
     */
    public MainFragment parentClickListener;
    public EditText inputSearchField;
    /**
     * Start out as the remote-config titles or the string-resource defaults. initTabHost later
     * replaces them with upper-case copies, which also serve as the tab tags.
     */
    public String settingTabTitle;
    public String ressortTabTitle;
    public RelativeLayout customSearchView;
    public PushInboxViewModel pushInboxViewModel;
    /**
     * Kept in a field because SharedPreferences holds registered change listeners only weakly. A
     * lambda referenced from nowhere else could otherwise be garbage-collected and stop receiving
     * edition changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener localEditionListener;

    /**
     * The parent MainFragment is stored on the instance, not in the arguments. The arguments
     * bundle is left empty.
     */
    public static DrawerFragment newInstance(MainFragment parentClickListener) {
        DrawerFragment fragment = new DrawerFragment();
        fragment.setParentListener(parentClickListener);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hilfsmethode um zu gucken, ob das Menu vollständig geöffnet/geschlossen ist
     */
    public final boolean isDrawerFullyOpened(Float slideOffset, Float alpha1, Float alpha2) {
        // The values are compared exactly after unboxing, so the drawer counts as open only when
        // slideOffset is exactly 1. The callers pass 0.5F for both alphas, and 0.5 is exact in
        // binary, so those two checks hold and only the offset decides.
        return slideOffset == 1 && alpha1 == 0.5 && alpha2 == 0.5;
    }

    /**
     * Mirrors isDrawerFullyOpened. With the 0.5F alphas the callers pass, the result depends only
     * on slideOffset being exactly 0.
     */
    public final boolean isDrawerFullyClosed(Float slideOffset, Float alpha1, Float alpha2) {
        return slideOffset == 0 && alpha1 == 0.5 && alpha2 == 0.5;
    }

    /**
     * Shows the ressort list when the first tab is selected and the settings list otherwise.
     * INVISIBLE rather than GONE keeps both recyclers laid out in the shared tab content area.
     */
    public final void updateRecyclersVisibility() {
        if (tabhost != null) {
                try {

                    TabWidget tabWidget = tabhost.getTabWidget();
                    // Before initTabHost runs, the tab widget has no children. Any failure here
                    // falls through to the default below, which shows ressorts.
                    if(tabWidget != null && tabWidget.getChildCount()>0){
                        View view = tabWidget.getChildAt(0);
                        if (view.isSelected()) {
                            settingsRecyclerView.setVisibility(View.INVISIBLE);
                            ressortsRecyclerView.setVisibility(View.VISIBLE);
                        } else {
                            settingsRecyclerView.setVisibility(View.VISIBLE);
                            ressortsRecyclerView.setVisibility(View.INVISIBLE);
                        }
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
        }
        // Fallback used when there is no tab host, no tabs yet, or an exception was thrown:
        // ressorts visible, settings hidden.
        settingsRecyclerView.setVisibility(View.INVISIBLE);
        ressortsRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            // Re-attaches the presenter that onAttach created. onCreateView attaches it as well,
            // so attach is called twice for each view creation.
            presenter.attach(this);
        }
        RessortPagerViewModel ressortPagerViewModel = new ViewModelProvider(requireActivity()).get(RessortPagerViewModel.class);
        // Each new app structure from the activity-scoped RessortPagerViewModel is pushed into the
        // presenter. The observer is tied to the view lifecycle, so it stops when the view is
        // destroyed.
        ressortPagerViewModel.currentAppStructureLiveData.observe(getViewLifecycleOwner(), structure -> {
            presenter.setStructure(structure);
        });

        // reload the menu when the local edition changes
        listenForLocalEditionChange();
    }


    @Override
    public void onRefreshUserSettings() {
        super.onRefreshUserSettings();
        if (presenter != null) {
            try {
                presenter.setUser();
                presenter.setup();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_drawer, container, false);
        menuView = rootView.findViewById(R.id.fragment_menu);
        Resources res = getResources();
        // The config holder is read directly here. Tab titles come from it when set and non-empty,
        // otherwise from the string resources.
        FirebaseConfig config = App.getFirebaseDataHolder().config;

        if (config.ressortsSideMenuTitle != null && !config.ressortsSideMenuTitle.isEmpty()) {
            ressortTabTitle = config.ressortsSideMenuTitle;
        } else {
            ressortTabTitle = res.getString(R.string.ressorts);
        }
        if (config.settingsSideMenuTitle != null && !config.settingsSideMenuTitle.isEmpty()) {
            settingTabTitle = config.settingsSideMenuTitle;
        } else {
            settingTabTitle = res.getString(R.string.settings);
        }
        // The TabHost is looked up by the framework id android.R.id.tabhost. Its tabs are only
        // added later, in initTabHost.
        tabhost = (TabHost) rootView.findViewById(android.R.id.tabhost);

        ressortsRecyclerView = (RecyclerView) rootView.findViewById(R.id.menu_ressorts_recycler_view);
        settingsRecyclerView = (RecyclerView) rootView.findViewById(R.id.menu_settings_recycler_view);
        closeArea = rootView.findViewById(R.id.drawer_close);
        inputSearchField = rootView.findViewById(R.id.drawer_text_input);
        customSearchView = rootView.findViewById(R.id.custom_search_view);
        ic_menu_close = rootView.findViewById(R.id.ic_menu_close);
        versionNumber = rootView.findViewById(R.id.version_number);
        versionNumberText = versionNumber.findViewById(R.id.version_number_text);
        setCustomSearchView();

        // onAttach has already run by now, because the fragment lifecycle attaches before creating
        // the view. That is why both presenter and pushInboxViewModel are set at this point.
        presenter.attach(this);
        App.styleManager.setBackground(ressortsRecyclerView, "drawer.resortListBkgCol");
        App.styleManager.setBackground(settingsRecyclerView, "drawer.settingsListBkgCol");
        App.styleManager.setBackground(rootView.findViewById(android.R.id.tabs), "drawer.segmentedControlBackground");

        // Each change in the subscribed notification channel count reloads the menu through
        // handleSubscribedNotificationChannelsCount.
        pushInboxViewModel.getSubscribedChannelsCount().observe(getViewLifecycleOwner(), integer -> {
            handleSubscribedNotificationChannelsCount(integer);
        });

        return rootView;
    }

    /**
     * Puts the search icon on the left of the search field. It is skipped when the fragment has no
     * activity.
     */
    public final void setCustomSearchView() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LayoutUtils.setVectorDrawableLeft(inputSearchField, R.drawable.ic_search, activity);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        MainViewModel mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        // Resets the shadow overlay to fully transparent before any slide updates arrive.
        closeArea.setAlpha(0.0F);
        closeArea.setBackground(getContext().getDrawable(R.drawable.shadow_drawer));

        // Parks the close icon 800 px above its resting place. The slide observer below moves it
        // back down as the drawer opens.
        ic_menu_close.setTranslationY(-800);
        // The view lifecycle owner outlives stop/start cycles, so earlier observers are removed
        // first. Without this, every onStart would add another observer and run the slide handling
        // several times per event.
        mainViewModel.drawerSlideActionLiveData.removeObservers(getViewLifecycleOwner());
        mainViewModel.drawerSlideActionLiveData.observe(getViewLifecycleOwner(), slideOffset -> {
            // The icon moves from -800 to 0 px as the drawer opens. For example, slideOffset 0
            // gives -800, 0.5 gives -400, and 1 gives 0.
            ic_menu_close.setTranslationY(-800 + (-800) * (-1) * slideOffset);

            try {
                // The icon's elevation grows linearly from 0 at closed to 16 at fully open.
                ic_menu_close.setElevation(slideOffset * 16);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Float alpha1 = 1.0F - 0.5F;
            // alpha1 is always 0.5, so alpha2 = slideOffset * 2 - 1. Offset 0.5 gives 0 and offset
            // 1 gives 1, so the shadow only fades in during the second half of the slide. For
            // offsets below 0.5 the value is negative.
            Float alpha2 = slideOffset / alpha1 - 1.0F;
            closeArea.setAlpha(alpha2);

            try {
                // The menu's elevation rises from 4 when closed to 80 when fully open, for example
                // 42 at offset 0.5.
                menuView.setElevation(4 + slideOffset * 76);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // At exactly fully open, the presenter tracks the opening and refreshes the user, and
            // the recycler visibility is re-synced with the selected tab.
            if (isDrawerFullyOpened(slideOffset, 0.5F, alpha1)) {
                presenter.trackDrawerOpened();
                presenter.setUser();
                updateRecyclersVisibility();
            }

            // At exactly fully closed, the soft keyboard opened for the search field is hidden.
            if (isDrawerFullyClosed(slideOffset, 0.5F, alpha1)) {
                hideKeyBoard();
            }
        });

        if (getFirebaseDataHolder() != null) {
            // The search bar's visibility follows the remote-config flag each time the fragment
            // starts. A hidden bar keeps its space because INVISIBLE is used.
            showOrHideSearch(getFirebaseDataHolder().config.searchbarVisible);
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Builds the presenter only once and only while an activity is present. The ViewModels
        // come from the activity scope, so they are shared with MainFragment and the other pages.
        if (presenter == null && getActivity() != null) {
            DataModule dataModule = App.getComponent().getDataModule();

            // Stored in a field because onCreateView observes its subscribed-channel count. It is
            // also handed to the presenter.
            pushInboxViewModel = new ViewModelProvider(requireActivity()).get(PushInboxViewModel.class);

            presenter = new DrawerPresenter(this,
                    new ViewModelProvider(requireActivity()).get(DrawerLayoutViewModel.class),
                    dataModule.getTrackingRepository(), dataModule.getSharedPreferencesModule(), pushInboxViewModel);


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is tracked each time the drawer resumes, not each time it slides open.
        TrackingUtils.trackScreenView("DrawerFragment");
        // Click and editor listeners are set on resume. onPause clears the close-area and
        // search-field listeners again, while the version label keeps its listener.
        versionNumber.setOnClickListener(this);
        inputSearchField.setOnEditorActionListener(this);
        closeArea.setOnClickListener(this);
        // Re-reads the user and rebuilds the menu data, then re-syncs which recycler is visible
        // with the selected tab.
        presenter.setUser();
        presenter.setup();
        updateRecyclersVisibility();

    }

    @Override
    public void onPause() {
        closeArea.setOnClickListener(null);
        inputSearchField.setOnEditorActionListener(null);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the presenter from the destroyed view. The presenter object itself stays on the
        // fragment for the next view.
        presenter.detach();
    }

    @Override
    public void onChanged(Object object) {

    }

    @Override
    public void draw(DrawerViewModel viewModel) {
        try {
            // drawMenu can fail, for example while views or the tab host are not ready. After a
            // failure, one retry is posted to the UI handler 500 ms later, and a second failure is
            // only printed.
            drawMenu(viewModel);
        } catch (Exception e) {
            e.printStackTrace();
            // Try again after a delay
            BaseFragment.Companion.getUiHandler().postDelayed(() -> {
                try {
                    drawMenu(viewModel);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }, 500);
        }
    }

    @Override
    public void openInApp(String tapTitle, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", tapTitle);
        bundle.putString("url", url);
        Fragment fragment = new WebsiteFragment();
        fragment.setArguments(bundle);
        naActivity().openFragmentBottomInBottomOut(fragment);
    }

    @Override
    public void openInBrowser(String url) {
        // A null or empty URL is ignored, so no empty VIEW intent is started.
        if (url == null || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void openGooglePlayStore(String appUrl) {
        try {
            // The market scheme opens the store app when one is installed. If no activity handles
            // it, ActivityNotFoundException triggers the https web page of the same package id
            // instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appUrl)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appUrl)));
        }
    }

    @Override
    public void openConsentScreen() {
        final Context context = getContext();
        if (context == null) return;

        final boolean gdpr = FlavorConfigurator.Companion.configuration().useGdprConsentManager();
        // The second consent manager is used only when the flavor enables it and the SDK reports
        // itself enabled.
        final boolean traffective = FlavorConfigurator.Companion.configuration().useTraffectiveConsentManager()
                && App.getComponent().getDataModule().getConsentManagement().isTraffectiveSdkEnabled();

        final ConsentManagement consentManagement = App.getComponent().getDataModule().getConsentManagement();

        // The GDPR manager takes precedence. If neither manager is enabled, nothing opens. The
        // completion callbacks are empty in both branches.
        if (gdpr) {
            consentManagement.openConsentScreen(context, () -> {
            });
        } else if (traffective) {
            // The second manager gets the activity handed in before its screen opens.
            consentManagement.maybeSetActivityFocusManuallyForTraffective(getActivity());
            consentManagement.openConsentScreen(context, () -> {
            });
        }
    }

    @Override
    public void openArticleFontSizeChangeScreen() {
        naActivity().openFragmentBottomInBottomOut(new ArticleFontManagerFragment());
    }

    @Override
    public void openBookmarksScreen(String menuItemtitle) {
        if (getActivity() != null) {
            // Asks for the drawer to close first, so the drawer closes even when bookmark settings
            // are missing and nothing else happens.
            new ViewModelProvider(requireActivity()).get(MainViewModel.class).drawerOpenActionLiveData.postValue(false);
        }
        FirebaseConfigBookmarkSettings bookmarkSettings = App.getFirebaseDataHolder().config.bookmarkSettings;
        if (bookmarkSettings == null) {
            return;
        }
        if (bookmarkSettings.isPremiumFeature()) {
            User currentUser = presenter.getCurrentUser();
            // Bookmarks open when the user is subscribed, has trial days left, or
            // ConfigurationManager reports an active subscription. For example, a null user with
            // an active store subscription still gets BookmarksFragment.
            if ((currentUser != null && (currentUser.isSubscribed || currentUser.getDaysUntilTrialEnd() > 0)) | ConfigurationManager.getInstance().isUserActiveSubscription()) {
                presenter.trackBookMark(menuItemtitle);
                naActivity().openFragmentBottomInBottomOut(new BookmarksFragment());
            } else if (currentUser != null && currentUser.getDaysUntilTrialEnd() <= 0) {
                // user trial period is finished
                Timber.d("User trial perios is finished.");
                openTestPhaseAlertScreen();
            } else { // default case
                // Reached only with no current user and no active subscription. PaywallFragment
                // gets empty teaser fields, the configured paywall text as the title, and flags
                // marking that it came from bookmarks.
                Bundle bundle = new Bundle();
                bundle.putString("teaser_id", "");
                bundle.putString("teaser_image", "");
                bundle.putString("teaser_topic", "");
                bundle.putString("teaser_title", bookmarkSettings.getPaywallInfoText());
                bundle.putInt("teaser_article_position", 0);
                bundle.putBoolean("is_from_bookmarks", true);
                bundle.putString("bookmarks_menu_title", menuItemtitle);
                Fragment fragment = new PaywallFragment();
                fragment.setArguments(bundle);
                naActivity().openFragmentBottomInBottomOut(fragment);
            }
        } else {
            // With bookmarks not marked as a premium feature, they open for everyone without
            // tracking.
            naActivity().openFragmentBottomInBottomOut(new BookmarksFragment());
        }
    }

    @Override
    public de.fenrevia.pp_newsapp.presentation.lib.base.BaseActivity getCurrentActivity() {
        // The cast assumes the hosting activity is a BaseActivity. It returns null when the
        // fragment is detached.
        return (de.fenrevia.pp_newsapp.presentation.lib.base.BaseActivity) getActivity();
    }

    @Override
    public String getRessortsTabTitle() {
        return ressortTabTitle;
    }

    @Override
    public String getSettingsTabTitle() {
        return settingTabTitle;
    }

    @Override
    public void hideKeyBoardOnMenuItemClicked() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            KeyboardUtils.hideKeyboard(activity);
        }
    }

    //Opens the Play Store subscriptions page
    @Override
    public void manageSubscriptions() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openTestPhaseAlertScreen() {
        Bundle bundle = new Bundle();
        // Tells the test-phase paywall that it was triggered from bookmarks.
        bundle.putBoolean("paywall_shown_for_bookmark", true);
        Fragment fragment = new PaywallTestphaseFragment();
        fragment.setArguments(bundle);
        naActivity().openFragmentBottomInBottomOut(fragment);
    }

    @Override
    public void openTracking() {
        if (getActivity() != null) {
            // When the flavor uses the consent-management platform, the tracking settings are that
            // platform's consent screen. Otherwise the app's own TrackingFragment is opened.
            if (FlavorConfigurator.Companion.configuration().useSourcePointConsentManager()) {
                App.getComponent().getDataModule().getConsentManagement().openConsentScreen(getContext(), () -> {
                });
            } else {
                naActivity().openFragmentBottomInBottomOut(new TrackingFragment());
            }
        }
    }


    public final void drawMenu(final DrawerViewModel viewModel) {
        // Lists and tabs are built on the first draw only, when neither recycler has an adapter
        // yet. Later draws just hand new data to the existing adapters.
        if (ressortsRecyclerView.getAdapter() == null && settingsRecyclerView.getAdapter() == null) {
            initRecyclerViews();
            initTabHost();
        }
        // Ressort and settings data are both gated on the ressort list. A view model without
        // ressort items leaves both lists unchanged, while styles are still applied.
        if (viewModel.menuRessortItems != null) {
            showRessorts(viewModel);
            showSettings(viewModel);
        }
        setUpStyles();
    }

    public final void setUpStyles() {
        App.styleManager.applyStyle(inputSearchField, "drawer.searchBar");
    }

    /**
     * Both lists use vertical LinearLayoutManagers. Their adapters get this fragment so that item
     * views report clicks to onClick.
     */
    public final void initRecyclerViews() {
        LinearLayoutManager llmRessortItems = new LinearLayoutManager(getContext());
        ressortsAdapter = new DrawerListAdapter(this);
        ressortsRecyclerView.setLayoutManager(llmRessortItems);
        ressortsRecyclerView.setAdapter(ressortsAdapter);

        LinearLayoutManager llmSettingsItems = new LinearLayoutManager(getContext());
        settingsAdapter = new DrawerListAdapter(this);
        settingsRecyclerView.setLayoutManager(llmSettingsItems);
        settingsRecyclerView.setAdapter(settingsAdapter);

    }

    public final void initTabHost() {
        // setup() must be called before tabs are added to a TabHost found by id rather than hosted
        // in a TabActivity.
        tabhost.setup();

        if (ressortTabTitle != null && settingTabTitle != null) {
            // Upper-casing happens only when both titles exist. The upper-case strings become both
            // the tab tag and the indicator text, which lets changeSelectedTabBackground match a
            // tab id against the displayed title.
            ressortTabTitle = ressortTabTitle.toUpperCase();
            settingTabTitle = settingTabTitle.toUpperCase();
        }

        // The ressort tab is added first and so gets index 0. updateRecyclersVisibility and
        // setUpTabs both treat index 0 as the ressort tab.
        TabHost.TabSpec spec1 = tabhost.newTabSpec(ressortTabTitle);
        spec1.setContent(R.id.menu_ressorts_recycler_view);
        spec1.setIndicator(ressortTabTitle);
        tabhost.addTab(spec1);

        TabHost.TabSpec spec2 = tabhost.newTabSpec(settingTabTitle);
        spec2.setContent(R.id.menu_settings_recycler_view);
        spec2.setIndicator(settingTabTitle);
        tabhost.addTab(spec2);

        // The presenter receives tab changes and is expected to call back into
        // changeSelectedTabBackground.
        tabhost.setOnTabChangedListener(presenter);
        setUpTabs();
    }

    public final void showRessorts(final DrawerViewModel viewModel) {
        ressortsAdapter.setRessortData(viewModel);
    }

    public final void showSettings(final DrawerViewModel viewModel) {
        settingsAdapter.setSettingsData(viewModel);
    }

    public final void setUpTabs() {
        // Styles each tab title as a single ellipsized line. The current tab gets the selected
        // style. Only tab 0 gets the underline here, because it is the tab selected right after
        // the tabs are added.
        int iCount = tabhost.getTabWidget().getChildCount();
        for (int i = 0; i < iCount; i++) {
            final TextView ti = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            if (getActivity() != null ) {
                ti.setEllipsize(TextUtils.TruncateAt.END);
                ti.setMaxLines(1);
                App.styleManager.applyStyle(ti, (tabhost.getCurrentTab() == i) ? "drawer.segmentedControlItemSelected" : "drawer.segmentedControlItem");
                if (i == 0) {
                    setUnderlineStyle(ti, App.styleManager);
                }
            }
        }
    }

    public final void setUnderlineStyle(TextView titleView, StyleManager styleManager) {
        try {
            // Builds the selected-tab background from a layered drawable. The layer with id
            // gradientDrawable gets a stroke whose width and colour come from the style manager.
            LayerDrawable layerDrawable = (LayerDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.tabhost_tv_background_selected, null);

            if (layerDrawable != null) {
                GradientDrawable bottomDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.gradientDrawable);
                Integer thickness = styleManager.integer("drawer.segmentedControlItemSelectedIndicatorHeight");
                if (thickness == null) {
                    // Uses an indicator height of 1 when the style manager has none.
                    thickness = 1;
                }
                Integer color = styleManager.color("drawer.segmentedControlItemSelectedIndicatorCol");

                int multiplicatorForOssodsCase = 5;
                if (Util.isTablet()) {
                    // The stroke is widened by 7 dp on tablets instead of 5 dp. For example, a
                    // height of 2 gives a 7 dp stroke on phones and 9 dp on tablets.
                    multiplicatorForOssodsCase = 7;
                    // On tablets, layer 0 is pushed out 8 dp on the top, left and right, and inset
                    // by height plus 1 dp at the bottom. For example, height 2 gives a 3 dp bottom
                    // inset. The inset setters exist only from API 23, so older devices skip this.
                    int gradientSpace = (int) -ConfigUtils.convertDpToPixel(8, getContext());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        layerDrawable.setLayerInsetTop(0, gradientSpace);
                        layerDrawable.setLayerInsetLeft(0, gradientSpace);
                        layerDrawable.setLayerInsetRight(0, gradientSpace);
                        //when tablet we must change the bottom inset to show both drawable layers
                        layerDrawable.setLayerInsetBottom(0, (int) ConfigUtils.convertDpToPixel(thickness + 1, getContext()));
                    }
                }

                // Without a configured colour, the stroke is left as the drawable defines it, but
                // the layered background is still applied.
                if (color != null) {
                    bottomDrawable.setStroke(LayoutUtils.dpToPx(thickness + multiplicatorForOssodsCase), color);
                }

                titleView.setBackground(layerDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setParentListener(MainFragment parentListener) {
        this.parentClickListener = parentListener;
    }

    @Override
    public void openSearch(String searchKeyword) {
        hideKeyBoard();
        // The query is read from the search field itself. An empty field only hides the keyboard
        // and returns.
        String currentInput = inputSearchField.getText().toString();
        if (currentInput.length() == 0) {
            return;
        }
        // Clears the field and closes the drawer, then posts a bundle that carries the query as
        // both title and url to open the search ressort.
        inputSearchField.setText("");
        MainViewModel model = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        model.drawerOpenActionLiveData.postValue(false);
        Bundle bundle = new Bundle();
        bundle.putString("title", currentInput);
        bundle.putString("url", currentInput);
        ((MutableLiveData) model.openSearchRessortLiveData).postValue(bundle);

        presenter.trackSearch(currentInput);
    }

    @Override
    public void openTitleSelection() {
        Bundle bundle2 = new Bundle();
        bundle2.putString("title", "PaperSelection");
        Fragment navPaper = new ConfigurationRessortFragment();
        navPaper.setArguments(bundle2);
        naActivity().openFragmentBottomInBottomOut(navPaper);
        new ViewModelProvider(requireActivity()).get(MainViewModel.class).drawerOpenActionLiveData.postValue(false);
    }

    @Override
    public void openRessortOrSubressort(Bundle args) {
        // Does nothing when the fragment is detached. Otherwise it closes the drawer and posts the
        // bundle to open the ressort.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            hideKeyBoard();
            MainViewModel model = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
            model.drawerOpenActionLiveData.postValue(false);
            // Overwrites any url value in the caller's bundle, so the bundle passed in is changed
            // as well.
            args.putString("url", "showNavBar");
            model.openSingleRessortLiveData.postValue(args);
        }
    }


    @Override
    public void changeSelectedTabBackground(String title) {
        // The tab whose title text equals the given title gets the underlined background, and
        // every other tab gets the plain one. The recycler visibility is then synced with the
        // newly selected tab.
        int iCount = tabhost.getTabWidget().getChildCount();
        for (int i = 0; i < iCount; i++) {
            final TextView ti = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);

            if (ti.getText().toString().equals(title)) {
                setUnderlineStyle(ti, App.styleManager);

            } else {
                ti.setBackground(getResources().getDrawable(R.drawable.tabhost_tv_background, (getActivity() != null) ? getActivity().getTheme() : null));
            }
        }
        updateRecyclersVisibility();
    }

    /**
     * Unboxes the Boolean, so a null value throws instead of counting as false.
     */
    public void showOrHideSearch(Boolean searchbarVisible) {
        if (searchbarVisible) {
            customSearchView.setVisibility(View.VISIBLE);
        } else {
            customSearchView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void openNotificationFragment() {
        if (getActivity() != null) {
            naActivity().openFragmentBottomInBottomOut(new NotificationFragment());
            new ViewModelProvider(requireActivity()).get(MainViewModel.class).drawerOpenActionLiveData.postValue(false);
        }
    }

    @Override
    public void openPushInboxFragment() {
        if (getActivity() != null) {
            // Unlike the other screens, the push inbox opens with the plain openFragment call
            // rather than the bottom-in animation.
            naActivity().openFragment(new PushInboxFragment());
            new ViewModelProvider(requireActivity()).get(MainViewModel.class).drawerOpenActionLiveData.postValue(false);
        }
    }

    @Override
    public void openLoginFragment(User user) {
        // A null user means nobody is logged in, so the login screen opens with the test phase
        // disabled. With a user present, this same entry logs out.
        if (user == null) { //then show login fragment
            if (getActivity() != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("shouldStartTestPhase", false);
                Fragment fragment = new LoginFragment();
                fragment.setArguments(bundle);
                naActivity().openFragmentBottomInBottomOut(fragment);
                new ViewModelProvider(requireActivity()).get(MainViewModel.class).drawerOpenActionLiveData.postValue(false);
            }
        } else { //then log out
            MainViewModel model = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
            // Logout clears the presenter's saved data, blanks the auth cookie and drops the
            // stored user, then closes the drawer. The refresh_user_settings broadcast lets other
            // screens reload their user state.
            presenter.clearSavedDataAndLoad();
            CookieHelper.getInstance().setAuthCookie("");
            App.getComponent().getDataModule().getUserRepository().setCurrentUser(null);
            model.drawerOpenActionLiveData.postValue(false);
            App.getApplication().sendBroadcast(new Intent("refresh_user_settings"));
            ConfigurationManager.LoginConfig loginConfig = ConfigurationManager.createLoginConfigModel();
            ((MainActivity) getActivity()).showMessage(loginConfig.getLogoutSuccessfulText());
        }
    }

    @Override
    public void openPurchaseFragment() {
        if (getActivity() != null) {
            naActivity().openFragmentBottomInBottomOut(new PurchaseFragment());
        }
    }

    @Override
    public void onClick(final View view) {

        if (getActivity() != null) {
            de.fenrevia.pp_newsapp.presentation.lib.base.NABaseActivity activity = naActivity();
            Fragment topFragment = activity.getTopFragment();
            // When a search result, bookmarks or paywall screen is on top, it is popped first. The
            // same click is then re-posted so that it is checked again against whatever fragment
            // is on top afterwards.
            if (topFragment instanceof SearchResultFragment ||
                    topFragment instanceof BookmarksFragment ||
                    topFragment instanceof PaywallFragment) {
                activity.goBack();
                rootView.post(() -> {
                    onClick(view);
                });
                return;
            } else if (topFragment instanceof SingleRessortFragment) {
                // Over a single ressort, only the bookmarks settings item, matched by its
                // configured title, pops the ressort before the click is re-posted. Any other item
                // goes straight to the presenter.
                NavDrawerItem tag = (NavDrawerItem) view.getTag();
                if (tag != null) {
                    SettingsMenuItem settingsMenuItem = tag.settingsMenuItem;
                    if (settingsMenuItem != null && settingsMenuItem.title.equals(App.getFirebaseDataHolder().config.settingsBookmarksTitle)) {
                        activity.goBack();
                        rootView.post(() -> {
                            onClick(view);
                        });
                        return;
                    }
                }
            }
        }
        // The presenter receives the view id together with its tag. Menu items carry a
        // NavDrawerItem as their tag.
        presenter.onClick(new Clickable(view.getId(), view.getTag()));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action is passed to the presenter and reported as handled, so the field's
        // default handling does not run.
        presenter.onEditorAction(actionId);
        return true;
    }

    @Override
    public void setStagingOrLive(boolean isStaging) {
        String versionNumberString = versionNumberText.getText().toString();
        String messageType = "";
        // Appends a marker once: S for staging, L for live. For example, 1.4.0 with staging
        // becomes 1.4.0 S, and a later call with staging leaves it unchanged.
        if (isStaging && !versionNumberString.contains("S")) {
            messageType = "S";
        } else if (!isStaging && !versionNumberString.contains("L")) {
            messageType = "L";
        }
        if (!messageType.isEmpty()) {
            versionNumberString = versionNumberString + " " + messageType;
        }
        versionNumberText.setText(versionNumberString);
    }

    @Override
    public void forwardDrawerCloseAction() {
        // Closing is delegated to the parent MainFragment given at creation, which owns the drawer
        // layout.
        parentClickListener.toggleDrawer();
    }

    public final void hideKeyBoard() {
        InputMethodManager imm = null;
        try {
            // A detached fragment makes getActivity null. The resulting exception is caught and
            // printed, so the keyboard is simply left alone.
            imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(inputSearchField.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void setPasswordToggleTint(TextInputLayout pinInputLayout) {
        Integer color = App.styleManager.color("drawer.passwordToggleTintColor");
        if (color != null) {

            setPasswordToggleTintColor(pinInputLayout, color);
        }
    }

    public final void setPasswordToggleTintColor(TextInputLayout textInputLayout, @ColorInt int color) {
        // Any state set either includes state_enabled or does not, so the first two specs already
        // match every state. The end icon therefore always gets the given colour.
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed}
        };

        final int[] colors = new int[]{
                color,
                color,
                color,
                color
        };
        textInputLayout.setEndIconTintList(new ColorStateList(states, colors));
    }

    @Override
    public void openPinAlert() {

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because the dialog supplies its own window. Outline clipping
        // lets the root's rounded background shape its children.
        final View dialogLayout = inflater.inflate(R.layout.pin_alert_layout, null);
        RelativeLayout parentRelativeLayout = (RelativeLayout) dialogLayout.findViewById(R.id.alert_root_view);
        parentRelativeLayout.setClipToOutline(true);
        final EditText pinInput = (EditText) dialogLayout.findViewById(R.id.pin_alert_input);
        final TextInputLayout pinInputLayout = dialogLayout.findViewById(R.id.passwordInputLayout);
        setPasswordToggleTint(pinInputLayout);

        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing clears any earlier wrong-input error.
                if (pinInputLayout != null) {
                    pinInputLayout.setErrorEnabled(false);
                    pinInputLayout.setError(null);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setView(dialogLayout)
                .setCancelable(true)
                .setOnCancelListener(dialogInterface -> {
                    resetAfterPinAlertShowing();
                    dialogInterface.cancel();
                });
        dialogBuilder.setOnDismissListener(dialogInterface -> {
            resetAfterPinAlertShowing();
            dialogInterface.cancel();
        });
        final AlertDialog pinDialog = dialogBuilder.create();
        // The transparent window background lets the layout's own clipped shape show instead of
        // the default dialog frame.
        pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pinDialog.show();
        final Button validateButton = (Button) dialogLayout.findViewById(R.id.pin_alert_button);
        validateButton.setOnClickListener(v -> {
            //check if the entered PIN is the right one
            final String pin = pinInput.getText().toString();
            // The debug code works only while the debug logger is enabled. It swaps the PIN dialog
            // for a dialog that can mail the prepared log or clear it.
            if (pin.equals("debuglog") && DebugLogger.Companion.getEnabled()) { // open debug logs send dialog
                pinDialog.cancel();
                new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                        .setTitle("Debug-Protokolle")
                        .setPositiveButton("Senden", (dialogInterface, i) -> {
                            String plainText = DebugLogger.Companion.getInstance().prepareLogForSending();
                            // The mailto selector restricts the chooser to email apps, while the
                            // SEND intent carries the recipients, subject and log text.
                            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO)
                                    .setData(Uri.parse("mailto:"));
                            final Intent shareIntent = new Intent(Intent.ACTION_SEND)
                                    .putExtra(Intent.EXTRA_EMAIL, new String[]{"debug1@mail.example", "debug2@mail.example"})
                                    .putExtra(Intent.EXTRA_SUBJECT, "Debug logs android Newsroom")
                                    .putExtra(Intent.EXTRA_TEXT, plainText);
                            shareIntent.setSelector(selectorIntent);
                            if (getActivity() != null) {
                                getActivity().startActivity(Intent.createChooser(shareIntent, "Senden..."));
                            }
                        })
                        .setNeutralButton("Datensätze löschen", (dialogInterface, i) -> {
                            DebugLogger.Companion.getInstance().clear();
                        })
                        .show();
            } else if (pin.equals("pp_service")) {
                resetAfterPinAlertShowing();
                //toggle staging/live
                setUpConfig();
                pinDialog.cancel();
                try {
                    new ViewModelProvider(requireActivity()).get(MainViewModel.class).onAppReady.postValue(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other input shows an error on the input layout, or a toast when the layout
                // is missing.
                if (pinInputLayout != null) {
                    pinInputLayout.setErrorEnabled(true);
                    pinInputLayout.setError("Eingabe falsch, Bitte versuche es erneut.");
                } else {
                    Toast.makeText(getActivity(), "Eingabe falsch, Bitte versuche es erneut.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public final void resetAfterPinAlertShowing() {
        // Casts to MainActivity and does nothing when detached. Otherwise it hides the keyboard
        // and resets the consent-management data.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            LayoutUtils.hideSoftKeyboard(mainActivity);
            mainActivity.resetSourcePointCMPData();
        }
    }

    public final void setUpConfig() {
        SharedPreferencesModule sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();

        // The flag is read before clearing all preferences, because clearing would lose it. The
        // inverted value is written after the clear so that it survives.
        boolean isStaging = sharedPreferencesModule.getBooleanSynchronously("isStaging");
        sharedPreferencesModule.clearAllPrefsNow();
        sharedPreferencesModule.putBooleanSynchronously("isStaging", !isStaging);
        //remove the cached firebase config
        sharedPreferencesModule.removeSynchronously("firebase_cached_config2");
        //renew the ressort cache on next load
        App.getComponent().getDataModule().provideRessortCacheController().setShouldRenewCache(true);

        ConfigurationManager instance = ConfigurationManager.getInstance();
        if (FlavorConfigurator.Companion.configuration().useGdprConsentManager()) {
            instance.setAppReset(true);
            instance.setGdprConsentSeen(false);
        }
        // Marks the next launch as a first start and drops the in-memory remote config, so the
        // restarted app loads everything afresh.
        instance.setFirstStart(true);
        App.setFirebaseDataHolder(null);

        CleverPush cleverPush = CleverPush.getInstance(getActivity());
        // Restarts the app only after the push service confirms the unsubscribe. On failure the
        // error is printed and the app keeps running with the preferences already cleared.
        cleverPush.unsubscribe(new UnsubscribedListener() {
            @Override
            public void onSuccess() {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.restartApp();
                }
            }

            @Override
            public void onFailure(final Throwable error) {
                if (error != null) {
                    error.printStackTrace();
                }
            }
        });


    }


    public final void handleSubscribedNotificationChannelsCount(int count) {
        // Every emission, whatever the count, reloads the menu with false. The local-edition
        // listener is the path that passes true.
        presenter.reload(false);
    }

    // reload the menu when the local edition changes
    public final void listenForLocalEditionChange() {
        SharedPreferences.OnSharedPreferenceChangeListener listener = (sharedPreferences, key) -> {
            // The key can be null, so it is checked before comparing. Only changes to
            // CURRENT_LOCAL_EDITION_ID trigger a reload.
            if (key != null && key.equals("CURRENT_LOCAL_EDITION_ID")) {
                presenter.reload(true);
            }
        };
        localEditionListener = listener;
        App.getComponent().getDataModule().getSharedPreferencesModule().wrapper.getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(listener);
    }
}
