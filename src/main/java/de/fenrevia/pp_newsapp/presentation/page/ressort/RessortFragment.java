/*
 * Shows the article teasers of one news section in a RecyclerView, with pull-to-refresh, a
 * navigation bar and an optional scroll-to-top floating button. Everything is driven by the
 * arguments bundle: title, id, url and display flags. onCreate builds the RessortPresenter from
 * two activity-scoped view models, one fragment-scoped view model and the id. The fragment then
 * hands itself to the presenter through attach, so the RessortView overrides (draw, showProgress,
 * the floating-button toggles and so on) are its callbacks. Those callbacks touch mAdapter,
 * refreshLayout and fab, so onCreateView must have run before the presenter is attached. Scroll
 * events are debounced through a Timer before reaching the presenter, and onClick routes taps by
 * view id and tag.
 */
package de.fenrevia.pp_newsapp.presentation.page.ressort;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.DataModule;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.model.ressort.RessortModel;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.pp_newsapp.presentation.page.configurations.ConfigurationRessortFragment;
import de.fenrevia.pp_newsapp.presentation.page.configurations.VerticalSpaceItemDecoration;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.RessortViewModel;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.ResortBlockFooterCell;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.TrackingUtils;
import de.fenrevia.pp_newsapp.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Ressort Fragment Klasse
 */
