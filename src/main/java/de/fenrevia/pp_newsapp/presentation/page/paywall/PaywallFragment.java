/*
 * Shows a paywall in place of a paid article teaser and sends the user to login, trial
 * registration or purchase. newInstance packs the teaser data into the arguments. onCreate builds
 * a PaywallPresenter from them, onStart attaches it so it fetches remote config, and draw fills
 * the views from the resulting view model. Button clicks go to the presenter, which calls back
 * into loginAndRead, loginAndStartTestPhase, openTestPeriodLoginScreen or purchaseAccess. The
 * argument flags isFromBookmarks and isFromBottomNavigation choose the layout, styles and close
 * button, and decide in onRefreshUserSettings and refreshContent where a logged-in user is taken
 * next.
 */
package de.fenrevia.pp_newsapp.presentation.page.paywall;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.PushNotificationData;
import de.fenrevia.pp_newsapp.component.ApplicationComponent;
import de.fenrevia.pp_newsapp.component.module.DataModule;
import de.fenrevia.pp_newsapp.data.app.model.ressort.PaywallTeaserData;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.lib.base.NABaseActivity;
import de.fenrevia.pp_newsapp.presentation.model.paywall.PaywallViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.pp_newsapp.presentation.page.article.bookmark.BookmarksFragment;
import de.fenrevia.pp_newsapp.presentation.page.login.LoginFragment;
import de.fenrevia.pp_newsapp.presentation.page.login.testperiodlogin.TestPeriodLoginFragment;
import de.fenrevia.pp_newsapp.presentation.page.purchases.PurchaseFragment;
import de.fenrevia.pp_newsapp.presentation.page.website.WebsiteFragment;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.ImageHelper;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.TrackingUtils;

public class PaywallFragment extends BaseFragment implements PaywallView, View.OnClickListener {
    /**
     * Shared by all instances. onRefreshUserSettings takes its last back-press branch only while
     * this is 0, then increments it, so that branch runs once until other code resets the counter.
     */
    public static int backPressCounter;

    public PaywallPresenter presenter;
    public View rootView;
    public ViewGroup paywallTeaserArea;
    public RelativeLayout paywallContentArea;
    public ImageView articleTeaserImage;
    public TextView articleTeaserTopic;
    public TextView articleTeaserTitle;
    public TextView plusPaywallOptions;
    public TextView plusPaywallOptionATitle;
    public TextView plusPaywallOptionADescription;
    public TextView plusPaywallOptionBTitle;
    public TextView plusPaywallOptionBDescription;
    public Button plusPaywallButtonOptionA;
    public Button plusPaywallButtonOptionB;
    public Button plusPaywallButtonPurchase;
    public RelativeLayout progressLayout;
    public View paywallGradientCurtain;
    public boolean isFromBookmarks;
    public TextView paywallHeaderText;
    public boolean isFromBottomNavigation;
    public String bookmarkMenuItemName;
    public boolean isFromArticlePage;

    /**
     * Static, so it holds the share URL of the most recently created paywall. newInstance
     * overwrites it only when the teaser card has a share URL; otherwise the previous value stays.
     */
    public static String shareUrl = "";

    /**
     * Filled from the "URL" and "TITLE" arguments in initializeArguments, defaulting to empty
     * strings.
     */
    public String webArticleTitle, webArticleUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Builds the argument bundle; paywallTeaserData must be non-null because its articleId is read
     * first. Image and title come from the teaser and fall back to the push notification only when
     * the teaser value is null. If both are absent, the key is left out and the presenter receives
     * null. The navigation flags that initializeArguments reads are not written here, so they stay
     * false unless the caller adds them.
     */
    public static PaywallFragment newInstance(PaywallTeaserData paywallTeaserData, PushNotificationData notificationData, int pageIndex, boolean isFromArticlePage) {
        PaywallFragment fragment = new PaywallFragment();

        Bundle bundle = new Bundle();
        bundle.putString("teaser_id", paywallTeaserData.articleId);


        if (paywallTeaserData.articleImage != null) {
            bundle.putString("teaser_image", paywallTeaserData.articleImage);
        } else {
            if (notificationData != null) {
                bundle.putString("teaser_image", notificationData.getIconUrl());
            }
        }

        if (paywallTeaserData.articleTitle != null) {
            bundle.putString("teaser_title", paywallTeaserData.articleTitle);
        } else {
            if (notificationData != null) {
                bundle.putString("teaser_title", notificationData.getPushArticleTitle());
            }
        }
        // Updates the static share URL as a side effect of construction; the value is not stored
        // in the bundle.
        if (paywallTeaserData.articleCard != null && paywallTeaserData.articleCard.shareUrl != null) {
            shareUrl = paywallTeaserData.articleCard.shareUrl;
        }

        if (notificationData != null) {
            bundle.putParcelable("pushNotificationData", notificationData);
        }
        bundle.putBoolean("is_from_article_page", isFromArticlePage);

        bundle.putString("teaser_topic", paywallTeaserData.articleTopic);
        bundle.putInt("teaser_article_position", pageIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns null when there are no arguments or they carry no notification data.
     */
    public PushNotificationData getNotificationDataFromArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getParcelable("pushNotificationData");
        }
        return null;
    }


