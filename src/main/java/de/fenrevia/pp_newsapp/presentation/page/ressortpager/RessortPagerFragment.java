/*
 * Hosts the ressort ViewPager and its tab strip and acts as the view for RessortPagerPresenter.
 * The presenter is created in onCreate and attached between onStart and onStop. It calls
 * drawAdapter whenever the top menu emits. The first draw builds the adapter and tab strip, and
 * later draws swap the data and keep the current page. The page-change listener is built with the
 * view and registered only while the fragment is resumed. The fragment also routes bookmark logins
 * to the bookmarks screen or a paywall, and opens the splash screen when its view is created.
 */
package de.fenrevia.pp_newsapp.presentation.page.ressortpager;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigBookmarkSettings;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.presentation.lib.NonScrollingViewPager;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.lib.ui.PagerHorizontalTabStrip;
import de.fenrevia.pp_newsapp.presentation.model.ressort.RessortItemViewModel;
import de.fenrevia.pp_newsapp.presentation.page.article.bookmark.BookmarksFragment;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.presentation.page.paywall.testphase.PaywallTestphaseFragment;
import de.fenrevia.pp_newsapp.presentation.page.splash.SplashFragment;
import de.fenrevia.pp_newsapp.purchase.AlertBanner;
import de.fenrevia.pp_newsapp.util.AppRate;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.TrackingUtils;

import java.util.List;

import timber.log.Timber;

public class RessortPagerFragment extends BaseFragment implements RessortPagerView {
    public static final String TAG = RessortPagerFragment.class.getCanonicalName();

    public NonScrollingViewPager viewPager;
    public PagerHorizontalTabStrip tabStrip;
    public RessortPagerAdapter viewPagerAdapter;
    public CustomOnPageChangedListener onPageChangedListener;
    public RessortPagerPresenter ressortPagerPresenter;
    public MainViewModel mainViewModel;

    public static RessortPagerFragment newInstance() {
        return new RessortPagerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both view models come from the activity scope, so the presenter, the page-change
        // listener and the rest of the activity share their state.
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        ressortPagerPresenter = new RessortPagerPresenter(mainViewModel, new ViewModelProvider(requireActivity()).get(RessortPagerViewModel.class),
                App.getComponent().getDataModule().getSharedPreferencesModule());
    }

    public void onDataModuleInitEvent(boolean inited) {
        ressortPagerPresenter.onDatamoduleInitEvent(inited);
    }

    public void scrollToRessort(int index) {
        this.viewPager.setCurrentItem(index);
        // The page is reloaded after the switch only if its fragment is already recorded in the
        // adapter; reloadContent ignores positions without one.
        viewPagerAdapter.reloadContent(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resort_pager, container, false);
        view.setBackgroundColor(getResources().getColor(FlavorConfigurator.Companion.configuration().resortPagerViewBackgroundResource()));
        viewPager =  view.findViewById(R.id.ressort_viewpager);
        tabStrip =  view.findViewById(R.id.pager_tab_strip);

        // if user is logged in via bookmark then show user the BookMarkFragment
        mainViewModel.userLoggedInViaBookMark.observe(getViewLifecycleOwner(), (bookmarkSource) -> {
            Timber.d("User Logged in via paywall");
            showBookMarkFragment(bookmarkSource);
        });

        // A new listener is made for each view, so its attach-time cache starts empty whenever the
        // view is recreated.
        onPageChangedListener = new CustomOnPageChangedListener(this, getActivity());
        Timber.d("onCreateView %s", this);

        openSplashScreen();

        // Swiping between pages is turned off, so pages change only through tab clicks and
        // setCurrentItem calls.
        viewPager.setSwipePagingEnabled(false);
        return view;
    }

    /**
     * Display the BookMark fragment => either Paywall or BookMarks
     * if user is subscribed
     */
    public final void showBookMarkFragment(String bookmarkSource) {
        Timber.d("user LoggedIn Through BookMark -> Paywall ");

        FirebaseConfigBookmarkSettings bookmarkSettings = App.getFirebaseDataHolder().config.bookmarkSettings;

        // if bookmark is premium feature
        if (bookmarkSettings != null && bookmarkSettings.isPremiumFeature()) {
            User user = App.getComponent().getDataModule().getUserRepository().getCurrentUser();

            // if user is subscribed display the Bookmarks fragment... Else display paywall.
            if (user != null && (user.isSubscribed || (user.getDaysUntilTrialEnd() > 0))) {

                if (App.getComponent().getDataModule() != null && App.getComponent().getDataModule().getTrackingRepository() != null) {
                    App.getComponent().getDataModule().getTrackingRepository().trackBookMarkOpened(bookmarkSource, true);
                }
                naActivity().openFragmentBottomInBottomOut(new BookmarksFragment());
            } else if (user != null && user.getDaysUntilTrialEnd() <= 0) {
                // user's testings period has ended.
                // show testing end fragment
                Timber.d("User trial perios is finished.");
                openTestPhaseAlertScreen();
            } else
                Timber.d("User is not subscribed. Cannot open BookMark Fragment");

        }

    }

    public final void openTestPhaseAlertScreen() {
        Bundle bundle = new Bundle();
        // The paywall fragment gets this flag in its arguments so it is opened in the bookmark
        // context.
        bundle.putBoolean("paywall_shown_for_bookmark", true);
        Fragment fragment = new PaywallTestphaseFragment();
        fragment.setArguments(bundle);
        naActivity().openFragmentBottomInBottomOut(fragment);
    }

