/*
 * Shows a single article in a WebView and decides whether to cover it with a paywall, while also
 * handling bookmarks, sharing, font size and fullscreen video. The factory methods pack the
 * article card into the argument bundle, either as JSON or inside push data. onCreate rebuilds the
 * card from those arguments, builds the ArticlePresenter and evaluates the current user. From then
 * on the presenter drives the fragment through the ArticleView callbacks, such as loadArticle,
 * setWebViewConfigsAndInit and setArticleFontSize. WebView errors and calls from page JavaScript
 * end in checkPaywall or showPaywallFragment, which add or remove a paywall child fragment.
 * Timestamps and flags kept in fields debounce repeated loads and repeated user-cookie events.
 */
package de.fenrevia.pp_newsapp.presentation.page.article.article;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.FlavorConfiguration;
import de.fenrevia.pp_newsapp.PushNotificationData;
import de.fenrevia.pp_newsapp.component.module.DataModule;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigArticleFont;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigBookmarkSettings;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.data.app.model.ressort.PaywallTeaserData;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.data.app.repository.user.UserRepository;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.lib.interfaces.IWebView;
import de.fenrevia.pp_newsapp.presentation.lib.web.CustomWebViewClient;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.article.articlefont.ArticleFontManagerFragment;
import de.fenrevia.pp_newsapp.presentation.page.article.articlefont.ArticleFontType;
import de.fenrevia.pp_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.pp_newsapp.presentation.page.article.bookmark.BookmarksPresenter;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.presentation.page.paywall.PaywallFragment;
import de.fenrevia.pp_newsapp.presentation.page.paywall.testphase.PaywallTestphaseFragment;
import de.fenrevia.pp_newsapp.presentation.page.paywall.testphasealert.TestPhaseAlertFragment;
import de.fenrevia.pp_newsapp.purchase.SubscriptionSync;
import de.fenrevia.pp_newsapp.util.AppRate;
import de.fenrevia.pp_newsapp.util.CookieHelper;
import de.fenrevia.pp_newsapp.util.DebugLogger;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.TrackingUtils;
import de.fenrevia.pp_newsapp.util.Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Receives presenter callbacks through ArticleView and WebView-client callbacks through IWebView,
 * and handles the header buttons as the click listener. initWebView also registers it with page
 * JavaScript under the name "articleHandler".
 */
public class ArticleFragment extends BaseFragment implements ArticleView, IWebView, View.OnClickListener {
    public WebView webView;
    public CustomWebViewClient webViewClient;
    public RelativeLayout articleHeaderContainer;
    public RelativeLayout backClickArea;
    public RelativeLayout shareClickArea;
    public RelativeLayout fontChangeClickArea;
    public RelativeLayout bookmarkChangeClickArea;
    public ImageView backButton;
    public ImageView ivBookmarkArticle;
    public ImageView fontSizeChangeImageView;
    public ImageView ivShareIcon;

    public ArticleCard articleCard;

    public ArticlePresenter presenter;
    public ProgressBar progressLayout;
    public ProgressBar progressBar;
    public View paywallContainer;

    /**
     * initWebView applies the WebView settings on every call, but returns true only on the first
     * call, while this flag is still false.
     */
    public boolean isWebViewInitialized = false;

    public boolean ivwtracked = false;  // flag for tracks for IVW

    /**
     * Stored by onShowCustomView and invoked in onHideCustomView, so the WebView is told when the
     * fullscreen video view has gone.
     */
    public WebChromeClient.CustomViewCallback customWebChromeClientCallback;

    public String subjectLine;
    public String shortText;
    public String shareLongText;
    /**
     * These four share fields are filled from the sharing configuration in addObservers; until
     * then they stay null or false, and shareUrl shares nothing.
     */
    public boolean useLongTextToShare;

    public final ConfigurationManager configurationManager = ConfigurationManager.getInstance();

    /**
     * Set in onStart on each return to the foreground.
     */
    public long articleOpenTime;

    /**
     * Vertical scroll offset saved when a fullscreen video starts and restored 300 ms after it
     * ends.
     */
    public int webviewScrollPosition = 0;
    /**
     * Stays false until the first WebView-client error callback has made the paywall decision.
     * onRefreshUserSettings and onUserDataCookieChanged reset it, so the next callback decides
     * again.
     */
    public boolean firstTimeCheck = false;
    /**
     * Time of the last handled onUserDataCookieChanged; another such event within 3000 ms of it is
     * ignored.
     */
    public long lastPurchaseFinalizedTime = 0;
    /**
     * Together with lastArticleUrl this lets loadUrl drop a second load of the same URL made
     * within 3000 ms. lastArticleUrl holds the URL as finally loaded, after any query parameters
     * and anchor were added.
     */
    public long lastLoadTime = 0;
    public String lastArticleUrl;

    /**
     * Stores the card both as JSON, which onCreate reads back, and as flat fields. The
     * isTrialExpired argument goes in under "user_has_abo", and onCreate passes that key on to the
     * presenter.
     */
    public static ArticleFragment newInstance(ArticleCard articleCard,
                                              String resortId,
                                              String resortTitle,
                                              int currentArticlePosition,
                                              boolean isUserLoggedIn,
                                              boolean isUserSubscribed,
                                              boolean isTrialExpired,
                                              boolean isArticleLoading) {
        Bundle args = new Bundle();
        args.putString("articleCard", new Gson().toJson(articleCard));
        args.putString("articleTitle", articleCard.title);
        args.putString("articleId", articleCard.articleId);
        args.putString("articleType", articleCard.isPremium ? "premium" : "not_premium");
        args.putString("articlePublishDate", articleCard.publishDate);
        args.putString("articleModificationDate", articleCard.updatedAt);
        args.putString("articleUrl", articleCard.articleUrl);
        args.putString("resortId", resortId);
        args.putString("resortTitle", resortTitle);
        args.putInt("articlePosition", currentArticlePosition);
        args.putBoolean("user_is_loggedin", isUserLoggedIn);
        args.putBoolean("user_is_subscribed", isUserSubscribed);
        args.putBoolean("user_has_abo", isTrialExpired);
        args.putBoolean("spinner_active", isArticleLoading);
        args.putBoolean("shouldLaunchInPager", true);
        args.putString("share", articleCard.shareUrl);

        ArticleFragment fragment = new ArticleFragment();
        fragment.setArguments(args);
        Timber.d("newInstance %s -", fragment);
        return fragment;
    }