    /**
     * The presenter is created only when arguments exist. onStart, onStop and onClick expect it to
     * be set, so the fragment needs arguments such as those built by newInstance.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            ApplicationComponent component = App.getComponent();
            DataModule dataModule = component.getDataModule();
            presenter = new PaywallPresenter(component.getThreadingModule(),
                    dataModule.getFirebaseRepository(),
                    dataModule.getTrackingRepository(),
                    args.getString("teaser_id"),
                    args.getString("teaser_image"),
                    args.getString("teaser_topic"),
                    args.getString("teaser_title"),
                    args.getInt("teaser_article_position"));
        }
    }

    /**
     * Order matters: the flags from initializeArguments choose the layout and the close-button
     * mode, and the view lookups must run before configureProgressBar, which reads progressLayout.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ApplicationComponent component = App.getComponent();
        DataModule dataModule = component.getDataModule();
        dataModule.getTrackingRepository().trackContentView("Paywall_Plus_Artikel");

        initializeArguments();
        rootView = initializeRootView(inflater, container);
        ImageView closeButton = rootView.findViewById(R.id.ivIconClose);
        configureCloseButton(closeButton);
        initializePaywallUIComponents();
        configureProgressBar();
        configureHeader();
        return rootView;
    }

    /**
     * Instances opened from bottom navigation drop the header container entirely.
     */
    public final void configureHeader() {
        if (isFromBottomNavigation) {
            rootView.findViewById(R.id.paywall_header_container).setVisibility(View.GONE);
        }
    }

    public final void initializeArguments() {
        Bundle args = getArguments();
        if (args != null) {
            isFromBookmarks = args.getBoolean("is_from_bookmarks", false);
            isFromBottomNavigation = args.getBoolean("is_from_bottom_nav", false);
            bookmarkMenuItemName = args.getString("bookmarks_menu_title", "");
            isFromArticlePage = args.getBoolean("is_from_article_page", false);
            webArticleUrl = args.getString("URL", "");
            webArticleTitle = args.getString("TITLE", "");
        }
    }

