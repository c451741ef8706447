/*
 * Runs the main screen: it inflates a layout with a side drawer, an app bar holding the logo and a
 * push-inbox bell, and a bottom navigation bar built from the remote tabBarConfiguration. Each tab
 * type gets a fixed menu item id, and tabMapping links items back to their config options by
 * title. onNavigationItemSelected turns the id into a call on BaseActivity that opens a child
 * fragment, and the back-stack listener maps the top child fragment back to an id to keep the
 * bar's selection in step. onCreate fetches the drawer view model, onCreateView binds views, view
 * models, drawer, observers and tabs, and onResume/onPause attach and detach the click, drawer and
 * tab listeners.
 */
package de.fenrevia.pp_newsapp.presentation.page.main.ui.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseTabBarConfigurationOption;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.article.articlefont.ArticleFontManagerFragment;
import de.fenrevia.pp_newsapp.presentation.page.article.bookmark.BookmarksFragment;
import de.fenrevia.pp_newsapp.presentation.page.configurations.ConfigurationRessortFragment;
import de.fenrevia.pp_newsapp.presentation.page.drawer.DrawerFragment;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConnectionLiveData;
import de.fenrevia.pp_newsapp.presentation.page.livedata.DrawerLayoutViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.presentation.page.myprofile.loggedin.MyProfileLoggedInFragment;
import de.fenrevia.pp_newsapp.presentation.page.myprofile.notloggedin.MyProfileNotLoggedInFragment;
import de.fenrevia.pp_newsapp.presentation.page.notification.NotificationFragment;
import de.fenrevia.pp_newsapp.presentation.page.paywall.PaywallFragment;
import de.fenrevia.pp_newsapp.presentation.page.push.PushInboxFragment;
import de.fenrevia.pp_newsapp.presentation.page.push.PushInboxViewModel;
import de.fenrevia.pp_newsapp.presentation.page.ressort.RessortFragment;
import de.fenrevia.pp_newsapp.presentation.page.ressortpager.RessortPagerFragment;
import de.fenrevia.pp_newsapp.presentation.page.views.ToolbarLogo;
import de.fenrevia.pp_newsapp.presentation.page.views.ToolbarLogoPresenter;
import de.fenrevia.pp_newsapp.presentation.page.website.WebsiteFragment;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.IconMapper;
import de.fenrevia.pp_newsapp.util.NetUtils;
import de.fenrevia.pp_newsapp.util.PushUtils;
import de.fenrevia.pp_newsapp.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