@SuppressWarnings("WeakerAccess")
public class RessortFragment extends BaseFragment implements RessortView,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    public FloatingActionButton fab;
    public SwipeRefreshLayout refreshLayout;

    public View navigationbar;
    public Toolbar actionBarToolbar;
    public RecyclerView recyclerView;
    public RelativeLayout progressLayout;
    public TeaserAdapter mAdapter;
    /**
     * Holds the hash of the last configuration handled by onConfigurationChanged; -1 means none
     * has been handled yet, so the first real change always triggers a reload.
     */
    public long latestConfigChangeHash = -1;
    public View backButton;
    public RessortPresenter presenter;
    public View rootView;
    /**
     * Replaced on every scroll event, because a cancelled Timer cannot schedule new tasks.
     */
    public Timer scrollUpdateTimer = new Timer();

    /**
     * Erstellt eine neue Instanz.
     *
     * @param title             title of Ressort which gets shown in top of screen
     * @param url               URL of edition that gets shown
     * @param id                id of Ressort which gets loaded
     * @param overrideLabel     flag stored as "override_label"
     * @param showHeaderFooters flag if header and footer shall be visible
     * @param showRessortsForStartPage flag if the ressorts are shown for the start page
     * @return A new {@link RessortFragment}
     */
    public static RessortFragment newInstance(String title, String url, String id,
                                              boolean overrideLabel, boolean showHeaderFooters,
                                              boolean showRessortsForStartPage) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("id", id);
        // Stored as the string "true" or "false"; getRessortShowHeaderFooter parses it with
        // Boolean.parseBoolean, so a missing or non-string value reads as false. The same applies
        // to override_label below, while showRessortsForStartPage is a real boolean read with
        // getBoolean.
        args.putString("showHeaderFooters", showHeaderFooters + "");
        args.putBoolean("showRessortsForStartPage", showRessortsForStartPage);
        args.putString("url", url);
        args.putString("override_label", overrideLabel + "");

        RessortFragment fragment = new RessortFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        // Falls back to an empty id when the fragment has no arguments.
        String ressortId = getArguments() != null ? getArguments().getString("id") : "";
        String ressortTitle = getArguments() != null ? getArguments().getString("title") : "";
        // IVW screen tracking is skipped for a null or empty title, or when the remote config flag
        // disables it; the title is sent lowercased.
        if (ressortTitle != null && !ressortTitle.isEmpty() && !App.getFirebaseDataHolder().config.disableIVWEventForRessortFragmentAndroid) {
            TrackingUtils.trackScreenViewForIvw(ressortTitle.toLowerCase());
        }
        // The first two view models come from the activity's store and are shared with other
        // fragments there. The RessortViewModel comes from this fragment's store, and it is the
        // same instance later fetched in setArguments, load and onDestroyView.
        presenter = new RessortPresenter(
                provider.get(MainViewModel.class),
                provider.get(RessortPagerViewModel.class),
                ViewModelProviders.of(this).get(RessortViewModel.class),
                App.getComponent().getDataModule().getSharedPreferencesModule(),
                ressortId
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ressort, container, false);
        navigationbar = rootView.findViewById(R.id.appnavigationbar);
        // Starts hidden; setNavigationBarVisibility shows it only when the url argument is
        // non-empty.
        navigationbar.setVisibility(View.GONE);

        backButton = navigationbar.findViewById(R.id.backButton);

        refreshLayout = rootView.findViewById(R.id.ressort_refresh);
        recyclerView = rootView.findViewById(R.id.ressort_recyclerview);
        progressLayout = rootView.findViewById(R.id.progress_layout);
        ProgressBar progressBar = progressLayout.findViewById(R.id.progressbar);

        // The adapter starts empty and is filled by draw.
        ArrayList<TeaserAdapter.BaseModel> teaserList = new ArrayList<>();
        mAdapter = new TeaserAdapter(teaserList, getContext(), this);
        mAdapter.recalculateArticleFontSizeFactor();
        actionBarToolbar = (Toolbar) navigationbar.findViewById(R.id.actionbarToolbar);
        // Must run after rootView, recyclerView and mAdapter are set, because it adds a scroll
        // listener to the list and reads presenter settings from onCreate.
        initFloatingActionButton();
        initList();
        LayoutUtils.setProgressColor(progressBar, R.color.colorPrimary);

        adjustUi();

        return rootView;
    }

    public final void adjustUi() {
        // This key is not written by newInstance, so the back button stays visible unless a caller
        // set it separately.
        if (getArguments() != null && getArguments().getBoolean("openedFromBottomNavigation")) {
            backButton.setVisibility(View.GONE);
        }

        // Flavor-specific white tint; setStyles may later replace it with the style's
        // resort.iconTintColor.
        if(FlavorConfigurator.Companion.configuration().ressortPageBackButtonTintWhite()) {
            ((ImageButton)backButton).setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeated callbacks with an equal configuration are ignored. A rotation changes the hash,
        // so the list is rebuilt once per change.
        if (latestConfigChangeHash != newConfig.hashCode()) {
            latestConfigChangeHash = newConfig.hashCode();
            forceAdapterListReload();
        }
    }

    public final void forceAdapterListReload() {
        // Only acts on tablets whose list uses a LinearLayoutManager.
        if (mAdapter != null && Util.isTablet() && recyclerView != null
                && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            try {
                // The first visible position is saved because re-setting the adapter rebinds every
                // item and would otherwise leave the list at the top. It is restored only when
                // above 0, which skips 0 and -1, the value for an empty list.
                int i = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition();

                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                if (i > 0) {
                    recyclerView.scrollToPosition(i);
                }
            } catch (Exception e) {
                // Any failure is printed and the list is left as it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public final void initFloatingActionButton() {
        // Looked up even when the button is disabled, because showFloatingActionButton and
        // hideFloatingActionButton dereference fab.
        fab = rootView.findViewById(R.id.fab_new);
        // When disabled, no click or scroll listener is added and the button keeps its layout
        // visibility.
        if(!presenter.isFloatingPushButtonEnabled()) {
            return;
        }
        fab.setOnClickListener (v -> doScrollToTop());

        /*
         * If a BottomNavigationView is visible, its measured height is added to the
         * button's bottom margin so the floating action button does not overlap it.
         */
        if (getActivity() != null) {
            BottomNavigationView navigationView = getActivity().findViewById(R.id.bottom_navigation);

            if (navigationView != null && navigationView.getVisibility() == View.VISIBLE) {
                // Adds the navigation view's measured height to the button's margin. If that view
                // has not been measured yet, this adds 0.
                int navigationHeight = navigationView.getMeasuredHeight();
                ((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).bottomMargin += navigationHeight;
            }
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getLayoutManager() != null) {
                    // Debounce: each scroll event cancels the pending task and schedules a new one
                    // 500 ms later. For events at 0, 100 and 200 ms, only one task runs, at about
                    // 700 ms, carrying the dy of the 200 ms event.
                    scrollUpdateTimer.cancel();
                    scrollUpdateTimer = new Timer();
                    scrollUpdateTimer.schedule(
                            new TimerTask() {

                                // Each scheduled task gets its own field starting at -1, so the
                                // check below skips only a run where no item is laid out (position
                                // -1).
                                public int currentVisiblePosition = -1;

                                @Override
                                public void run() {

                                    // Runs on the timer's background thread, so the work is posted
                                    // to the main thread; the presenter receives the last dy of the
                                    // burst, whose sign tells the scroll direction.
                                    recyclerView.post(() -> {
                                        // The cast relies on initList having installed a
                                        // LinearLayoutManager.
                                        int visiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                                                .findFirstVisibleItemPosition();
                                        if (currentVisiblePosition == visiblePosition) {
                                            return;
                                        }
                                        currentVisiblePosition = visiblePosition;

                                        presenter.handleOnScrollChange(visiblePosition, dy);
                                    });
                                }
                            },
                            500
                    );
                }
            }
        });
        // The button starts hidden until the presenter calls showFloatingActionButton.
        hideFloatingActionButton();
    }

    public void doScrollToTop() {
        // Does nothing when there is no adapter or the list is empty.
        if(recyclerView != null
                && recyclerView.getAdapter() != null
                && recyclerView.getAdapter().getItemCount() != 0) {

            // The presenter's setting decides between an animated scroll and an immediate jump.
            if (presenter.isFloatingPushButtonSmoothScroll())
                recyclerView.smoothScrollToPosition(0);
            else
                recyclerView.scrollToPosition(0);
        }
    }

    public final void setupNavBarVisibility() {
        // Expects arguments to be set; the bar is shown only when a non-empty url argument exists.
        setNavigationBarVisibility(getArguments().getString("title"), isNavBarVisible());
    }

    public final boolean isNavBarVisible() {
        try {
            // Any exception, such as missing arguments, is logged and treated as "no navigation
            // bar".
            return getArguments().getString("url") != null && !getArguments().getString("url").isEmpty();
        } catch (Exception e) {
            Timber.e(e);
        }
        return false;
    }

    /**
     * Clears the shown teasers and, if the view already exists, configures the view model
     * with the new arguments and reloads.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // mAdapter is null before onCreateView, in which case only the arguments are stored.
        if (mAdapter != null) {
            mAdapter.setData(new ArrayList<TeaserAdapter.BaseModel>());
        }

        String ressortTitle = getArguments().getString("title");
        String url = getArguments().getString("url");
        // navigationbar may still be null here; setNavigationBarVisibility checks for that.
        setNavigationBarVisibility(ressortTitle, url != null && !url.isEmpty());

        // A non-null rootView means the view exists, so the fragment-scoped view model gets the
        // new title, id and flags, and the list is reloaded at once.
        if (rootView != null) {
            new ViewModelProvider(this).get(RessortViewModel.class)
                    .setConfig(getArguments().getString("title"),
                            getArguments().getString("id"),
                            getRessortOverrideLabel(),
                            getRessortShowHeaderFooter(),
                            getRessortStartPage());
            load();
        }
    }

    @Override
    public void onDestroyView() {
        RessortViewModel viewModel = new ViewModelProvider(this).get(RessortViewModel.class);
        MainViewModel mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        // Observers registered with the fragment itself as owner would outlive the view, so they
        // are removed here before the presenter is detached.
        viewModel.ressortModelLiveData.removeObservers(this);
        mainViewModel.refreshPageActionLiveData.removeObservers(this);

        Timber.d("onDestroyView() %s" , this);

        detachPresenter();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only fragments opened through a section footer, which carry "openedSeparately", attach
        // themselves here, 500 ms after start. Other instances attach when reload() is called.
        if(isRessortOpenedSeparately()) attachPresenterWithDelay();
        Timber.d("onStart() %s", this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back button listener is set only while resumed and is cleared in onPause, so taps
        // during a transition are ignored.
        backButton.setOnClickListener(this);
        Timber.d("onResume() %s", this);
    }

    @Override
    public void onPause() {
        backButton.setOnClickListener(null);

        Timber.d("onPause() %s", this);
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Shows the spinner before the presenter reloads. draw sees it still refreshing and posts
        // "DONE" to the activity view model.
        drawRefreshLayout(true);
        presenter.reloadFromCloud();
    }

    @Override
    public void onClick(View view) {
        try {
            // Routes the click by view id or tag: a section footer, the back button, the section
            // selection holder, or otherwise a teaser whose tag is its list position.
            if (view.getId() ==  R.id.titleHolderResortBlockFooter){
                Bundle arguments = new Bundle();
                Ressort ressort = ((ResortBlockFooterCell) view.getTag()).getRessort();

                // "showNavBar" is simply a non-empty url value, which makes isNavBarVisible return
                // true for the opened section.
                arguments.putString("url", "showNavBar");
                arguments.putString("title", ressort.title);
                arguments.putString("id", ressort.id);
                // showHeaderFooters is put as a boolean here, while getRessortShowHeaderFooter
                // reads a string, so it resolves to false.
                arguments.putBoolean("showHeaderFooters", false);
                arguments.putBoolean("showRessortsForStartPage", false);
                // This is the key that isRessortOpenedSeparately checks.
                arguments.putBoolean("openedSeparately", true);

                DataModule module = App.getComponent().getDataModule();
                if(module != null && module.getTrackingRepository() != null) {
                    module.getTrackingRepository().trackMoreButtonClickOfRessort(ressort);
                }

                Fragment fragment = new SingleRessortFragment();
                fragment.setArguments(arguments);
                naActivity().openFragmentBottomInBottomOut(fragment);
            } else if (view.equals(backButton)) {
                // Fragments opened from the main fragment use the activity's normal back handling;
                // others use goBack.
                if (getArguments().getBoolean("ressortOpenedFromMainFragment", false)) {
                    naActivity().onBackPressed();
                } else {
                    naActivity().goBack();
                }
            } else if(view.getId() == R.id.holder_ressort_selection) {
                // For this holder the tag is a String, which is passed on as the configuration
                // fragment's title.
                String position = (String) view.getTag();
                Bundle arguments = new Bundle();
                arguments.putString("title", position);
                ConfigurationRessortFragment fragment = new ConfigurationRessortFragment();
                fragment.setArguments(arguments);
                naActivity().openFragmentBottomInBottomOut(fragment);

            } else {
                // Any other view must carry an Integer tag; a different tag throws, which the
                // catch below logs.
                int pos = (int) view.getTag();
                // Banners are handled first; only non-banner cards open the article view.
                if(maybeHandleBannerArticleCard(pos)) { return; }
                openArticle(presenter.getArticleCardAtPosition(pos), getRessortBundleId());
            }
        } catch (Exception e) {
            // Any failure in routing is logged with a fixed message and the click is dropped.
            Timber.e("Error while handlick teaser click");
        }
    }

    /**
     * If ArticleCard at given position is a BANNER, then we handle it
     * correspondingly and return true, otherwise not.
     *
     * @param position The position of the ArticleCard in recycler view.
     * @return Returns true if given ArticleCard was a BANNER, otherwise false.
     */
    public final boolean maybeHandleBannerArticleCard(int position) {
        ArticleCard articleCard = presenter.getArticleCardAtPosition(position);
        // A null viewType or targetBrowser would throw here; on the onClick path that exception is
        // caught and logged.
        if (articleCard != null && articleCard.viewType.equals("BANNER")) {
            BaseActivity context = (BaseActivity) getActivity();
            if (context != null) {
                // An "inApp" target, in any letter case, opens a modal inside the app; any other
                // value goes to an external browser.
                if (articleCard.targetBrowser.equalsIgnoreCase("inApp"))
                    context.openLinkInModal(articleCard.articleUrl);
                else
                    openInBrowser(articleCard.articleUrl);
            }
            // Returns true for a banner even when there is no activity, so the click is consumed
            // without opening anything.
            return true;
        }
        return false;
    }

    public void openInBrowser(String url) {
        // Null or empty URLs are ignored; otherwise an ACTION_VIEW intent lets the system pick a
        // handler.
        if (url != null && !url.isEmpty()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    @Override
    public void drawRefreshLayout(boolean enable) {
        refreshLayout.setRefreshing(enable);
    }

    @Override
    public void draw(RessortModel model) {
        // Prefers the parent section's title, so a sub-section shows its parent's name in the bar.
        String title = model.parentTitle == null ?
                model.ressortTitle : model.parentTitle;

        setNavigationBarVisibility(title, isNavBarVisible());

        mAdapter.setData(model.baseModels);
        // When a refresh is running, "DONE" is posted to the activity-scoped live data so its
        // observers learn that new data has arrived. postValue works from any thread. The spinner
        // itself is not stopped here.
        if (refreshLayout.isRefreshing()) {
            new ViewModelProvider(requireActivity()).get(MainViewModel.class).refreshPageActionLiveData.postValue("DONE");
        }
        hideProgress();
    }

    @Override
    public void removeAd(int position) {
        mAdapter.removeFailedAd(position);
    }

    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRessortMark(boolean show) {
        mAdapter.setRessortMarks(show);
    }

    @Override
    public void onArticleFontSizeChange() {
        // The font factor is recomputed first, then every item is rebound to apply it.
        mAdapter.recalculateArticleFontSizeFactor();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * After getting the Configuration, the navigationbar Visibility has to update and the style has to be set.
     * {@inheritDoc}
     */
    @Override
    public void onRessortConfigAvailable() {
        TextView actionBarTitle = navigationbar.findViewById(R.id.actionbar_title);
        setupNavBarVisibility();
        setStyles(actionBarTitle);
    }

    /**
     * This Method handles styling and background of the navigationBAr
     * @param actionBarTitle the title view of the navigation bar
     */
    public final void setStyles(TextView actionBarTitle) {
        StyleManager styleManager = App.styleManager;

        // The style keys come from StyleManager. A null icon tint leaves the existing filter in
        // place, such as the flavor's white tint from adjustUi.
        styleManager.setBackground(actionBarToolbar, "resort.actionBarBkg");
        styleManager.applyStyle(actionBarTitle, "resort.title");
        Integer color = styleManager.color("resort.iconTintColor");
        if(color != null) {
            ((ImageButton)backButton).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        styleManager.setBackground(recyclerView, "resort.teaserListBkgCol");
    }

    @Override
    public void maybeTrackQueuedRessort(RessortPagerViewModel rressortPagerViewModel) {
        // Each queued section id is mapped to its IVW id through the pager view model and tracked,
        // so duplicates are tracked once per entry.
        List<String> ressortQueue = App.getComponent().getDataModule().getTrackingRepository().getTrackingQueue();
        if (ressortQueue != null && !ressortQueue.isEmpty()) {
            for (String id : ressortQueue) {
                String ivwId = rressortPagerViewModel.getIvwId(id);
                App.getComponent().getDataModule().getTrackingRepository().trackRessortIvw(ivwId);
            }
        }
        // The queue is reset even when it was null or empty.
        App.getComponent().getDataModule().getTrackingRepository().resetTrackingQueue();
    }

    @Override
    public boolean areRessortsForStartPage() {
        return getArguments() != null && getRessortStartPage();
    }

    @Override
    public boolean getRessortHeaderFooterVisibility() {
        return getArguments() != null && getRessortShowHeaderFooter();
    }

    @Override
    public String getRessortTitle() {
        // Returns the same value as getBundleTitle.
        return getArguments() != null ? getArguments().getString("title") : "";
    }

    @Override
    public String getRessortBundleId() {
        return getArguments() != null ? getArguments().getString("id") : "";
    }

    @Override
    public String getBundleTitle() {
        return getArguments() != null ? getArguments().getString("title") : "";
    }

    @Override
    public void setConfigOnAdapter() {
        mAdapter.setConfig();
    }

    public final boolean getRessortOverrideLabel() {
        // With no arguments, the string "false" is parsed, giving false.
        return Boolean.parseBoolean(getArguments() != null ? getArguments().getString("override_label") : "false");
    }

    public final boolean getRessortShowHeaderFooter() {
        return Boolean.parseBoolean(getArguments() != null ? getArguments().getString("showHeaderFooters") : "false");
    }

    public final boolean getRessortStartPage() {
        return getArguments() != null ?
                getArguments().getBoolean("showRessortsForStartPage", false) : false;
    }

    public final void initList() {
        // Adds vertical spacing between list items.
        VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(24);
        recyclerView.setHasFixedSize(false);
        // Keeps up to 20 off-screen item views before they go back to the recycled pool.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        // Pull-to-refresh goes to onRefresh in this fragment.
        refreshLayout.setOnRefreshListener(this);
    }

    public final void setNavigationBarVisibility(String title, boolean visible) {
        // A no-op before onCreateView has set the bar.
        if(navigationbar != null) {
            navigationbar.setVisibility(visible ? View.VISIBLE : View.GONE);
            ((TextView) navigationbar.findViewById(R.id.actionbar_title)).setText(title);
        }
    }

    public final void load() {
        // Shows the spinner, then asks the fragment-scoped view model to reload.
        drawRefreshLayout(true);
        new ViewModelProvider(this).get(RessortViewModel.class)
                .reload();
    }

    public void reload() {
        // Only attaches the presenter; no explicit reload call is made here.
        attachPresenter();
    }

    public final void openArticle(ArticleCard articleCard, String titleId) {
        BaseActivity context = (BaseActivity) getActivity();
        if (context != null) {
            ArticleFragment articleFragment = ArticleFragment.newInstance(articleCard, titleId);
            context.openFragmentBottomInBottomOut(articleFragment);
        }
    }

    public void attachPresenter() {
        presenter.attach(this);
    }

    public void detachPresenter() {
        // Tolerates a call before onCreate has built the presenter.
        if (presenter != null) presenter.detach();
    }

    public void reloadIfPossible() {
        // Only reloads when the presenter reports a lifecycle owner, which means it is attached.
        if (presenter.hasLifecycleOwner()) {
            presenter.reloadFromCloud();
        }
    }

    public void initLiveDataObservers() {
        if (presenter != null && presenter.hasLifecycleOwner()) {
            presenter.initLiveDataObservers();
        }
    }

    public final void attachPresenterWithDelay() {
        // The Handler uses the looper of the calling thread, which is the main thread when called
        // from onStart.
        new Handler().postDelayed(this::attachPresenter, 500);
    }

    public final boolean isRessortOpenedSeparately() {
        Bundle arguments = getArguments();
        // Absent or missing arguments count as not opened separately.
        if ((arguments != null) && (arguments.containsKey("openedSeparately"))) {
            return arguments.getBoolean("openedSeparately");
        } else {
            return false;
        }
    }

    @Override
    public void showFloatingActionButton() {
        // Calls show only when the button is not already visible, so its animation does not
        // restart.
        if (fab.getVisibility() != View.VISIBLE) {
            fab.show();
        }
    }

    @Override
    public void hideFloatingActionButton() {
        // Calls hide only when the button is not already gone.
        if (fab.getVisibility() != View.GONE) {
            fab.hide();
        }
    }
}