    /**
     * Bookmark and bottom-navigation entries share one layout; every other entry uses the
     * article-page layout.
     */
    public final View initializeRootView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        if (isFromBookmarks || isFromBottomNavigation) {
            return inflater.inflate(R.layout.fragment_paywall_from_bookmark, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_paywall, container, false);
        }
    }

    /**
     * The close button is shown only for bookmark or bottom-navigation entries, where it closes
     * this fragment. On article pages it is hidden.
     */
    public final void configureCloseButton(ImageView closeButton) {
        if (isFromBookmarks || isFromBottomNavigation) {
            applyCloseButtonStyle(closeButton);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(view -> closeFragment());
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * The GDPR-consent flavour check takes priority: it tints with the "search.background" style
     * colour when one is defined, and leaves the icon untinted when it is not. A white tint is
     * applied only when that check is off and the custom-filter flag is on; otherwise no tint is
     * applied.
     */
    public final void applyCloseButtonStyle(ImageView closeButton) {
        if (FlavorConfigurator.Companion.configuration().useGdprConsentManager()) {
            Integer backgroundColor = App.styleManager.color("search.background");
            if (backgroundColor != null) {
                closeButton.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
            }
        } else if (FlavorConfigurator.Companion.configuration().usePaywallBackButtonCustomFilter()) {
            closeButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Caches the views that setStyles, draw and the progress helpers use later. It must run after
     * rootView has been inflated.
     */
    public final void initializePaywallUIComponents() {
        paywallGradientCurtain = rootView.findViewById(R.id.paywall_gradient_curtain);
        paywallTeaserArea = rootView.findViewById(R.id.paywall_teaser_area);
        paywallContentArea = rootView.findViewById(R.id.paywall_content_area);
        articleTeaserImage = rootView.findViewById(R.id.paywall_article_image);
        paywallHeaderText = rootView.findViewById(R.id.paywall_header_text);
        articleTeaserTopic = rootView.findViewById(R.id.paywall_article_topic);
        articleTeaserTitle = rootView.findViewById(R.id.paywall_article_title);
        plusPaywallOptions = rootView.findViewById(R.id.paywall_options);
        plusPaywallOptionATitle = rootView.findViewById(R.id.paywall_option_a_title);
        plusPaywallOptionADescription = rootView.findViewById(R.id.paywall_option_a_description);
        plusPaywallOptionBTitle = rootView.findViewById(R.id.paywall_option_b_title);
        plusPaywallOptionBDescription = rootView.findViewById(R.id.paywall_option_b_description);
        plusPaywallButtonOptionA = rootView.findViewById(R.id.paywall_option_a_button);
        plusPaywallButtonOptionB = rootView.findViewById(R.id.paywall_option_b_button);
        plusPaywallButtonPurchase = rootView.findViewById(R.id.paywall_button_purchase);
        progressLayout = rootView.findViewById(R.id.progress_layout);
    }

    public final void configureProgressBar() {
        ProgressBar progressBar = progressLayout.findViewById(R.id.progressbar);
        LayoutUtils.setProgressColor(progressBar, R.color.colorPrimary);
    }

    /**
     * Styles are applied as soon as the view exists, before draw fills in any text.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStyles();
    }

    /**
     * Runs after the user settings change. A user counts as logged in only when one exists and its
     * id is non-empty. The branches are checked in order. On an article page, a broadcast asks the
     * host to hide the paywall. From bookmarks, the paywall is swapped for bookmarks under bottom
     * navigation, or closed with a back press otherwise. From bottom navigation alone, this
     * fragment is removed. In any other case, one back press is made, guarded by backPressCounter.
     * When the user is logged out, nothing happens.
     */
    @Override
    public void onRefreshUserSettings() {
        super.onRefreshUserSettings();
        ApplicationComponent component = App.getComponent();
        DataModule dataModule = component.getDataModule();
        User user = dataModule.getUserRepository().getCurrentUser();
        boolean isUserLoggedIn = user != null && !user.userId.isEmpty();


        if (isFromArticlePage && isUserLoggedIn) {
            System.out.println("isFromArticlePage=true");
            App.getApplication().sendBroadcast(new Intent("com.vrm.news.msg.hide_paywall"));
        } else if (isUserLoggedIn && isFromBookmarks) {
            if (isFromBottomNavigation) {
                replacePaywallWithBookmarkFragment();
            } else {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        } else if (isUserLoggedIn && isFromBottomNavigation) {
            replacePaywallWithWebFragment();
        } else if (isUserLoggedIn && backPressCounter == 0) {
            backPressCounter++;
            if(getActivity() != null)
                getActivity().onBackPressed();
        }
    }

    /**
     * Looks in the parent's child fragment manager for a fragment tagged "PaywallFragment". If one
     * is found, it is removed and a BookmarksFragment is added to main_container with a back-stack
     * entry named "BookmarksFragment". If no fragment has that tag, nothing changes. Exceptions
     * are printed rather than thrown.
     */
    public final void replacePaywallWithBookmarkFragment() {
        try {
            if (getActivity() == null || getParentFragment() == null) {
                return; // Prevent crashes
            }

            FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("PaywallFragment");

            if (fragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.add(R.id.main_container, new BookmarksFragment(true), "BookmarksFragment");
                transaction.addToBackStack("BookmarksFragment");
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace(); // Prevents crashing on null references
        }
    }

    /**
     * Removes only this fragment from its parent manager, leaving whatever lies beneath visible.
     * Failures are printed.
     */
    public final void replacePaywallWithWebFragment() {
        System.out.println("replacePaywallWithWebFragment empty");
        try {
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaching starts the config fetch; the progress layout stays visible until draw hides it.
     */
    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        showProgress();
    }

    /**
     * Click listeners are set here and cleared in onPause, so clicks reach the presenter only
     * while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView(PaywallFragment.class.getSimpleName());
        plusPaywallButtonOptionA.setOnClickListener(this);
        plusPaywallButtonOptionB.setOnClickListener(this);
        plusPaywallButtonPurchase.setOnClickListener(this);
        if (presenter != null)
            presenter.trackRessort();
    }

    @Override
    public void onPause() {
        plusPaywallButtonOptionA.setOnClickListener(null);
        plusPaywallButtonOptionB.setOnClickListener(null);
        plusPaywallButtonPurchase.setOnClickListener(null);
        super.onPause();
    }

    /**
     * Detaching disposes a pending fetch so that draw is not called on a stopped fragment. The
     * next onStart attaches again and fetches anew.
     */
    @Override
    public void onStop() {
        presenter.detach();
        super.onStop();
    }

    /**
     * Called by the presenter on the main scheduler with the fetched config. A null teaser id
     * marks the push-notification path; both paths ask an ArticlePagerFragment parent to show its
     * share icon. Bookmark and bottom-navigation entries put the bookmarks title from remote
     * config in the header instead of the options text.
     */
    @Override
    public void draw(PaywallViewModel viewModel) {
        hideProgress();
        showAllElementsAtOnce();
        if (viewModel.teaserArticleId != null) {
            prepareForNormalLoading();
        } else {
            prepareForPushLoading();
        }
        ImageHelper.setImageCropped(articleTeaserImage, viewModel.teaserArticleImage);
        if ((!isFromBookmarks) && (!isFromBottomNavigation)) {
            plusPaywallOptions.setText(viewModel.textPlusPaywallOptions);
        } else {
            paywallHeaderText.setText(App.getFirebaseDataHolder().config.settingsBookmarksTitle);
            App.styleManager.applyStyle(paywallHeaderText,
                    "search.navTitle");

        }

        articleTeaserTitle.setText(viewModel.teaserArticleTitle);
        articleTeaserTopic.setText(viewModel.teaserArticleTopic);

        plusPaywallOptionATitle.setText(viewModel.textPlusPaywallOptionATitle);
        plusPaywallOptionADescription.setText(viewModel.textPlusPaywallOptionADescription);
        plusPaywallOptionBTitle.setText(viewModel.textPlusPaywallOptionBTitle);
        plusPaywallOptionBDescription.setText(viewModel.textPlusPaywallOptionBDescription);

        plusPaywallButtonOptionA.setText(viewModel.textPlusPaywallButtonOptionA);
        plusPaywallButtonOptionB.setText(viewModel.textPlusPaywallButtonOptionB);

        // Option B is hidden when remote config gives its button an empty label.
        if (viewModel.textPlusPaywallButtonOptionB.isEmpty()) {
            plusPaywallButtonOptionB.setVisibility(View.GONE);
        }

        plusPaywallButtonPurchase.setText(viewModel.textPlusPaywallButtonPurchase);

        // The tag travels through onClick into a Clickable, carrying the register URL to the
        // presenter.
        plusPaywallButtonOptionB.setTag(viewModel.registerUrl);
    }

    /**
     * Passes the entry flags and the bookmark menu title on to LoginFragment, and always marks the
     * paywall path.
     */
    @Override
    public void loginAndRead() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromBookMarkViaPaywallDrawer", isFromBookmarks);
        bundle.putBoolean("isFromBookMarkViaPaywallBottomNav", isFromBottomNavigation);
        bundle.putString("bookmarks_menu_title", bookmarkMenuItemName);
        bundle.putBoolean("is_from_path_article->paywall", true);
        Fragment fragment = new LoginFragment();
        fragment.setArguments(bundle);
        naActivity().openFragmentBottomInBottomOut(fragment);
    }

    /**
     * Opens the registration web page first; its callback then opens LoginFragment with
     * shouldStartTestPhase set. Unlike loginAndRead, the callback does not pass on the
     * bottom-navigation flag or the menu title.
     */
    @Override
    public void loginAndStartTestPhase() {
        ApplicationComponent component = App.getComponent();
        DataModule dataModule = component.getDataModule();
        dataModule.getTrackingRepository().trackContentView("Anmeldung");
        Fragment webFragment = WebsiteFragment.newInstanceForRegistration(() -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromBookMarkViaPaywallDrawer", isFromBookmarks);
            bundle.putBoolean("shouldStartTestPhase", true);
            bundle.putBoolean("is_from_path_article->paywall", true);
            Fragment fragment = new LoginFragment();
            fragment.setArguments(bundle);
            naActivity().openFragmentBottomInBottomOut(fragment);
        });
        naActivity().openFragmentBottomInBottomOut(webFragment);
    }

    @Override
    public void purchaseAccess() {
        Fragment fragment = new PurchaseFragment();
        naActivity().openFragmentBottomInBottomOut(fragment);
    }

    /**
     * Uses openFragmentBottomTopInBottomOut, unlike the other screens opened from here.
     */
    @Override
    public void openTestPeriodLoginScreen() {
        Fragment fragment = new TestPeriodLoginFragment();
        naActivity().openFragmentBottomTopInBottomOut(fragment);
    }

    /**
     * The view id selects the action in the presenter; only option B carries a tag.
     */
    @Override
    public void onClick(View view) {
        presenter.onClick(new Clickable(view.getId(), view.getTag()));
    }

    public final void showAllElementsAtOnce() {
        paywallTeaserArea.setVisibility(View.VISIBLE);
        paywallContentArea.setVisibility(View.VISIBLE);
    }

    public final void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    public final void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * The root background is always set. The gradient curtain and teaser styles apply only to
     * article-page entries, and the header styles only to bookmark or bottom-navigation entries.
     * The option and button styles apply in every case.
     */
    public final void setStyles() {
        StyleManager sm = App.styleManager;
        sm.setBackground(rootView, "paywall.rootBkg");

        if ((!isFromBookmarks) && (!isFromBottomNavigation)) {
            LayoutUtils.setGradientBackground(paywallGradientCurtain, sm.color("paywall.curtainCol1"), sm.color("paywall.curtainCol2"));
            sm.applyStyle(articleTeaserTopic, "paywall.teaserTopic");
            sm.applyStyle(articleTeaserTitle, "paywall.teaserTitle");
            sm.applyStyle(plusPaywallOptions, "paywall.optionsTitle");
        } else {
            sm.applyStyle(articleTeaserTitle, "paywall.teaserTitleBookmarks");
            sm.setBackground(rootView.findViewById(R.id.paywall_header_container), "search.navBarBkg");
            sm.applyStyle(paywallHeaderText, "search.navTitle");
        }
        sm.applyStyle(plusPaywallOptionATitle, "paywall.optionATitle");
        sm.applyStyle(plusPaywallOptionADescription, "paywall.optionADescription");
        sm.applyStyle(plusPaywallButtonOptionA, "paywall.buttonA");
        sm.applyStyle(plusPaywallOptionBTitle, "paywall.optionBTitle");
        sm.applyStyle(plusPaywallOptionBDescription, "paywall.optionBDescription");
        sm.applyStyle(plusPaywallButtonOptionB, "paywall.buttonB");
        sm.applyStyle(plusPaywallButtonPurchase, "paywall.buttonPurchase");

    }

    /**
     * Acts only when the parent is an ArticlePagerFragment; any other parent is skipped.
     */
    public final void prepareForNormalLoading() {
        try {
            if (getParentFragment() instanceof ArticlePagerFragment) {
                ArticlePagerFragment parentFragment = (ArticlePagerFragment) getParentFragment();
                parentFragment.showShareIconAndCounter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts the parent without a type check. A parent of another type throws ClassCastException,
     * which is caught silently, so the visible result matches prepareForNormalLoading.
     */
    public final void prepareForPushLoading() {
        try {
            ArticlePagerFragment parentFragment = (ArticlePagerFragment) getParentFragment();
            if (parentFragment != null) {
                parentFragment.showShareIconAndCounter();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Re-reads both flags from the arguments, then acts on them. Both set swaps in bookmarks;
     * bookmarks alone goes back and reopens bookmarks; bottom navigation alone removes this
     * fragment. With neither flag set, nothing happens.
     */
    @Override
    public void refreshContent() {
        super.refreshContent();
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        isFromBookmarks = args.getBoolean("is_from_bookmarks", false);
        isFromBottomNavigation = args.getBoolean("is_from_bottom_nav", false);

        if (isFromBookmarks && isFromBottomNavigation) {
            replacePaywallWithBookmarkFragment();
        } else if (isFromBookmarks) {
            handleBookmarkNavigation();
        } else if (isFromBottomNavigation) {
            replacePaywallWithWebFragment();
        }
    }

    /**
     * Needs an NABaseActivity host; with any other host, nothing happens. goBack runs first, and
     * the bookmarks screen is posted 100 ms later on the main looper so that it opens after the
     * back navigation.
     */
    public final void handleBookmarkNavigation() {
        if (getActivity() != null && getActivity() instanceof NABaseActivity) {
            NABaseActivity naBaseActivity = (NABaseActivity) getActivity();
            naBaseActivity.goBack();
            new Handler(Looper.getMainLooper()).postDelayed(() ->
                    naBaseActivity.openFragmentBottomInBottomOut(new BookmarksFragment()), 100);
        }
    }



}