    @Override
    public void onResume(){
        super.onResume();
        TrackingUtils.trackScreenView( "RessortPagerFragment");
        // Registered here and removed in onPause, so page events are handled only while the
        // fragment is resumed.
        viewPager.addOnPageChangeListener(onPageChangedListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching here and detaching in onStop limits the presenter's LiveData observers to the
        // started period of this fragment.
        ressortPagerPresenter.attach(this);
        Timber.d("onStart %s", this);
    }

    @Override
    public void onPause() {
        viewPager.removeOnPageChangeListener(onPageChangedListener);
        super.onPause();
    }

    @Override
    public void onStop() {
        Timber.d("onStop %s", this);
        ressortPagerPresenter.detach();
        super.onStop();
    }

    @Override
    public void setUpTabStyle() {
        tabStrip.setStyles();
    }

    @Override
    public String getViewPagersCurrentItem() {

        // Null until the first menu emission has been drawn.
        if (viewPagerAdapter == null) {
            return null;
        }
        int currentItem = viewPager.getCurrentItem();

        // This returns null for an out-of-range or empty pager, and then nothing is tracked.
        RessortItemViewModel currentRessort = viewPagerAdapter.getDataAtPosition(currentItem);
        if (currentRessort == null) {
            return null;
        }
        //this is the place to track the ressort
        TrackingUtils.trackPageViewForCleverpush(currentRessort.id);
        return currentRessort.ressortTitle;

    }

    @Override
    public void drawAdapter(List<RessortItemViewModel> ressortItems, boolean isFirstStart, boolean hasUserRessortSelectionChangeed) {
        Resources resources = getResources();
        // A fresh ViewPager after a view recreation has no adapter, so the full setup also runs
        // then even though the presenter no longer reports a first start.
        if (isFirstStart || viewPager.getAdapter() == null) {
            viewPagerAdapter = new RessortPagerAdapter(getChildFragmentManager());
            viewPagerAdapter.setData(ressortItems);
            viewPager.setAdapter(viewPagerAdapter);
            // Up to 20 pages on each side of the current one stay alive, so their fragments remain
            // in the adapter's map instead of being destroyed.
            viewPager.setOffscreenPageLimit(20);

            // Converts 4 dp to pixels for the current screen, so at a display density of 2.0 the
            // margin is 8 px.
            int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, resources.getDisplayMetrics() ); // distance between pages in DP
            viewPager.setPageMargin(pageMargin);
            // ViewPager does not report the page it starts on through onPageSelected, so the first
            // page's presenter is attached and tracked by hand.
            onPageChangedListener.onPageSelected(0);

            tabStrip.setSelectionToCenter(true);
            tabStrip.drawDivider(false);
            tabStrip.drawUnderline(false);
            tabStrip.setTabPaddingLeftRight(12);
            tabStrip.setTextSize(12);
            tabStrip.setViewPager(viewPager);
            tabStrip.setVisibility(View.VISIBLE);
            // Tab clicks go to the presenter, which passes them back through handleTabClicked.
            tabStrip.setTabClickListener(ressortPagerPresenter);
        } else {
            // The index is read before setData, because notifyDataSetChanged may move the pager,
            // and it is restored below.
            final int currentItem = viewPager.getCurrentItem();
            viewPagerAdapter.setData(ressortItems);

            if (hasUserRessortSelectionChangeed) {
                // Setting the adapter again makes the pager rebuild its pages for the changed
                // selection; the listener's cache is then cleared so the current page attaches
                // anew.
                viewPager.setAdapter(viewPagerAdapter);
                onPageChangedListener.resetAttachedFragmentsCacheAndSetSelected(currentItem);
            }
            viewPager.setCurrentItem(currentItem);
            refreshCurrentRessort();
        }
    }

    @Override
    public void maybeShowRatingDialog(ConfigurationManager.AppRatingConfig config) {
        AppRate appRate = new AppRate(config, getContext(),
                App.getComponent().getDataModule().getSharedPreferencesModule());
        appRate.checkIntervalAndMaybeShowRatingPopup();
    }

    @Override
    public void handleTabClicked(int position) {
        // Called only for the page-view tracking it performs; the returned title is not used.
        getViewPagersCurrentItem();
        if (viewPager != null) {
            // A click on the tab that is already selected scrolls that page to the top; clicks on
            // other tabs do nothing in this method.
            if (viewPager.getCurrentItem() == position) {
                if (viewPagerAdapter.getFragmentAtPosition(position) != null)
                viewPagerAdapter.getFragmentAtPosition(position).doScrollToTop();
            }
        }
    }

    @Override
    public boolean maybeShowAlertBanner() {
        try {
            // Any failure is logged and reported as false, so the presenter goes on to the rating
            // check.
            return AlertBanner.maybeShowAlertBanner(getActivity().getSupportFragmentManager());
        } catch (Exception e) {
            Timber.e(e);
        }
        return false;
    }

    public final void refreshCurrentRessort() {
        int currentItem = viewPager.getCurrentItem();
        if(viewPagerAdapter.getFragmentAtPosition(currentItem) != null) {
            viewPagerAdapter.getFragmentAtPosition(currentItem).reloadIfPossible();
        }
    }

    /**
     * Returns -1 when there is no adapter, the adapter is empty or no ressort id matches;
     * otherwise it returns the first matching position.
     */
    public int getPositionInPagerByRessortId(String ressortId) {
        if (viewPagerAdapter != null && viewPagerAdapter.getCount() > 0) {
            for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
                if (viewPagerAdapter.getRessortId(i).equals(ressortId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int getRessortsCount() {
        if (viewPagerAdapter != null) {
            return viewPagerAdapter.getCount();
        } else {
            return 0;
        }
    }


    public final void openSplashScreen(){
        // The cast requires the host to be a MainActivity; the splash screen opens only while the
        // activity exists and is not stopped.
        MainActivity activity = (MainActivity)getActivity();
        if(activity != null){
            if(!activity.isOnStopCalled()){
                naActivity().openFragment(new SplashFragment());
            }
        }
    }
}