/**
 * The main screen when the user has entered the app. Provides navigation, drawer, navigates between the different stuff inside the app.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener, NavigationBarView.OnItemSelectedListener {

    public BaseActivity baseActivity;
    public FrameLayout drawerContainer;
    public ProgressBar appbarprogressbar;
    public AppBarLayout appBarLayout;
    public RessortPagerViewModel ressortPagerViewModel;
    /**
     * Static, so every instance sees the same value; it starts empty and is overwritten only by a
     * deep link whose host passes the allowed-domain check in maybeHandleDeepLinkForMyCard.
     */
    public static String firebaseDeepLinkUrl = "";
    public DrawerLayout drawerLayout;
    public ImageView toolbarPushInboxIcon;
    public ConstraintLayout toolbarPushInboxIconLayout;
    public TextView toolbarPushBadge;
    public ImageView hhIcon;
    public BottomNavigationView bottomNavigationView;
    public MainViewModel mainViewModel;
    public DrawerLayoutViewModel drawerLayoutViewModel;
    public ToolbarLogoPresenter presenterToolbar;
    public ToolbarLogo toolbarLogo;
    public String ePaperLink;
    public PushInboxViewModel pushInboxViewModel;
    /**
     * Cached count of subscribed push channels; setupPushIcon shows the "add" bell while it is 0.
     */
    public int subscribedChannels;
    /**
     * Set by a tab tap and cleared after the next back-stack change, so that change does not
     * re-select a tab the user has just picked.
     */
    public boolean isFragmentAdded = false;
    /**
     * Last tapped tab, read again by onRefreshUserSettings to reopen bookmarks after user settings
     * change.
     */
    public MenuItem selectedItem;
    /**
     * Keyed by menu item title, so two tabs with the same title share one entry and the later
     * option wins; this is how tabs that share an item id (several webview tabs) are told apart.
     */
    public Map<String, FirebaseTabBarConfigurationOption> tabMapping = new HashMap<>();

    public MainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here rather than in onCreateView because onResume registers it as a drawer
        // listener, and it is scoped to the activity so other screens share the same instance.
        drawerLayoutViewModel = new ViewModelProvider(requireActivity()).get(DrawerLayoutViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view models must be fetched before setupPushIcon and createObservers, because both
        // read pushInboxViewModel and mainViewModel; setupPushIcon(0) draws the bell with no badge
        // until the unread count arrives.
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        drawerLayout = v.findViewById(R.id.drawer_layout);
        toolbarLogo = v.findViewById(R.id.actionbar_logo);
        hhIcon = v.findViewById(R.id.hh_icon);
        hhIcon.setImageResource(FlavorConfigurator.Companion.configuration().drawerIconResId());
        toolbarPushInboxIconLayout = v.findViewById(R.id.bell_icon_root);
        toolbarPushInboxIcon = v.findViewById(R.id.bell_icon);
        toolbarPushBadge = v.findViewById(R.id.bell_badge);
        presenterToolbar = new ToolbarLogoPresenter(getActivity());
        drawerContainer = v.findViewById(R.id.drawer_container);
        appbarprogressbar = v.findViewById(R.id.appbarprogressbar);
        appBarLayout = v.findViewById(R.id.app_bar_layout);
        bottomNavigationView = v.findViewById(R.id.bottom_navigation);
        baseActivity = (BaseActivity) getActivity();
        toolbarLogo.setFragmentActivity(getActivity());
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        ressortPagerViewModel = new ViewModelProvider(requireActivity()).get(RessortPagerViewModel.class);
        pushInboxViewModel = new ViewModelProvider(requireActivity()).get(PushInboxViewModel.class);
        subscribedChannels = pushInboxViewModel.getSubscribedNotificationChannelsCount();
        setupPushIcon(0);
        createDrawer();
        createObservers();
        handleAppProgressBar();
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        createBottomNavigation(firebaseDataHolder.config);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the Cleverpush observation held by the push inbox view model once this fragment is
        // destroyed.
        pushInboxViewModel.stopObservingCleverpush();
    }

    /**
     * Stores the new count before notifying the view model, so the next setupPushIcon call already
     * uses the current channel count.
     */
    public final void handleSubscribedNotificationChannelsCount(int count) {
        this.subscribedChannels = count;
        pushInboxViewModel.onSubscribedNotificationChannelsChanged(requireContext());
    }

    /**
     * Chooses the bell in priority order: hidden when the inbox is inactive, disabled icon when OS
     * notifications are off, "add" icon with no channels, otherwise the normal icon with a badge
     * only for unread pushes. The badge caps its text: 42 unread shows "42", 150 unread shows
     * "99". Styles are reapplied after every call.
     */
    public final void setupPushIcon(int unreadPushes) {
        if (pushInboxViewModel.isPushInboxActive()) {
            setPushInboxToolbarIconVisibility(View.VISIBLE);
            if (!PushUtils.areNotificationsEnabledInOS(getActivity())) {
                toolbarPushInboxIcon.setImageResource(R.drawable.ic_bell_disabled);
                toolbarPushBadge.setVisibility(View.GONE);
            } else if (subscribedChannels == 0) {
                toolbarPushInboxIcon.setImageResource(R.drawable.ic_bell_add);
                toolbarPushBadge.setVisibility(View.GONE);
            } else {
                if (unreadPushes > 0) {
                    toolbarPushInboxIcon.setImageResource(R.drawable.ic_bell_normal);
                    toolbarPushBadge.setVisibility(View.VISIBLE);
                    toolbarPushBadge.setText(unreadPushes < 100 ? String.valueOf(unreadPushes) : "99");
                } else {
                    toolbarPushInboxIcon.setImageResource(R.drawable.ic_bell_normal);
                    toolbarPushBadge.setVisibility(View.GONE);
                }
            }
        } else {
            setPushInboxToolbarIconVisibility(View.GONE);
        }
        setStyles();
    }

    /**
     * Each colour is optional; a null from the style manager leaves the colour from the layout in
     * place. The badge tint goes on its background drawable, while its text style comes from a
     * separate style key.
     */
    public final void setStyles() {
        StyleManager styleManager = App.styleManager;
        styleManager.setBackground(appBarLayout, "mainScreenContainer.appBarBkg");

        Integer pushIconCol = styleManager.color("mainScreenContainer.pushIconCol");
        if (pushIconCol != null) {
            toolbarPushInboxIcon.setColorFilter(pushIconCol, PorterDuff.Mode.SRC_IN);
        }

        Integer sideMenuTintCol = styleManager.color("mainScreenContainer.sideMenuTintCol");
        if (sideMenuTintCol != null) {
            hhIcon.setColorFilter(sideMenuTintCol, PorterDuff.Mode.SRC_IN);
        }

        Integer toolbarPushBadgeCol = styleManager.color("mainScreenContainer.toolbarPushBadgeCol");
        if (toolbarPushBadgeCol != null) {
            toolbarPushBadge.getBackground().setColorFilter(toolbarPushBadgeCol, PorterDuff.Mode.SRC_IN);
        }

        // Badge text style
        styleManager.applyStyle(toolbarPushBadge, "mainScreenContainer.toolbarPushBadgeText");
    }

    public final void setIsPushFragmentVisible(boolean isPushFragmentShown) {
    }

    public final void setPushInboxToolbarIconVisibility(int visibility) {
        toolbarPushInboxIconLayout.setVisibility(visibility);
    }

    /**
     * Reads the pending deep link from the hosting MainActivity and passes it on only when the
     * build flavor enables MyCard deep-link handling; a missing activity or link does nothing.
     */
    public final void handleFireBaseDeepLink() {
        MainActivity activity = (MainActivity) getActivity();

        if (activity != null) {
            Uri firebaseDeepLink = activity.getFirebaseDeepLink();
            if (firebaseDeepLink != null && FlavorConfigurator.Companion.configuration().shouldHandleDeepLinkForMyCard()) {
                maybeHandleDeepLinkForMyCard(firebaseDeepLink);
            }
        }
    }

    /**
     * Returns early before onCreateView has bound the bottom bar, or when no MyCard settings exist
     * in the remote config.
     */
    public final void maybeHandleDeepLinkForMyCard(Uri newDeepLink) {
        try {
            if (bottomNavigationView == null) {
                return;
            }

            FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();

            if (newDeepLink == null || firebaseDataHolder == null || firebaseDataHolder.config.myCardSettings == null) {
                Timber.d("Firebase Deep Link: Firebase Mycardsettings are not setup in remoteConfig.");
                return;
            }

            String deepLink = newDeepLink.toString();
            // The host is lower-cased with the root locale so the comparison below ignores case; a
            // link without a host is never accepted.
            String host = newDeepLink.getHost() != null ? newDeepLink.getHost().toLowerCase(Locale.ROOT) : null;
            boolean isAllowed = false;
            // A link is accepted if its host is an allowed domain or a subdomain of one. Accepted
            // links go into the static firebaseDeepLinkUrl, which is shared by all instances.
            for (String domain : firebaseDataHolder.config.myCardSettings.getAllowedUrlsDomains()) {
                String allowed = domain.toLowerCase(Locale.ROOT);
                // The leading dot is needed for subdomains: with allowed "example.com", host
                // "shop.example.com" is accepted but "badexample.com" is not.
                if (host != null && (host.equals(allowed) || host.endsWith("." + allowed))) {
                    isAllowed = true;
                    break;
                }
            }
            if (isAllowed)
                firebaseDeepLinkUrl = deepLink;
        } catch (Exception e) {
            Timber.d("Firebase Deep Link: Error occurred.");
            e.printStackTrace();
        }

    }

    /**
     * Every observer uses the view lifecycle owner, so each is removed when the view is destroyed
     * and registered again on the next onCreateView.
     */
    public final void createObservers() {

        // The toolbar logo follows each local edition change, but the ressort structure is
        // reloaded only outside onboarding.
        mainViewModel.onLocalEditionChange.observe(getViewLifecycleOwner(), isOnboarding -> {
            refreshToolbar();
            Timber.d("Reload Structure as Local Edition changed... isOnboarding = %s", isOnboarding);
            if (!isOnboarding)
                ressortPagerViewModel.reload();
        });

        mainViewModel.drawerOpenActionLiveData.observe(getViewLifecycleOwner(), open -> {
            if (open) {
                openDrawer();
            } else {
                closeDrawer();
            }
        });

        mainViewModel.onFirebaseLinkLiveData.observe(getViewLifecycleOwner(), onFirebaseLink -> handleFireBaseDeepLink());

        mainViewModel.openSingleRessortLiveData.observe(getViewLifecycleOwner(), bundle -> baseActivity.openSingleRessortFragmentFromMainFragment(getChildFragmentManager(), bundle));
        mainViewModel.openSearchRessortLiveData.observe(getViewLifecycleOwner(), bundle -> baseActivity.openSearchRessortFragmentFromMainFragment(getChildFragmentManager(), bundle));
        ConnectionLiveData connectionLiveData = new ConnectionLiveData(App.getApplication().getApplicationContext());

        // The no-connection screen opens only when the live data reports a disconnect and NetUtils
        // also finds no network, which filters out short drops that have already recovered.
        connectionLiveData.observe(getViewLifecycleOwner(), connection -> {
            if (connection != null
                    && !connection.getIsConnected()) {
                MainActivity activity =  (MainActivity) getActivity();
                if (activity != null && !NetUtils.isNetworkAvailable(getContext())) {
                    activity.openNoConnectionFragment("main_fragment");
                }
            }
        });
        setActionBarVisibility(true);

        // Each new unread count redraws the bell and its badge.
        pushInboxViewModel.getUnreadItemsCount().observe(getViewLifecycleOwner(), integer -> {
            setupPushIcon(integer);
        });
        pushInboxViewModel.getSubscribedChannelsCount().observe(getViewLifecycleOwner(), this::handleSubscribedNotificationChannelsCount);
        pushInboxViewModel.isPushFragmentShown().observe(getViewLifecycleOwner(), this::setIsPushFragmentVisible);
        // The listener keeps the bottom bar selection matched to whatever child fragment ends up
        // on top after pushes and pops.
        getChildFragmentManager().addOnBackStackChangedListener(() -> {
            onBackStackChanged();
        });
    }

    @Override
    public void onRefreshUserSettings() {
        super.onRefreshUserSettings();

        // index is -1 when the child back stack is empty, in which case nothing is refreshed.
        final int index = getChildFragmentManager().getBackStackEntryCount() - 1;
        if (index >= 0) {
            FragmentManager.BackStackEntry backEntry = getChildFragmentManager().getBackStackEntryAt(index);
            // The back-stack entry name is then used as a fragment tag, so this works only for
            // transactions added under the same name as their tag.
            String tag = backEntry.getName();

            if (this.selectedItem != null && this.selectedItem.getTitle() != null && !this.selectedItem.getTitle().toString().isBlank()) {
                FirebaseTabBarConfigurationOption option = tabMapping.get(this.selectedItem.getTitle().toString());
                // Item id 5 is the bookmarks tab; it is reopened so its paywall state follows the
                // changed user settings, and a null showPaywall counts as false.
                if (option != null && this.selectedItem.getItemId() == 5) { // bookmarks tab
                    baseActivity.openBookmarkFragment(getChildFragmentManager(), option.showPaywall != null? option.showPaywall: false);
                }
            }

            if (tag != null && !tag.isEmpty()) {
                Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    // Both profile variants route through checkUserStateAndNavigateToMyProfile,
                    // which picks the logged-in or logged-out page from the current user, so a
                    // login or logout swaps the page.
                    if (fragment instanceof MyProfileNotLoggedInFragment) {
                        checkUserStateAndNavigateToMyProfile();
                    } else if (fragment instanceof MyProfileLoggedInFragment) {
                        checkUserStateAndNavigateToMyProfile();
                    }
                } else {
                    Timber.d("Fragment is null, cannot refresh Profile page.");
                }
            }
        }
    }

    /**
     * The bar shows only when the config has at least one tab and forceHideTabBar is off; the
     * Material bottom navigation holds at most five items, so a list of seven keeps its first
     * five.
     */
    public final void createBottomNavigation(final FirebaseConfig firebaseConfigCfg) {
        List<FirebaseTabBarConfigurationOption> tabBarConfig = firebaseConfigCfg.tabBarConfiguration;
        if (tabBarConfig != null && !tabBarConfig.isEmpty() && !firebaseConfigCfg.forceHideTabBar) {
            if (tabBarConfig.size() > 5) {
                tabBarConfig = tabBarConfig.subList(0, 5);
            }

            StyleManager styleManager = App.styleManager;
            styleManager.setBackground(bottomNavigationView, "mainScreenContainer.bottomNavViewBkg");
            Integer unselectedTintColorCol = styleManager.color("mainScreenContainer.unselectedTintColor");
            Integer selectedTintColorCol = styleManager.color("mainScreenContainer.selectedTintColor");
            Integer defaultTintColor = styleManager.color("mainScreenContainer.defaultTintColor");
            // The tint list is applied only when all three colours are configured; otherwise the
            // bar keeps its default tints.
            if (unselectedTintColorCol != null && selectedTintColorCol != null && defaultTintColor != null) {
                // ColorStateList returns the colour of the first state set that matches, so the
                // empty default set must stay last or it would override the checked and unchecked
                // colours.
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unselected
                        new int[]{android.R.attr.state_checked}, // selected
                        new int[]{} // default
                };

                int[] colors = new int[]{
                        unselectedTintColorCol,
                        selectedTintColorCol,
                        defaultTintColor
                };
                ColorStateList itemStateList = new ColorStateList(states, colors);

                bottomNavigationView.setItemIconTintList(itemStateList);
                bottomNavigationView.setItemTextColor(itemStateList);
            }

            bottomNavigationView.setVisibility(View.VISIBLE);
            Menu menu = bottomNavigationView.getMenu();
            // The menu and the title map are cleared first, so calling this again rebuilds the
            // tabs without duplicates.
            menu.clear();
            tabMapping.clear();
            for (final FirebaseTabBarConfigurationOption option : tabBarConfig) {
                String title = option.title;
                String type = option.type;
                String icon = option.icon;
                String id = option.id;
                String url = option.url;
                Boolean showPaywall = option.showPaywall;

                // A missing showPaywall counts as false.
                boolean paywallVisible = showPaywall != null ? showPaywall : false;

                MenuItem item = null;
                // The item id encodes the tab type for onNavigationItemSelected: home 1, account
                // 2, webview 4, bookmarks 5, fontSize 6, selectRegion 7, ressortFragment 8; an
                // unknown type falls back to home.
                switch (type) {
                    case "home" -> {
                        item = menu.add(Menu.NONE, 1, Menu.NONE, title);
                    }

                    case "account" -> {
                        item = menu.add(Menu.NONE, 2, Menu.NONE, title);
                    }

                    case "webview" -> {
                        item = menu.add(0, 4, Menu.NONE, title);
                        TextView textView = new TextView(this.getContext());
                        // The URL, title and paywall flag are joined into the action view's tag
                        // with "--==--" as separator; selection itself reads these values from
                        // tabMapping by title.
                        textView.setTag(url+"--==--"+title+"--==--"+paywallVisible);
                        item.setActionView(textView);
                    }

                    case "bookmarks" -> {
                        item = menu.add(Menu.NONE, 5, Menu.NONE, title);
                    }

                    case "fontSize" -> {
                        item = menu.add(Menu.NONE, 6, Menu.NONE, title);
                    }

                    case "selectRegion" -> {
                        item = menu.add(Menu.NONE, 7, Menu.NONE, title);
                    }

                    case "ressortFragment" -> {
                        item = menu.add(Menu.NONE, 8, Menu.NONE, title);
                        TextView textView = new TextView(this.getContext());
                        // The ressort id stored in the tag is read back in case 8 of
                        // onNavigationItemSelected to build the ressort bundle.
                        textView.setTag(id);
                        item.setActionView(textView);
                    }

                    default -> {
                        // Fallback default to 1
                        item = menu.add(Menu.NONE, 1, Menu.NONE, title);
                    }
                }

                tabMapping.put(item.getTitle().toString(), option);

                // Icons are set only while the fragment is attached, because the icon handler
                // needs a context.
                if (getContext() != null)
                    IconMapper.INSTANCE.getIconHandler(icon).setIcon(item, getContext());
            }

            // A single tab gives no choice, so the bar is hidden even though its menu was built.
            if (tabBarConfig.size() == 1) {
                bottomNavigationView.setVisibility(View.GONE);
            }
        } else {
            bottomNavigationView.setVisibility(View.GONE);
        }
    }

    /**
     * Tries the market: scheme first and falls back to the store's web page when no activity
     * handles it.
     */
    public final void openGooglePlayStore(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * The package name comes from ePaperLink, which refreshToolbar copies from the current local
     * edition; a null package does nothing, and any failure to launch the app falls back to the
     * store listing.
     */
    public final void openEPaperApp() {
        Context context = App.getApplication().getApplicationContext();
        final String packageName = Util.getPackageFromUrl(ePaperLink);
        if (packageName != null) {
            try {
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
            } catch (Exception e) {
                openGooglePlayStore(packageName);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Marks the coming back-stack change as caused by this tap, so onBackStackChanged does not
        // re-select a tab.
        isFragmentAdded = true;
        this.selectedItem = menuItem;

        FirebaseTabBarConfigurationOption option = tabMapping.get(menuItem.getTitle().toString());
        // A tab missing from tabMapping gets a blank option with no paywall, so the tracking calls
        // below still receive non-null values.
        if (option == null) {
            option = new FirebaseTabBarConfigurationOption("","","", "","", false);
        }

        // Returning true makes the tapped item the selected one; returning false leaves the
        // previous selection in place.
        switch (menuItem.getItemId()) {
            case 1:
                navigateToRessortPagerFragment();
                App.getComponent().getDataModule().getTrackingRepository().trackBottomNavigationClick("startsite_opened", option.title, option.url);
                return true;
            case 2:
                navigateToMyProfile();
                App.getComponent().getDataModule().getTrackingRepository().trackBottomNavigationClick("user_account_opened", option.title, option.url);
                return true;
            case 3:
                openEPaperApp();
                App.getComponent().getDataModule().getTrackingRepository().trackBottomNavigationClick("epaper_opened", option.title, option.url);
                return true;
            case 4:
                // Handle WebView type
                String url = option.url;
                // A webview tab without a URL opens nothing and returns false, so the bar stays on
                // its current tab.
                if (url != null && !url.isEmpty()) {
                    baseActivity.openWebFragment(url, option.title, getChildFragmentManager(), option.showPaywall != null? option.showPaywall: false);
                    App.getComponent().getDataModule().getTrackingRepository().trackBottomNavigationClick("tabbar_webview_opened", option.title, option.url);
                    return true;
                }
                return false;
            case 5:
                baseActivity.openBookmarkFragment(getChildFragmentManager(), option.showPaywall != null? option.showPaywall: false);
                App.getComponent().getDataModule().getTrackingRepository().trackBottomNavigationClick("bookmarks_opened", option.title, option.url);
                return true;
            case 6:
                baseActivity.openArticleFontSizeChangeScreen(getChildFragmentManager());
                App.getComponent().getDataModule().getTrackingRepository().trackBottomNavigationClick("fontsize_configuration_opened", option.title, option.url);
                return true;
            case 7:
                baseActivity.openRegionChange(getChildFragmentManager());
                App.getComponent().getDataModule().getTrackingRepository().trackBottomNavigationClick("select_region_opened", option.title, option.url);
                return true;
            case 8:
                // The action view and its tag were set in createBottomNavigation for type
                // ressortFragment, which is the type that gets item id 8.
                String id = (String) menuItem.getActionView().getTag();
                Bundle bundle = new Bundle();
                bundle.putBoolean("openedSeparately", true);
                bundle.putString("id", id);
                // The bundle marks the ressort as opened on its own from the bottom bar; the "url"
                // key carries the literal "showNavBar".
                bundle.putString("url", "showNavBar");
                bundle.putBoolean("openedFromBottomNavigation", true);
                baseActivity.openSingleRessortFragmentFromMainFragment(getChildFragmentManager(), bundle);

                if (menuItem.getTitle() != null) {
                    App.getComponent().getDataModule().getTrackingRepository().trackBottomNavigationClick(menuItem.getTitle().toString(), option.title, option.url);
                }

                return true;
            default:
                return false;
        }
    }

    /**
     * If the matching profile fragment is already in the child manager, popBackStack with flag 0
     * returns to it and keeps it on top instead of adding another copy; otherwise a new one is
     * opened.
     */
    public final void navigateToMyProfile() {
        User user = App.getComponent().getDataModule().getUserRepository().getCurrentUser();
        if (user != null) {
            MyProfileLoggedInFragment myProfileLoggedInFragment = (MyProfileLoggedInFragment) getChildFragmentManager().findFragmentByTag(MyProfileLoggedInFragment.TAG);
            if (myProfileLoggedInFragment == null) {
                checkUserStateAndNavigateToMyProfile();
            } else {
                getChildFragmentManager().popBackStack(MyProfileLoggedInFragment.TAG, 0);
            }
        } else {
            MyProfileNotLoggedInFragment myProfileNotLoggedInFragment = (MyProfileNotLoggedInFragment) getChildFragmentManager().findFragmentByTag(MyProfileNotLoggedInFragment.TAG);
            if (myProfileNotLoggedInFragment == null) {
                checkUserStateAndNavigateToMyProfile();
            } else {
                getChildFragmentManager().popBackStack(MyProfileNotLoggedInFragment.TAG, 0);
            }
        }
    }

    /**
     * Subscribed users always open the logged-in profile with an active subscription; other
     * logged-in users take that flag from ConfigurationManager, and without a user the logged-out
     * profile opens.
     */
    public final void checkUserStateAndNavigateToMyProfile() {
        User user = App.getComponent().getDataModule().getUserRepository().getCurrentUser();
        if (user != null) {
            String welcomeWithNames = "Hallo " + user.userFirstName + " " + user.userLastName;

            if (user.isSubscribed) {
                baseActivity.openMyProfileLoggedInFragment(getChildFragmentManager(), welcomeWithNames, true);
            } else {
                baseActivity.openMyProfileLoggedInFragment(getChildFragmentManager(), welcomeWithNames, ConfigurationManager.getInstance().isUserActiveSubscription());
            }

        } else {
            baseActivity.openMyProfileFragmentFromMainFragment(getChildFragmentManager());
        }
    }

    /**
     * Reuses an existing ressort pager by popping back to its tag, the same approach
     * navigateToMyProfile takes for the profile pages.
     */
    public final void navigateToRessortPagerFragment() {
        RessortPagerFragment ressortPagerFragment = (RessortPagerFragment) getChildFragmentManager().findFragmentByTag(RessortPagerFragment.TAG);
        if (ressortPagerFragment == null) {
            baseActivity.openRessortFragmentFromMainFragment(getChildFragmentManager());
        } else {
            getChildFragmentManager().popBackStack(RessortPagerFragment.TAG, 0);
        }
    }

    /**
     * The bar starts hidden and toggles on each refresh event: "LOADING" while hidden shows it,
     * "DONE" hides it, and any event while it is visible hides it.
     */
    public final void handleAppProgressBar() {
        appbarprogressbar.setVisibility(View.GONE);
        mainViewModel.refreshPageActionLiveData.observe(getViewLifecycleOwner(), s -> {
            if (appbarprogressbar.getVisibility() != View.VISIBLE && !s.equals("DONE")) {
                appbarprogressbar.setVisibility(View.VISIBLE);
            } else {
                appbarprogressbar.setVisibility(View.GONE);
            }
            // Each refresh event also schedules a deep-link check three seconds later, on the
            // thread's looper.
            new Handler().postDelayed(() -> handleFireBaseDeepLink(), 3000);
        });
    }

    /**
     * The drawer's contents are replaced rather than added, so rebuilding after a configuration
     * change leaves a single drawer fragment.
     */
    public final void createDrawer() {
        drawerLayout.setScrimColor(getResources().getColor(R.color.drawer_shadow));
        drawerLayout.setDrawerElevation(16.0f);
        getChildFragmentManager().beginTransaction().replace(R.id.drawer_container, DrawerFragment.newInstance(this)).commit();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        createDrawer();
    }

    /**
     * The ressort pager becomes the first child only inside MainActivity and with a network;
     * without one the no-connection screen opens instead.
     */
    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            if (NetUtils.isNetworkAvailable(getActivity())) {
                setActionBarVisibility(true);
                baseActivity.openRessortFragmentFromMainFragment(getChildFragmentManager());
            } else {
                baseActivity.openNoConnectionFragment("main_fragment");
            }
        }
    }

    /**
     * Listeners are attached here and removed in onPause, so taps, drawer events and tab
     * selections are handled only while the fragment is resumed; refreshToolbar also updates
     * ePaperLink for the e-paper tab.
     */
    @Override
    public void onResume() {
        hhIcon.setOnClickListener(this);
        toolbarPushInboxIconLayout.setOnClickListener(this);
        toolbarLogo.setOnClickListener(presenterToolbar);
        drawerLayout.addDrawerListener(drawerLayoutViewModel);
        bottomNavigationView.setOnItemSelectedListener(this);
        pushInboxViewModel.initPushInbox(requireActivity());
        super.onResume();
        refreshToolbar();
    }

    /**
     * With no current edition the previous logo and e-paper link are kept.
     */
    public final void refreshToolbar() {
        FirebaseConfigLocalEdition currentEdition = ConfigurationManager.getInstance().getCurrentLocalEdition();
        if (currentEdition != null) {
            toolbarLogo.setImage(currentEdition.logo);
            ePaperLink = currentEdition.epaperLinkStoreAndroid;
        }
    }

    @Override
    public void onPause() {
        hhIcon.setOnClickListener(null);
        toolbarPushInboxIconLayout.setOnClickListener(null);
        toolbarLogo.setOnClickListener(null);
        drawerLayout.removeDrawerListener(drawerLayoutViewModel);
        bottomNavigationView.setOnNavigationItemSelectedListener(null);
        super.onPause();
    }

    /**
     * The drawer's close button and the side-menu icon both toggle the drawer. The bell sends
     * users to the OS settings when notifications are off, opens the channel picker when none are
     * subscribed, and otherwise opens the push inbox. The tap is tracked in each branch except
     * when the inbox is already on top.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.drawer_close || id == R.id.hh_icon) {
            if (drawerLayout.isDrawerOpen(drawerContainer)) {
                closeDrawer();
            } else {
                openDrawer();
            }
        } else if (id == R.id.bell_icon_root) {
            if (!PushUtils.areNotificationsEnabledInOS(getActivity())) {
                goToNotificationOsSettings();
            } else if (pushInboxViewModel.getSubscribedNotificationChannelsCount() == 0) {
                naActivity().openFragmentBottomInBottomOut(new NotificationFragment());
            } else {
                final Fragment topFragment = naActivity().getTopFragment();
                if (topFragment instanceof PushInboxFragment) {
                    return;
                }
                naActivity().openFragment(new PushInboxFragment());
            }
            App.getComponent().getDataModule().getTrackingRepository().trackEvent("klick_auf_push_inbox_bell_icon", null);
        }
    }

    /**
     * From API 26 the app is named with the platform's package extra; older versions take the
     * app_package and app_uid extras, and both use the same settings action. NEW_TASK lets the
     * settings screen start as its own task.
     */
    public final void goToNotificationOsSettings() {
        if (getActivity() == null) return;

        Intent intent = new Intent();

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getActivity().getPackageName());
        } else {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getActivity().getPackageName());
            intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
        }

        getActivity().startActivity(intent);
    }


    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(drawerContainer)) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    /**
     * If the push inbox is the top fragment it is closed first, so the drawer does not open over
     * it.
     */
    public final void openDrawer() {
        final Fragment topFragment = naActivity().getTopFragment();
        if (topFragment instanceof PushInboxFragment) {
            naActivity().goBack();
        }
        drawerLayout.openDrawer(drawerContainer);
    }

    public boolean isDrawerOpened() {
        return drawerLayout.isDrawerOpen(drawerContainer);
    }

    public final void setActionBarVisibility(boolean show) {
        if (show) {
            showActionBar();
        } else {
            hideActionBar();
        }
    }

    public final void showActionBar() {
        appBarLayout.setVisibility(View.VISIBLE);
    }

    public final void hideActionBar() {
        appBarLayout.setVisibility(View.GONE);
    }

    /**
     * After a tab tap the selection is already correct, so only back-stack changes from other
     * causes, such as back presses or screens opened from elsewhere, resync the bar.
     */
    public final void onBackStackChanged() {
        if (!isFragmentAdded) {
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                updateBottomNavigationSelection(currentFragment);
            }
        }
        isFragmentAdded = false;
    }

    /**
     * Webview and ressort tabs can share an item id, so they are matched by the "title" argument
     * of the fragment; other tabs are selected by id, and only when it differs, because
     * setSelectedItemId goes through the item-selected listener and would open the screen again.
     */
    public final void updateBottomNavigationSelection(Fragment currentFragment) {
        int navigationItemId = determineNavigationItemIdForFragment(currentFragment);

        if (navigationItemId == 4 || navigationItemId == 8) {
            if (currentFragment != null && currentFragment.getArguments() != null) {
                selectWebsiteMenuItem(currentFragment.getArguments().getString("title"));
            }
        } else {
            if (bottomNavigationView.getSelectedItemId() != navigationItemId) {
                bottomNavigationView.setSelectedItemId(navigationItemId);
            }
        }
    }

    /**
     * Checks the first item whose title equals the given one; a title that matches no item leaves
     * the selection unchanged.
     */
    public final void selectWebsiteMenuItem(String title) {
        Menu menu = bottomNavigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            if (Objects.equals(item.getTitle(), title)) {
                item.setChecked(true);
                break;  // Stop once found
            }
        }
    }

    /**
     * Takes the most recently added child fragment as the current one, or null when the child
     * manager holds none.
     */
    public final Fragment getCurrentFragment() {
        int lastIndex = getChildFragmentManager().getFragments().size() - 1;
        return lastIndex >= 0 ? getChildFragmentManager().getFragments().get(lastIndex) : null;
    }

    /**
     * A paywall screen counts as the bookmarks tab, and any fragment type not listed here,
     * including the logged-out profile, returns -1.
     */
    public final int determineNavigationItemIdForFragment(Fragment fragment) {
        if (fragment instanceof RessortPagerFragment) {
            return 1;
        } else if (fragment instanceof MyProfileLoggedInFragment) {
            return 2;
        } else if (fragment instanceof WebsiteFragment) {
            return 4;
        } else if (fragment instanceof BookmarksFragment || fragment instanceof PaywallFragment) {
            return 5;
        } else if (fragment instanceof ArticleFontManagerFragment) {
            return 6;
        } else if (fragment instanceof ConfigurationRessortFragment) {
            return 7;
        } else if (fragment instanceof RessortFragment) {
            return 8;
        } else {
            return -1; // No matching tab
        }
    }

}