    /**
     * Leaves out resortTitle, position and the user flags. onCreate then reads the booleans as
     * false and resortTitle as null, so onResume skips its resort-title screen tracking.
     */
    public static ArticleFragment newInstance(ArticleCard articleCard, String resortId) {
        Bundle args = new Bundle();
        args.putString("articleCard", new Gson().toJson(articleCard));
        args.putString("articleTitle", articleCard.title);
        args.putString("articleId", articleCard.articleId);
        args.putString("resortId", resortId);
        args.putString("articleType", articleCard.isPremium ? "premium" : "not_premium");
        args.putString("articlePublishDate", articleCard.publishDate);
        args.putString("articleModificationDate", articleCard.updatedAt);
        args.putString("articleUrl", articleCard.articleUrl);
        args.putString("share", articleCard.shareUrl);

        ArticleFragment fragment = new ArticleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts only the push data in the bundle. onCreate takes the card from it, and argument-only
     * values such as "articleType" reach the presenter as null.
     */
    public static ArticleFragment newInstanceForPush(PushNotificationData data) {
        Bundle args = new Bundle();

        ArticleFragment fragment = new ArticleFragment();
        args.putParcelable("pushNotificationData", data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the bundle as given. onCreate needs it to hold either "pushNotificationData" or an
     * "articleCard" JSON string.
     */
    public static ArticleFragment newInstanceForPush(Bundle args) {
        ArticleFragment fragment = new ArticleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Parses the JSON written by newInstance with Gson. onCreate dereferences the result at once,
     * so the string must describe a card.
     */
    public final ArticleCard getData(String cardData) {
        Gson gson = new GsonBuilder()
                .create();
        return gson.fromJson(cardData, ArticleCard.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requireArguments throws when no bundle was set, so the fragment must be created through
        // one of the factory methods.
        Bundle args = requireArguments();

        // Push data takes priority; the JSON card is read only when no push data is present.
        PushNotificationData data = getNotificationDataFromArgument();
        if (data != null) {
            articleCard = data.getArticleCard();
        } else {
            String cardData = args.getString("articleCard");
            articleCard = getData(cardData);
        }

        DataModule dataModule =
                App.getComponent()
                        .getDataModule();

        // The presenter is created once per fragment instance and holds the article metadata and
        // the user flags from the arguments. Later user changes reach it through
        // setupForCurrentUser.
        presenter = new ArticlePresenter(dataModule.getSharedPreferencesModule(),
                dataModule.getTrackingRepository(), articleCard.articleId,
                articleCard.title, args.getString("articleType"),
                articleCard.publishDate, args.getString("articleModificationDate"),
                args.getString("resortTitle"), articleCard.articleUrl, articleCard.isPremium,
                args.getString("articleUrl"), articleCard.shareUrl,
                args.getBoolean("user_is_loggedin"), args.getBoolean("user_is_subscribed"),
                args.getBoolean("user_has_abo"), args.getBoolean("spinner_active"));

        // Must run after the presenter exists, because it writes the user status into it.
        setupForCurrentUser();
    }

    @Override
    public void onRefreshUserSettings() {
        super.onRefreshUserSettings();
        try {
            DebugLogger.Companion.getInstance().addUserStateRecord("ArticleFragment refreshUserSettings");
            setupForCurrentUser();
            firstTimeCheck = false;
            webView.setVisibility(View.VISIBLE);
            presenter.overrideArticleUrl(Util.latestUrl(webView));
            presenter.loadAfterLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHidePaywallReceived() {
        super.onHidePaywallReceived();
        try {
            DebugLogger.Companion.getInstance().addUserStateRecord("ArticleFragment onPaywallHidden");
            hidePaywall(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserDataCookieChanged() {
        super.onUserDataCookieChanged();
        // Debounces bursts of the same event. With events at 0 ms and 1200 ms, the second is
        // skipped; one at 3500 ms would be handled.
        if (System.currentTimeMillis() - lastPurchaseFinalizedTime < 3000) {
            DebugLogger.Companion.getInstance().addUserStateRecord("ArticleFragment onUserDataCookieChanged skip");
            return;
        }
        DebugLogger.Companion.getInstance().addUserStateRecord("ArticleFragment onUserDataCookieChanged");
        // The timestamp is taken before the work, so events fired during the reload fall inside
        // the 3000 ms window.
        lastPurchaseFinalizedTime = System.currentTimeMillis();
        //1. remove paywall
        //2. setup url
        //3. reload url
        hidePaywall(false);
        setupForCurrentUser();
        firstTimeCheck = false;
        presenter.overrideArticleUrl(Util.latestUrl(webView));
        presenter.loadAfterLogin();
        // The page is hidden behind the spinner for a fixed 3 s, whether or not the load has
        // finished by then. The delayed block catches its own errors, because the view may be gone
        // when it runs.
        webView.setVisibility(View.INVISIBLE);
        showProgresBar();
        webView.postDelayed(() -> {
            try {
                webView.setVisibility(View.VISIBLE);
                hideProgresBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 3000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // progressLayout is searched for inside progress_layout, and progressBar in the whole
        // tree. The error callback and goBackIfPossible toggle progressLayout; showProgresBar and
        // hideProgresBar toggle progressBar.
        View view = inflater.inflate(R.layout.fragment_article, container, false);

        progressLayout = view.findViewById(R.id.progress_layout)
                .findViewById(R.id.progressbar);
        webView = view.findViewById(R.id.article_web_view);
        progressBar = view.findViewById(R.id.progressbar);
        LayoutUtils.setProgressColor(progressBar);
        articleHeaderContainer = view.findViewById(R.id.article_header_container);
        backClickArea = view.findViewById(R.id.back_click_area);
        backButton = view.findViewById(R.id.backButton);
        shareClickArea = view.findViewById(R.id.share_click_area);
        fontChangeClickArea = view.findViewById(R.id.font_change_click_area);
        bookmarkChangeClickArea = view.findViewById(R.id.btn_bookmark_article);
        ivBookmarkArticle = view.findViewById(R.id.iv_bookmark_article);
        fontSizeChangeImageView = view.findViewById(R.id.font_size_change_imageview);
        ivShareIcon = view.findViewById(R.id.ivShareIcon);
        paywallContainer = view.findViewById(R.id.paywall_container);
        // Needs the articleCard built in onCreate and the bookmark views found just above.
        setupBookmarks();
        return view;
    }

    /**
     * Sets the presenter's subscription flag from the configuration, then reports a logged-in or
     * logged-out user. For a user who is not subscribed, the trial end is read as epoch seconds:
     * with an end of 1000 and a current time of 1500 s, isTrialExpired is true. A value that does
     * not parse as a number throws, and the outer catch then skips handleUserLoggedIn.
     */
    public final void setupForCurrentUser() {
        try {
            presenter.setUserAppAboStatus(configurationManager.isUserActiveSubscription());
            DataModule dataModule =
                    App.getComponent()
                            .getDataModule();
            if (dataModule == null) {
                return;
            }
            UserRepository userRepository = dataModule.getUserRepository();
            if (userRepository == null) {
                return;
            }
            User user = userRepository.getCurrentUser();
            if (user != null) {
                boolean isTrialExpired = false;
                // Subscribers are passed as isTrialExpired=true. checkPaywall still keeps them out
                // of the paywall through its subscription terms.
                if (user.isSubscribed || configurationManager.isUserActiveSubscription()) {
                    isTrialExpired = true;
                } else {
                    Timber.d("Need to check trial time");
                    long nowInSeconds = System.currentTimeMillis() / 1000L;
                    long trialEndsAt = Long.parseLong(user.getTestPeriodEndDate());
                    isTrialExpired = nowInSeconds > trialEndsAt;
                    // The alert and the presenter's days-left value are used only while at least
                    // one trial day remains.
                    int trialTimeLeftIndays = user.getDaysUntilTrialEnd();
                    if (trialTimeLeftIndays > 0) {
                        maybeOpenTestPhaseAlertFragment(user.userId, trialTimeLeftIndays);
                        presenter.setTrialDaysLeft(trialTimeLeftIndays);
                    }
                }
                presenter.handleUserLoggedIn(user, isTrialExpired);
            } else {
                presenter.handleUserNotLoggedIn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the largest configured interval that the days left still reach. With intervals [1, 3,
     * 7] and 5 days left, the sorted list [7, 3, 1] gives 3. The alert opens only if that interval
     * was not already marked for this user. The loop returns after the first match even when the
     * alert was already shown, so smaller intervals are never tried.
     */
    public final void maybeOpenTestPhaseAlertFragment(String userId, int trialTimeLeftIndays) {
        SharedPreferencesModule sharedPreferencesModule =
                App.getComponent()
                        .getDataModule()
                        .getSharedPreferencesModule();

        final ConfigurationManager.TrialAlertConfig trialAlertConfig = ConfigurationManager.createTrialAlertConfig();

        // A missing or empty list of intervals means no alert.
        if (trialAlertConfig.getTrialAlertTriggerIntervals() == null
                || (trialAlertConfig.getTrialAlertTriggerIntervals() != null
                && trialAlertConfig.getTrialAlertTriggerIntervals().isEmpty())) {
            return;
        }

        // Sort the triggers in the descending order, so that the first matching trigger will be selected.
        Collections.sort(trialAlertConfig.getTrialAlertTriggerIntervals(), Collections.reverseOrder());

        for (Integer trigernterval : trialAlertConfig.getTrialAlertTriggerIntervals()) {
            if (trialTimeLeftIndays >= trigernterval) {
                if (!isIntervalUsed(userId, trigernterval, sharedPreferencesModule)) {
                    openTestPhaseAlertScreen(trialTimeLeftIndays);
                    setIntervalAlreadyUsed(userId, trigernterval, sharedPreferencesModule);
                }
                return;
            }
        }
    }

    /**
     * Builds the key from the prefix, the interval and the user id with no separator; interval 3
     * and user "u1" give "testPhaseAlertPrefix-3u1". The flag is written synchronously, so the
     * next check already sees it.
     */
    public final void setIntervalAlreadyUsed(String userId, int trigernterval, SharedPreferencesModule sharedPreferencesModule) {
        if (sharedPreferencesModule != null) {
            String oneTimePrefixKey = "testPhaseAlertPrefix-" + trigernterval + userId;
            sharedPreferencesModule.putBooleanSynchronously(oneTimePrefixKey, true);
        }
    }

    /**
     * Reads the same key that setIntervalAlreadyUsed writes.
     */
    public final boolean isIntervalUsed(String userId, int trigernterval, SharedPreferencesModule sharedPreferencesModule) {
        String oneTimePrefixKey = "testPhaseAlertPrefix-" + trigernterval + userId;
        return sharedPreferencesModule.getBooleanSynchronously(oneTimePrefixKey);
    }

    /**
     * The alert fragment reads the days left from the "daysLeft" argument.
     */
    public final void openTestPhaseAlertScreen(int trialTimeLeftIndays) {
        Bundle args = new Bundle();
        args.putInt("daysLeft", trialTimeLeftIndays);

        Fragment fragment = new TestPhaseAlertFragment();
        fragment.setArguments(args);

        naActivity().openFragmentBottomTopInBottomOut(fragment);
    }

    /**
     * Called from addObservers on each onStart; each key selects a style entry in the app's style
     * configuration.
     */
    public final void setStyles() {
        // sets the navigation bar background
        App.styleManager.setBackground(articleHeaderContainer, "articlePager.navigationBarBackgroundColor");

        // bookmark icon
        applyBookmarkButtonTint(ivBookmarkArticle);

        // back button
        applyBackButtonTint(backButton);

        // text size icon
        applyTextSizeChangeIconTint();

        // share icon
        LayoutUtils.setImageTintList(ivShareIcon, "articlePager.shareIconTint");
    }

    /**
     * Shows the bookmark button only when bookmarks are enabled in the config, and sets its icon
     * from the stored bookmark state of this card. If the config holder or config is null,
     * visibility is left unchanged. Any error hides the button. Runs when the view is created and
     * again after openArticle replaces the card.
     */
    public final void setupBookmarks() {
        try {
            FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
            if (firebaseDataHolder != null && firebaseDataHolder.config != null) {
                FirebaseConfigBookmarkSettings firebaseConfigBookmarkSettings = firebaseDataHolder.config.bookmarkSettings;
                if (firebaseConfigBookmarkSettings != null && firebaseConfigBookmarkSettings.getEnabled()) {
                    bookmarkChangeClickArea.setVisibility(View.VISIBLE);
                    boolean isBookmarked = BookmarksPresenter.Companion.isArticleBookmarked(articleCard.articleId, articleCard.articleUrl);

                    // update the bookmark status images
                    ivBookmarkArticle.setImageResource(isBookmarked ? R.drawable.ic_bookmarked :  R.drawable.ic_bookmark);
                } else {
                    bookmarkChangeClickArea.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            if (bookmarkChangeClickArea != null) {
                bookmarkChangeClickArea.setVisibility(View.GONE);
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onBookmarkStatusChanged(boolean isBookmarked, boolean showSnackbar) {
        if (showSnackbar) {
            showMessage(isBookmarked, null);
        }
    }

    @Override
    public void onBookmarkMaxSizeReachedError(final String maxSizeErrorMessage) {
        if (maxSizeErrorMessage == null || maxSizeErrorMessage.isEmpty()) {
            return;
        }

        showMessage(false, maxSizeErrorMessage);
    }

    /**
     * A null maxSizeReachedTitle means a normal add or remove: the icon is switched and the
     * config's added or removed title becomes the message. With a max-size message the icon stays
     * as it is. Disabled settings return before any snackbar. Missing settings leave the message
     * "" and still show an empty snackbar. The text goes through Html.fromHtml so that markup in
     * the configured titles is rendered.
     */
    public final void showMessage(boolean isBookmarked, String maxSizeReachedTitle) {
        if (maxSizeReachedTitle == null) {
            ivBookmarkArticle.setImageResource(isBookmarked ? R.drawable.ic_bookmarked : R.drawable.ic_bookmark);
        }


        FirebaseConfigBookmarkSettings bookmarkSettings = App.getFirebaseDataHolder().config.bookmarkSettings;

        String message = "";
        if (bookmarkSettings != null) {
            if (!bookmarkSettings.getEnabled()) {
                return;
            }

            if (maxSizeReachedTitle != null) {
                message = maxSizeReachedTitle;
            } else {
                message = isBookmarked ? bookmarkSettings.getBookmarkAddedTitle() : bookmarkSettings.getBookmarkRemovedTitle();
            }
        }

        View view = getView();
        if (view != null) {
            final Snackbar snackbar = Snackbar.make(view, Html.fromHtml(message), Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            StyleManager styleManager = App.styleManager;
            styleManager.setBackground(snackbarView, "articlePager.quickMsgBkg");
            try {
                // The text view is looked up by a resource id from another library. If that lookup
                // or the styling fails, the snackbar is still shown with its default text style.
                TextView textView = snackbar.getView().findViewById(com.cleverpush.R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                styleManager.applyStyle(textView, "articlePager.notificationOverlayText");
            } catch (Exception e) {
                e.printStackTrace();
            }
            snackbar.show();
        }
    }

    @Override
    public void bookmarkArticle() {
        if (getArguments() != null) {
            String resortId = getArguments().getString("resortId", "");
            presenter.handleBookmarkAction(articleCard, resortId);
        }
    }

    public final void applyBackButtonTint(final ImageView imageView) {
        LayoutUtils.setImageTintList(imageView, "articlePager.backArrowTint");
    }

    public final void applyBookmarkButtonTint(final ImageView imageView) {
        LayoutUtils.setImageTintList(imageView, "articlePager.navBarIconTint");
    }

    public final void applyTextSizeChangeIconTint() {
        LayoutUtils.setImageTintList(fontSizeChangeImageView, "articlePager.fontSizeIconTint");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tracks a page view for the card URL each time the view is created.
        TrackingUtils.trackPageViewForCleverpush(articleCard.articleUrl);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.attach(this);
        addObservers();
        articleOpenTime = System.currentTimeMillis();
    }

    /**
     * Despite the name, this reads the config once per onStart and registers no observers. It sets
     * the spinner flag and the font configuration on the presenter and copies the share templates.
     * If the sharing configuration has no texts, the earlier share values are kept.
     */
    public final void addObservers() {
        setStyles();

        // spinner active status is retrieved from the FB Config
        boolean isSpinnerActive = App.getFirebaseDataHolder().config.articleLoadingSpinnerConfig;
        presenter.setSpinnerActive(isSpinnerActive);

        // article font size management setup
        setupFontSizeManagement(App.getFirebaseDataHolder().config.articleFontManage);

        ConfigurationManager.SharingTextConfiguration sharingTextConfiguration = configurationManager.createTextConfiguration();
        // share texts
        if (sharingTextConfiguration.getConfigSharingTexts() != null) {
            subjectLine = sharingTextConfiguration.getConfigSharingTexts().getSubjectLine();
            shortText = sharingTextConfiguration.getConfigSharingTexts().getShortText();
            shareLongText = sharingTextConfiguration.getConfigSharingTexts().getLongText();
            useLongTextToShare = sharingTextConfiguration.getConfigSharingTexts().getShareWithLongText();
        }
    }

    public final void setupFontSizeManagement(FirebaseConfigArticleFont firebaseConfigArticleFont) {
        presenter.firebaseConfigArticleFont = firebaseConfigArticleFont;
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("ArticleFragment");

        if (getArguments() != null && getArguments().getString("resortTitle") != null) {
            if (!App.getFirebaseDataHolder().config.disableIVWEventForArticlePager) {
                // Uses the resort title in lowercase. A config flag can switch this tracking off.
                TrackingUtils.trackScreenViewForIvw(getArguments().getString("resortTitle").toLowerCase());
            }
        }

        if (webView != null) {
            webView.onResume();
        }

        if (presenter != null) {
            presenter.trackRessort();
        }

        backClickArea.setOnClickListener(this);
        shareClickArea.setOnClickListener(this);
        fontChangeClickArea.setOnClickListener(this);
        bookmarkChangeClickArea.setOnClickListener(this);

        try {
            final MainViewModel mainViewModel = new ViewModelProvider(naActivity()).get(MainViewModel.class);
            if (!mainViewModel.onAppReady.hasBeenPosted()) {
                mainViewModel.onAppReady.postValue(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }

        backClickArea.setOnClickListener(null);
        shareClickArea.setOnClickListener(null);
        fontChangeClickArea.setOnClickListener(null);
        bookmarkChangeClickArea.setOnClickListener(null);

        AppRate.setArticleRead();
    }

    @Override
    public void onStop() {
        presenter.detach();

        super.onStop();
        presenter.setArticleFontSizeHandledOnInitialLoad(false);

        long articleReadTime = System.currentTimeMillis();
        double articleReadTimeInMinutes = (articleReadTime - articleOpenTime) / (60 * 1000d);
        double roundedTime = Math.ceil(articleReadTimeInMinutes);
    }

    @Override
    public void onDestroyView() {
        // Clears the font flag again, as onStop does.
        super.onDestroyView();
        presenter.setArticleFontSizeHandledOnInitialLoad(false);
    }

    @Override
    public void onDestroy() {
        // Clears the font flag again, as onStop does.
        super.onDestroy();
        presenter.setArticleFontSizeHandledOnInitialLoad(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Object tag = v.getTag();
        Clickable clickable = new Clickable(id, tag);
        presenter.onClick(clickable);
    }

    @Override
    public void onPageLoaded(String url) {
        // hide spinner
        if (progressBar != null) progressBar.setVisibility(View.GONE);

        if (!ivwtracked) {       // check to avoid multiple tracking for one article
            ivwtracked = true; // now tracking will happen only once

            Timber.d("Logging ivw Event");

            App.iombHybridBridge.configureWebViewForIOMbHybridMeasurement(webView);
        }

        if (!presenter.isArticleFontSizeHandledOnInitialLoad()) {
            presenter.setArticleFontSizeHandledOnInitialLoad(true);

            final SharedPreferencesModule sharedPreferencesModule = getSharedPreferencesModule();
            if (sharedPreferencesModule != null) {
                // When no size is stored, the Medium font type value is the default. The stored
                // long is cast to int for setArticleFontSize.
                long articleFontSizeValue = sharedPreferencesModule.getLongSynchronously(
                        "key_article_font_size",
                        ArticleFontType.Medium.getVal());

                setArticleFontSize((int) articleFontSizeValue);
            }
        }
    }

    public final SharedPreferencesModule getSharedPreferencesModule() {
        return App.getComponent()
                .getDataModule()
                .getSharedPreferencesModule();
    }

    @Override
    public void showPaywallForLinkedArticle() {
        showPaywallFragment(articleCard);
    }

    @Override
    public void loadUrlInModal(String url) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.openLinkInModal(url);
        }
    }

    @Override
    public void loadArticle(String url, Map<String, String> headers) {
        loadUrl(url, headers);
        prepareForNormalLoading();
    }

    @Override
    public void webViewClientShowProgress() {
    }

    @Override
    public void webViewClientHideProgress() {
    }

    @Override
    public void openPushUrl(String url, Map<String, String> headers) {
        // Updates the pager header before starting the load.
        prepareForNormalLoading();
        loadUrl(url, headers);
    }

    /**
     * Loads a URL into the WebView after preparing cookies, headers and parameters. A null URL is
     * ignored. The same URL again within 3000 ms is dropped: loads at 0 ms and 2000 ms produce one
     * load, and one at 3500 ms loads again. The font cookie is set first so the request already
     * carries it.
     */
    public final void loadUrl(String url, Map<String, String> headersMap) {
        if (url == null) {
            return;
        }

        if (lastArticleUrl != null && lastArticleUrl.equals(url) && System.currentTimeMillis() - lastLoadTime < 3000) {
            return;
        }

        try {
            final SharedPreferencesModule sharedPreferencesModule = getSharedPreferencesModule();
            if (sharedPreferencesModule != null) {
                long articleFontSizeValue = sharedPreferencesModule.getLongSynchronously(
                        "key_article_font_size",
                        ArticleFontType.Medium.getVal());

                setCookieForFontSize(url, (int) articleFontSizeValue);
            }
        } catch (NullPointerException n) {
            n.printStackTrace();
        }

        if (webView != null) {
            DataModule dataModule =
                    App.getComponent()
                            .getDataModule();
            // Null unless the current user is subscribed and a parameter value is configured.
            String plusSubscriberParam = getPlusUserQueryParam(dataModule);

            final FlavorConfiguration flavorConfiguration = FlavorConfigurator.Companion.configuration();

            if (flavorConfiguration.sendUrlRequestAsReferer()) {
                // A null map is replaced by a new one; a given map is changed in place.
                if (headersMap == null) headersMap = new HashMap<>();
                headersMap.put("Referer", flavorConfiguration.urlReferer());
            }

            if (plusSubscriberParam != null) {
                url = Util.maybeAddParameter(url, plusSubscriberParam);
            }

            // Both flavor flags must be on. The "ci=true" parameter is added first, then the
            // consent parameter goes into the URL anchor.
            if (flavorConfiguration.useGdprConsentManager() && flavorConfiguration.addCiQueryParamToArticleUrl()) {
                url = Util.maybeAddParameter(url, "ci=true");

                url = Util.addAnchor(url, dataModule.getConsentManagement().getCMPParameter(getActivity()));
            }

            System.out.println("COOKIIIII: LOAD 2 url=" + lastArticleUrl + " ;cookie=" + (!CookieHelper.getInstance().getAuthCookie().isEmpty()));
            // The timestamp and URL are stored before loadUrl, so a call made during this load
            // already sees them.
            lastLoadTime = System.currentTimeMillis();
            lastArticleUrl = url;
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url, headersMap);
        }
    }

    /**
     * Returns "plusSubscriber=<config value>" only for a logged-in subscribed user with a
     * non-empty config value; a value "abc" gives "plusSubscriber=abc". Otherwise it returns null.
     */
    public static String getPlusUserQueryParam(DataModule dataModule) {

        UserRepository userRepository = dataModule.getUserRepository();
        final String plusSubscriberArticleParam = App.getFirebaseDataHolder().config.plusSubscriberArticleParam;

        if (userRepository != null &&
                plusSubscriberArticleParam != null &&
                !plusSubscriberArticleParam.isEmpty()) {

            User user = dataModule.getUserRepository().getCurrentUser();

            if (user != null && user.isSubscribed) {
                return "plusSubscriber=" + plusSubscriberArticleParam;
            }
        }

        return null;
    }

    /**
     * Covers the article with a paywall child fragment. It does nothing if the container is
     * already visible, or if the activity or the arguments are missing. Logged-in users get the
     * test-phase paywall and others the regular one; both use the same teaser data and differ only
     * in the last factory argument.
     */
    public final void showPaywallFragment(final ArticleCard card) {
        System.out.println("[ArticleFragment] showPaywallFragment");

        String authCookie = CookieHelper.getInstance().getAuthCookie();
        DebugLogger.Companion.getInstance().addRecord("[ArticleFragment] showPaywallFragment hasAuthCookie=" + (authCookie != null && !authCookie.isEmpty()));
        DebugLogger.Companion.getInstance().addUserStateRecord("[ArticleFragment]");

        if (paywallContainer.getVisibility() == View.VISIBLE) {
            System.out.println("[ArticleFragment] alreadyShown");
            return;
        }
        // if Activity is not there for some reason
        // or args are missing.. then we should not continue.
        BaseActivity baseActivity = (BaseActivity) getActivity();

        if (baseActivity == null || getArguments() == null) {
            System.out.println("[ArticleFragment] params missing");
            return;
        }

        String resortId = getArguments().getString("resortId", "");

        BaseFragment paywallFragment;
        if (presenter.isUserLoggedIn) {
            PaywallTeaserData data = new PaywallTeaserData(
                    card,
                    resortId,
                    card.articleId,
                    card.pictureUrl,
                    card.topic,
                    card.title,
                    presenter.user != null,
                    true
            );
            paywallFragment = PaywallTestphaseFragment.newInstance(data, null, 0, false);
        } else {
            PaywallTeaserData data = new PaywallTeaserData(
                    card,
                    resortId,
                    card.articleId,
                    card.pictureUrl,
                    card.topic,
                    card.title,
                    presenter.user != null,
                    true
            );
            paywallFragment = PaywallFragment.newInstance(data, null, 0, true);
        }

        try {
            paywallContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);

            int paywallConentContainerId = paywallContainer.findViewById(R.id.paywall_content_container).getId();

            // Both paywall kinds are added under the PaywallFragment tag, so hidePaywall finds
            // either one. Allowing state loss lets the add go through even after the state was
            // saved. If the add fails, the container stays visible and the WebView stays hidden.
            getChildFragmentManager()
                    .beginTransaction()
                    .add(paywallConentContainerId, paywallFragment, PaywallFragment.class.getSimpleName())
                    .commitNowAllowingStateLoss();
            System.out.println("[ArticleFragment] done");
        } catch (Exception e) {
            System.out.println("[ArticleFragment] " + e);
            Timber.e(e, "Error while attaching the PaywallFragment to ArticleFragment's childFragmentManager");
        }
    }

    /**
     * Removes the paywall child by tag, hides the container and shows the page again. With
     * reloadWebView true, the presenter reloads the article and the page reappears after 1 s.
     * Otherwise it shows at once.
     */
    public final void hidePaywall(boolean reloadWebView) {
        System.out.println("[ArticleFragment] hidePaywall " + reloadWebView);
        try {
            Fragment paywallFragment =
                    getChildFragmentManager()
                            .findFragmentByTag(PaywallFragment.class.getSimpleName());
            if (paywallFragment != null) {
                // commitNow throws when state was already saved; that case is only logged, and the
                // container is hidden anyway.
                getChildFragmentManager()
                        .beginTransaction()
                        .remove(paywallFragment)
                        .commitNow();
            }
        } catch (Exception e) {
            System.out.println("[ArticleFragment] hide paywall " + e);
            Timber.e("Error while removing PaywallFragment from ArticleFragment's childFragmentManager");
        }

        paywallContainer.setVisibility(View.GONE);
        if (reloadWebView) {
            webView.setVisibility(View.INVISIBLE);
            presenter.loadAfterLogin();
            webView.postDelayed(() -> {
                webView.setVisibility(View.VISIBLE);
            }, 1000);
        } else {
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void close() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void shareUrl() {
        if (articleCard == null || articleCard.title == null || articleCard.shareUrl == null) {
            Timber.e("Title or share Url is null. cannot share the url.");
            return;
        }

        if (useLongTextToShare) {
            if (shareLongText != null) {
                String longText = shareLongText;
                if (longText.contains("[title]")) {
                    longText = longText.replaceAll("\\[*title?]", articleCard.title);
                }
                if (longText.contains("[url]")) {
                    longText = longText.replaceAll("\\[*url?]", articleCard.shareUrl);
                }
                shareContent(subjectLine, longText);
            }
        } else {
            if (shortText != null) {
                String text = shortText;
                if (text.contains("[title]")) {
                    text = text.replaceAll("\\[*title?]", articleCard.title);
                }
                if (text.contains("[url]")) {
                    text = text.replaceAll("\\[*url?]", articleCard.shareUrl);
                }

                shareContent(subjectLine, text);
            }
        }

        App.getComponent()
                .getDataModule()
                .getTrackingRepository()
                .trackShare(articleCard.shareUrl, "artikel");
    }

    /**
     * Sends plain text through a chooser titled with the share_article_title string.
     */
    public final void shareContent(String subject, String content) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(intent, getString(R.string.share_article_title)));
    }

    @Override
    public boolean setWebViewConfigsAndInit(String userAgentSuffix, ConfigurationManager.CookieConfig cookieConfig) {
        return initWebView(userAgentSuffix, cookieConfig);
    }

    @Override
    public void hideProgresBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Works only after onCreateView has set progressBar.
     */
    public void showProgresBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void changeArticleFontSize() {
        // open the font management screen
        naActivity().openFragmentBottomInBottomOut(new ArticleFontManagerFragment());
    }

    @Override
    public void setArticleFontSize(int fontSize) {

        String articleUrl = webView.getUrl();
        final boolean cookieSet = setCookieForFontSize(articleUrl, fontSize);

        // method name to call
        String methodName = "fontSizeChanged";

        String jsScriptMethodName = "typeof " + methodName + " == 'function'";

        // call the page's font size handler if it exists, otherwise reload when the cookie changed
        webView.evaluateJavascript(jsScriptMethodName, value -> {
            if (value.equalsIgnoreCase("true")) {
                String js = methodName + "(" + fontSize + ")";
                webView.evaluateJavascript(js, o -> {
                    System.out.println("onReceiveValue " + o + " for url: " + articleUrl);
                });
            } else if (cookieSet) {
                System.out.println("COOKIIIII: RELOAD 3");
                webView.reload();
            }
        });
    }

    // returns true if cookies did not have a pp_fs value matched
    public final boolean setCookieForFontSize(String url, int fontSize) {
        String valueMatcher = "pp_fs";
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager == null || url == null) {
            return false;
        }

        valueMatcher += "=";

        String taContactCookie = cookieManager.getCookie(url);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        cookieManager.setCookie(url, valueMatcher + fontSize);
        return taContactCookie == null || !taContactCookie.contains(valueMatcher + fontSize);
    }

    /**
     * Error events are sent only when the flavor enables WebView error tracking.
     */
    public final void logWebViewError(Bundle bundle) {
        final FlavorConfiguration configuration = FlavorConfigurator.Companion.configuration();
        if (configuration.trackWebViewErrors()) {
            App.getComponent()
                    .getDataModule()
                    .getTrackingRepository()
                    .trackEvent("article_webview", bundle);
        }
    }

    /**
     * Called from page JavaScript with JSON of the form {"articleData": {...}}. WebView runs such
     * calls off the UI thread, so the paywall and bookmark updates are posted to the UI handler.
     * The card field is replaced before that post. Parse errors are logged and leave the card as
     * it was.
     */
    @JavascriptInterface
    public void openArticle(String articleInfo) {
        try {
            JSONObject object = new JSONObject(articleInfo);
            System.out.println("[ArticleFragment] openArticle " + object);
            JSONObject articleData = object.getJSONObject("articleData");
            articleCard = new Gson().fromJson(articleData.toString(), ArticleCard.class);
            App.getApplication().uiHandler.post(() -> {
                try {
                    checkPaywall();
                    setupBookmarks();
                } catch (Exception e) {
                    Timber.e(e);
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Sets up the WebView client, the JavaScript bridge, the chrome client, cookies and settings
     * on every call. Remote debugging is on only in debuggable builds.
     */
    public final boolean initWebView(String userAgentSuffix, ConfigurationManager.CookieConfig cookieConfig) {
        WebView.setWebContentsDebuggingEnabled(
                (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webViewClient = new CustomWebViewClient(this, presenter, error -> {
            // The error callback has two cases. Once firstTimeCheck is set, a non-401 error only
            // hides progressLayout. On the first callback, or on any 401, firstTimeCheck is set; a
            // 401 shows the paywall and any other error runs checkPaywall. Returning null
            // satisfies the callback's Kotlin Unit return type.
            if (!(!firstTimeCheck || error.equals(CustomWebViewClient.Companion.getERROR_HTTP_401()))) {
                progressLayout.setVisibility(View.GONE);
            } else {
                firstTimeCheck = true;
                if (error.equals(CustomWebViewClient.Companion.getERROR_HTTP_401())) {
                    System.out.println("[ArticleFragment] 401 error code");
                    showPaywallFragment(articleCard);
                } else {
                    checkPaywall();
                }
            }
            return null;
        });

        webView.setWebViewClient(webViewClient);
        webView.addJavascriptInterface(this, "articleHandler");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Only warnings and errors are forwarded, with article details from the arguments.
                // A failure while filling the bundle still logs the fields already set. Returning
                // true marks every console message as handled.
                if (consoleMessage != null &&
                        (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING
                                || consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR)) {

                    Bundle bundle = new Bundle();
                    try {
                        bundle.putString("error_type", "onConsoleMessage");
                        // carrying over the other details to the bundle if initialized.
                        bundle.putString("console_message", consoleMessage.message());
                        bundle.putString("console_message_level", consoleMessage.messageLevel().name());
                        bundle.putString("console_message_src_id", consoleMessage.sourceId());
                        bundle.putString("console_message_src_ln", String.valueOf(consoleMessage.lineNumber()));
                        bundle.putString("article_id", getArguments().getString("articleId"));
                        bundle.putString("article_url", getArguments().getString("articleUrl"));
                        bundle.putString("article_title", getArguments().getString("articleTitle"));
                        bundle.putString("userAgent", webView.getSettings().getUserAgentString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    logWebViewError(bundle);
                }
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    // reference this for hiding the contents later on
                    customWebChromeClientCallback = callback;

                    // 1. show the video view in fullscreen
                    ((MainActivity) getActivity()).showFullScreenVideoView(view);

                    // 2. save the vertical scroll position of the webview to restore it
                    // when returning from the full screen video.
                    webviewScrollPosition = webView.getScrollY();
                }
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    // 1. hide the video view in fullscreen
                    if (customWebChromeClientCallback != null) {
                        customWebChromeClientCallback.onCustomViewHidden();
                    }

                    ((MainActivity) getActivity()).hideFullScreenVideoView();

                    // 2. reset the scroll back to the last scroll position
                    webView.postDelayed(() -> {
                        if (webView != null) {
                            webView.scrollTo(0, webviewScrollPosition);
                        }
                    }, 300);
                }
            }
        });

        // enable third party cookies
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        App.getComponent()
                .getDataModule()
                .getConsentManagement()
                .maybeHandleTraffectiveCMPCookie(cookieManager, getContext());
        // The tracking cookie value comes from the presenter's user status.
        CookieHelper.getInstance().setTrackingCookie(getUserStatusTrackingCookieValue());

        CookieSyncManager.createInstance(webView.getContext()).sync();

        WebSettings settings = webView.getSettings();
        // Appends the suffix to the system HTTP agent string, separated by "; ".
        settings.setUserAgentString(System.getProperty("http.agent") + "; " + userAgentSuffix);
        // Scaling of pages to fit other screens
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Enable support of zooming of the content inside the webview
        settings.setSupportZoom(App.getFirebaseDataHolder().config.webviewZoomIsEnabled);
        settings.setBuiltInZoomControls(true);
        // Support of the iframe based solutions
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);

        // Allows some mixed content on HTTPS pages and keeps file access off.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(false);
        settings.setDisplayZoomControls(false);

        if (isWebViewInitialized) {
            return false;
        }

        isWebViewInitialized = true;

        return true;
    }

    /**
     * Shows the paywall only when the card is premium and every one of these holds: the user is
     * not subscribed, the trial has expired, the config shows no active subscription and no
     * transferred subscription is active. If any of them fails, the paywall is hidden without a
     * reload.
     */
    public final void checkPaywall() {
        boolean isTrialExpiredUserLoggedIn = !presenter.isUserSubscribed && presenter.isTrialExpired && !ConfigurationManager.getInstance().isUserActiveSubscription() && !SubscriptionSync.Companion.getUserHasActiveTransferredSubscription();

        DebugLogger.Companion.getInstance().addRecord("isUserSubscribed=" + presenter.isUserSubscribed + "/" + presenter.isTrialExpired + "/" + ConfigurationManager.getInstance().isUserActiveSubscription() + "/" + SubscriptionSync.Companion.getUserHasActiveTransferredSubscription());

        if (articleCard.isPremium && isTrialExpiredUserLoggedIn) {
            showPaywallFragment(articleCard);
        } else {
            hidePaywall(false);
        }
    }

    /**
     * The value is read from the presenter.
     */
    public int getUserStatusTrackingCookieValue() {
        return presenter.userStatusTrackingCookieValue;
    }

    /**
     * Returns null when there are no arguments or no push data.
     */
    public final PushNotificationData getNotificationDataFromArgument() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getParcelable("pushNotificationData");
        }
        return null;
    }

    /**
     * Non-null only for fragments opened from push data.
     */
    public String getShareUrl() {
        PushNotificationData data = getNotificationDataFromArgument();
        if (data != null) {
            return data.getShareUrl();
        }
        return null;
    }

    /**
     * Non-null only for fragments opened from push data.
     */
    public String getPushedArticleTitle() {
        PushNotificationData data = getNotificationDataFromArgument();
        if (data != null) {
            return data.getPushArticleTitle();
        }
        return null;
    }

    /**
     * Updates the pager header when this fragment sits inside an ArticlePagerFragment. Any other
     * parent, or no parent, is ignored by the catch or the null check.
     */
    public final void prepareForNormalLoading() {
        try {
            ArticlePagerFragment articlePagerFragment = (ArticlePagerFragment) getParentFragment();
            if (articlePagerFragment != null) {
                articlePagerFragment.showShareIconAndCounter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void webViewHandleBackNavigation() {

    }

    /**
     * Returns false after stepping back in the WebView history. It returns true when there is no
     * history, so the caller handles back natively.
     */
    public boolean shouldHandleBackNavigationNatively() {
        boolean shouldGoBack = true;
        try {
            if (webView.canGoBack()) {
                shouldGoBack = false;
                webView.goBack();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return shouldGoBack;
    }

    /**
     * Works only after initWebView has created webViewClient. When Util.smartGoBack succeeds, the
     * paywall is hidden without a reload, and progressLayout is shown on top for 3 s while the
     * previous page loads.
     */
    public boolean goBackIfPossible() {
        boolean done = false;

        if (webViewClient != null) {
            if (webView.canGoBack()) {
                done = Util.smartGoBack(webView);
                if (done) {
                    hidePaywall(false);
                    progressLayout.setVisibility(View.VISIBLE);
                    progressLayout.bringToFront();
                    progressLayout.postDelayed(() -> progressLayout.setVisibility(View.GONE), 3000);
                }
            }
        }

        return done;
    }
}
