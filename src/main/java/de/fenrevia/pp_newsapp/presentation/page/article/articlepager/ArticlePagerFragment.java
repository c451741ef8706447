/*
 * Shows a swipeable list of article and paywall pages and drives a header bar for sharing, font
 * size and bookmarking the current page. Arguments from the bundle build an ArticlePagerPresenter
 * in onCreate. From onStart the presenter is attached and reads remote config, subscription and
 * trial state, then calls back into draw, counter and bookmark methods. The adapter created in
 * initViewPager is the source for every lookup of the current page. Share templates, the shared
 * title and the last bookmarked article id are kept in fields between these callbacks.
 */
package de.fenrevia.pp_newsapp.presentation.page.article.articlepager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.PushNotificationData;
import de.fenrevia.pp_newsapp.component.module.DataModule;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigArticleFont;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigBookmarkSettings;
import de.fenrevia.pp_newsapp.data.app.model.resortpager.ResortPager;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.data.app.model.ressort.PaywallTeaserData;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ResortPagerData;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ResortPagerPushData;
import de.fenrevia.pp_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.data.app.repository.user.UserRepository;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseFragment;
import de.fenrevia.pp_newsapp.presentation.model.articlepager.ArticlePagerViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.pp_newsapp.presentation.page.article.article.ArticlePresenter;
import de.fenrevia.pp_newsapp.presentation.page.article.articlefont.ArticleFontManagerFragment;
import de.fenrevia.pp_newsapp.presentation.page.article.bookmark.BookmarksPresenter;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.paywall.PaywallFragment;
import de.fenrevia.pp_newsapp.presentation.page.paywall.testphasealert.TestPhaseAlertFragment;
import de.fenrevia.pp_newsapp.util.AppRate;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.TrackingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

import timber.log.Timber;

/**
 * Hosts a pager of article and paywall pages for one ressort or push, and keeps the header
 * (counter, share, font size, bookmark) in step with the current page. Click listeners exist only
 * between onResume and onPause, and the presenter only between onCreate and onDestroy.
 */
@Deprecated
public class ArticlePagerFragment extends BaseFragment implements ArticlePagerView, View.OnClickListener {


    public ArticlePagerViewGroup articleViewGroup;

    public ArticlePagerAdapter viewPagerAdapter;
    public TextView articleCounter;

    public RelativeLayout backClickArea;
    public ImageView backButton;

    public RelativeLayout shareClickArea;
    public RelativeLayout fontChangeClickArea;
    public ImageView fonSizeChangeImageView;
    public RelativeLayout bookmarkChangeClickArea;
    public ImageView ivBookmarkArticle;
    public ImageView ivShareIcon;
    /**
     * Chooses which configured template shareUrl fills: shareLongText when true, shortText
     * otherwise.
     */
    public boolean useLongTextToShare;
    /**
     * Set by shareArticleUrl just before shareUrl runs; shareUrl refuses to share while it is
     * null.
     */
    public String title;
    public String subjectLine;
    public String shortText;
    public String shareLongText;
    public RelativeLayout articleHeaderContainer;
    /**
     * Built in onCreate only when arguments exist and cleared in onDestroy, so any callback after
     * onDestroy sees null.
     */
    public ArticlePagerPresenter presenter;
    public ConfigurationManager configurationManager;
    /**
     * Id of the article whose bookmark icon was last set; starts empty so the first real id always
     * triggers an icon refresh.
     */
    public String currentlyDisplayedArticleId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments no presenter is built, because every presenter input comes from this
        // bundle.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        PushNotificationData pushNotificationData = arguments.getParcelable("pushNotificationData");
        DataModule dataModule = App.getComponent().getDataModule();
        String ressortId = arguments.getString("ressortId");
        int articlePosition = arguments.getInt("articlePosition");

        // The presenter only learns whether a "searchId" key exists, not its value.
        presenter = new ArticlePagerPresenter(dataModule.getTrackingRepository(),
                dataModule.getSharedPreferencesModule(), ressortId, articlePosition,
                pushNotificationData, getRessorts(), arguments.containsKey("searchId"));

        // Counts one content view per fragment creation, not per page swiped.
        App.getComponent().getDataModule().getTrackingRepository().trackContentView("Ressortpager");
    }

    @Override
    public void onRefreshUserSettings() {
        super.onRefreshUserSettings();
        // setupForCurrentUser parses the trial end date with Long.parseLong, so a non-numeric
        // value throws; here it is caught and printed so a settings refresh cannot crash the
        // screen.
        try {
            setupForCurrentUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the "resort_list" argument, a JSON array of Ressort, into a mutable LinkedList; a
     * missing bundle, missing key or empty string all give null.
     */
    public final List<Ressort> getRessorts() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return null;
        }

        String ressortListJson = arguments.getString("resort_list", "");
        if (ressortListJson.isEmpty()) {
            return null;
        } else {
            Gson g = new Gson();
            // For input "[]" Gson yields a zero-length array and the method returns an empty list
            // rather than null.
            Ressort[] ressortList = g.fromJson(ressortListJson, Ressort[].class);
            List<Ressort> list = new LinkedList<Ressort>();
            Collections.addAll(list, ressortList);
            return list;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_article_pager, container, false);

        articleViewGroup = (ArticlePagerViewGroup) view.findViewById(R.id.article_viewpager);
        articleCounter = (TextView) view.findViewById(R.id.article_counter);
        articleHeaderContainer = (RelativeLayout) view.findViewById(R.id.article_header_container);
        backClickArea = (RelativeLayout) view.findViewById(R.id.back_click_area);
        backButton = view.findViewById(R.id.backButton);
        shareClickArea = (RelativeLayout) view.findViewById(R.id.share_click_area);
        fontChangeClickArea = (RelativeLayout) view.findViewById(R.id.font_change_click_area);
        bookmarkChangeClickArea = view.findViewById(R.id.btn_bookmark_article);
        ivBookmarkArticle = view.findViewById(R.id.iv_bookmark_article);
        fonSizeChangeImageView = view.findViewById(R.id.font_size_change_imageview);
        ivShareIcon = view.findViewById(R.id.ivShareIcon);
        // Starts hidden; showShareIconAndCounter reveals it later only if the font config has
        // featureEnabled set.
        fontChangeClickArea.setVisibility(View.GONE);
        setupBookmarks();
        return view;
    }

    /**
     * Shows the bookmark area only when remote config has bookmark settings with enabled true; if
     * the holder or config is null the visibility stays as inflated.
     */
    public final void setupBookmarks() {
        try {
            FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
            if (firebaseDataHolder != null) {
                FirebaseConfig config = firebaseDataHolder.config;
                if (config != null) {
                    FirebaseConfigBookmarkSettings bookmarkSettings = config.bookmarkSettings;
                    if (bookmarkSettings != null && bookmarkSettings.getEnabled()) {
                        bookmarkChangeClickArea.setVisibility(View.VISIBLE);
                    } else {
                        bookmarkChangeClickArea.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading the config hides the button; the null check covers a
            // failure before the view was found.
            if (bookmarkChangeClickArea != null) {
                bookmarkChangeClickArea.setVisibility(View.GONE);
            }
            e.printStackTrace();
        }
    }

    /**
     * The tint helpers differ only in the style key passed to LayoutUtils, which resolves it to a
     * tint.
     */
    public final void applyBackButtonTint(ImageView btn) {
        LayoutUtils.setImageTintList(btn, "articlePager.backArrowTint");
    }

    public final void applyBookmarkButtonTint(ImageView btn) {
        LayoutUtils.setImageTintList(btn, "articlePager.navBarIconTint");
    }

    public final void applyTextSizeChangeIconTint() {
        LayoutUtils.setImageTintList(fonSizeChangeImageView, "articlePager.fontSizeIconTint");
    }

    /**
     * Runs on every onStart, after presenter.attach, so the presenter is attached before it is
     * handed subscription, spinner and font settings.
     */
    public final void addObservers() {
        // Must be assigned before setupForCurrentUser, which reads it to check the active
        // subscription.
        configurationManager = ConfigurationManager.getInstance();
        presenter.setUserAppAboStatus(configurationManager.isUserActiveSubscription());
        setStyles();
        presenter.setSpinnerActive(App.getFirebaseDataHolder().config.articleLoadingSpinnerConfig);
        // Stored on the presenter, where showShareIconAndCounter reads it to decide font button
        // visibility.
        setupFontSizeManagement(App.getFirebaseDataHolder().config.articleFontManage);
        final ConfigurationManager.SharingTextConfiguration configuration = configurationManager.createTextConfiguration();
        // If no sharing texts are configured, the four share fields keep earlier values; on a
        // first start they stay null and false, so shareUrl shares nothing.
        if (configuration.getConfigSharingTexts() != null) {
            subjectLine = configuration.getConfigSharingTexts().getSubjectLine();
            shortText = configuration.getConfigSharingTexts().getShortText();
            shareLongText = configuration.getConfigSharingTexts().getLongText();
            useLongTextToShare = configuration.getConfigSharingTexts().getShareWithLongText();
        }
        setupForCurrentUser();
    }

    /**
     * Tells the presenter whether the user is logged in, subscribed or in a trial, and may open
     * the trial alert; a missing data module or repository skips all of it.
     */
    public final void setupForCurrentUser() {

        DataModule dataModule = App.getComponent().getDataModule();
        if (dataModule == null) {
            return;
        }
        final UserRepository userRepository = dataModule.getUserRepository();
        if (userRepository == null) {
            return;
        }

        final User user = userRepository.getCurrentUser();
        if (user != null) {
            // The trial branch runs only when neither the user record nor the configuration
            // manager reports a subscription.
            if (!user.isSubscribed && !configurationManager.isUserActiveSubscription()) {
                Timber.d("Need to check trial time");
                // Both sides are in seconds: the clock is divided down from milliseconds to
                // compare with the stored end date. For example, now 1000 and end 1500 gives now
                // <= end, so nonInterceptPage becomes false while the trial runs.
                final long now = System.currentTimeMillis() / 1000L;
                final long end = Long.parseLong(user.getTestPeriodEndDate());
                int daysTrialEndsIn = user.getDaysUntilTrialEnd();
                boolean nonInterceptPage = true;

                // Zero or negative days left skips both the alert and the presenter's day count.
                if (daysTrialEndsIn > 0) {
                    maybeOpenTestPhaseAlertFragment(user.userId, daysTrialEndsIn);
                    presenter.setTrialDaysLeft(daysTrialEndsIn);
                }

                if (now <= end) {
                    nonInterceptPage = false;
                }

                presenter.handleUserLoggedIn(user, nonInterceptPage);

            } else {
                // Subscribed users are always passed as non-intercepting.
                presenter.handleUserLoggedIn(user, true);
            }
        } else {
            presenter.handleUserNotLoggedIn();
        }
    }

    public final void setupFontSizeManagement(FirebaseConfigArticleFont articleFontInfo) {
        presenter.firebaseConfigArticleFont = articleFontInfo;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attach precedes addObservers because the latter immediately calls presenter setters that
        // may render into this view.
        presenter.attach(this);
        addObservers();
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingUtils.trackScreenView("ArticlePagerFragment");
        // Listeners are set here and removed in onPause, so header taps are only delivered while
        // the fragment is resumed.
        backClickArea.setOnClickListener(this);
        shareClickArea.setOnClickListener(this);
        fontChangeClickArea.setOnClickListener(this);
        bookmarkChangeClickArea.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        backClickArea.setOnClickListener(null);
        shareClickArea.setOnClickListener(null);
        fontChangeClickArea.setOnClickListener(null);
        bookmarkChangeClickArea.setOnClickListener(null);
        // Marks an article as read for the rating prompt on every pause, whichever page is
        // showing.
        AppRate.setArticleRead();

        super.onPause();
    }

    @Override
    public void onStop() {
        // Pairs with attach in onStart; the presenter object itself survives until onDestroy.
        presenter.detach();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        presenter = null;
        super.onDestroy();
    }

    /**
     * Rebuilds the adapter through initViewPager, then jumps to the requested page. With an empty
     * or null list the pager is left empty and the counter is not updated.
     */
    @Override
    public void draw(ArticlePagerViewModel articleList) {
        initViewPager(articleList);
        // The number of pages kept alive beside the visible one comes from the build flavor
        // configuration.
        articleViewGroup.setOffscreenPageLimit(FlavorConfigurator.Companion.configuration().articlePagerOffscreenPageLimit());
        viewPagerAdapter.setData(articleList.resortPagerList);
        if (articleList.resortPagerList != null && !articleList.resortPagerList.isEmpty()) {
            int position = articleList.articlePosition;
            articleViewGroup.setCurrentItem(position);
            viewPagerAdapter.notifyDataSetChanged();
            // articlePosition is zero-based, while the counter shows one-based numbers, so index 2
            // is shown as 3.
            updateArticleCounter(position + 1);
        }
    }

    @Override
    public void close() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Fills the chosen template's [title] and [url] placeholders and opens the share chooser.
     * Nothing is shared if the selected template is null.
     */
    public void shareUrl(String url) {
        if (title == null || url == null) {
            Timber.e("Title or share Url is null. cannot share the url.");
            return;
        }
        // The configured texts are templates; fill in a copy so they stay reusable.
        if (useLongTextToShare) {
            if (shareLongText != null) {
                String shareText = shareLongText;
                if (shareText.contains("[title]")) {
                    // quoteReplacement makes a '$' or '\' inside the title insert literally
                    // instead of being read as a group reference.
                    shareText = shareText.replaceAll("\\[*title?]", Matcher.quoteReplacement(title));
                }

                if (shareText.contains("[url]")) {
                    // The same literal quoting applies to the URL, which can contain characters
                    // special to regex replacement.
                    shareText = shareText.replaceAll("\\[*url?]", Matcher.quoteReplacement(url));
                }

                shareContent(subjectLine, shareText);
            }

        } else {
            if (shortText != null) {
                String shareText = shortText;
                if (shareText.contains("[title]")) {
                    shareText = shareText.replaceAll("\\[*title?]", Matcher.quoteReplacement(title));
                }

                if (shareText.contains("[url]")) {
                    shareText = shareText.replaceAll("\\[*url?]", Matcher.quoteReplacement(url));
                }
                shareContent(subjectLine, shareText);
            }
        }
    }

    /**
     * Sends plain text with a subject through the system chooser, so the user picks the target
     * app.
     */
    public final void shareContent(String subjectLine, String shareText) {
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectLine);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(sendIntent,
                getString(R.string.share_article_title)));


    }

    @Override
    public void shareArticleUrl(int resortPagerIndex) {
        if (viewPagerAdapter != null) {

            String shareUrl = null;
            // The adapter's title is the default; push handling may replace it below.
            title = viewPagerAdapter.getArticleTitle(resortPagerIndex);

            Fragment currentPage = viewPagerAdapter.getItem(resortPagerIndex);
            if (currentPage instanceof ArticleFragment) {
                ArticleFragment currentFragment = (ArticleFragment) currentPage;
                shareUrl = currentFragment.getShareUrl();

                // For a pushed article the fragment's own URL is kept and only the title comes
                // from the push; otherwise a card URL, when present, overrides the fragment's URL.
                if (presenter.isPagerOpenedForPushHandling()) {

                    title = currentFragment.getPushedArticleTitle();
                } else {
                    ArticleCard articleCard = viewPagerAdapter.getArticleCard(resortPagerIndex);
                    if (articleCard != null) {
                        shareUrl = articleCard.shareUrl;
                    }
                }
            } else if (currentPage instanceof PaywallFragment) {
                PaywallFragment currentFragment = (PaywallFragment) currentPage;
                shareUrl = currentFragment.getShareUrl();

                if (presenter.isPagerOpenedForPushHandling()) {
                    PushNotificationData data = currentFragment.getNotificationDataFromArgument();

                    // For a pushed paywall page the push data supplies both title and URL, but
                    // only if it can be read from the fragment arguments.
                    if (data != null) {
                        title = data.getPushArticleTitle();
                        shareUrl = data.getShareUrl();
                    }
                } else {
                    ArticleCard articleCard = viewPagerAdapter.getArticleCard(resortPagerIndex);
                    if (articleCard != null) {
                        shareUrl = articleCard.shareUrl;
                    }
                }
            }


            if (shareUrl != null) {
                // Share and tracking both use the rewritten URL, so analytics records what the
                // user actually sent.
                shareUrl = updateShareUrl(shareUrl);
                shareUrl(shareUrl);
                presenter.trackShare(shareUrl);
            }

        }

    }

    /**
     * Forces https, then applies the article presenter's own rewrite; a null input is returned
     * unchanged.
     */
    public final String updateShareUrl(String articleShareUrl) {
        if (articleShareUrl != null) {
            articleShareUrl = articleShareUrl.replace("http://", "https://");
            articleShareUrl = ArticlePresenter.replaceArticleShareUrl(articleShareUrl);
        }
        return articleShareUrl;
    }

    @Override
    public void updateArticleCounter(int position) {
        String title = position + " / " + viewPagerAdapter.getCount();
        articleCounter.setText(title);
        // A hidden counter is revealed one second later, not at once; a visible one just gets its
        // new text.
        if (articleCounter.getVisibility() == View.INVISIBLE) {
            new Handler().postDelayed(() -> articleCounter.setVisibility(View.VISIBLE), 1000);
        }
        updateArticleBookMarkSymbol(position - 1);
    }

    /**
     * Sets the bookmark icon for the visible page. The page type is read at the pager's current
     * item, while a regular article's card is read at the passed position.
     */
    public final void updateArticleBookMarkSymbol(int position) {
        if (BookmarksPresenter.Companion.isBookMarkEnabled()) {
            if (viewPagerAdapter == null) {
                return;
            }
            int index = articleViewGroup.getCurrentItem();
            ResortPager resortPagerPage = viewPagerAdapter.getRessortPager(index);
            if (resortPagerPage != null) {
                ResortPagerData resortPagerData = resortPagerPage.resortPagerData;
                PaywallTeaserData paywallTeaserData = resortPagerPage.paywallData;
                ResortPagerPushData resortPagerPushData = resortPagerPage.resortPagerPushData;

                String articleId = null;
                String articleUrl = null;
                // The first non-null source wins: ressort article data, then paywall data with its
                // own or the push card, then push page data.
                if (resortPagerData != null) {
                    ArticleCard articleCard = viewPagerAdapter.getArticleCard(position);
                    if (articleCard != null) {
                        articleId = articleCard.articleId;
                        articleUrl = articleCard.articleUrl;
                    }
                } else if (paywallTeaserData != null) {
                    ArticleCard articleCard = paywallTeaserData.articleCard;
                    if (articleCard != null && articleCard.articleId != null) {
                        articleId = articleCard.articleId;
                        articleUrl = articleCard.articleUrl;
                    } else if (resortPagerPage.pushNotificationData != null && resortPagerPage.pushNotificationData.getArticleCard() != null) {
                        articleId = resortPagerPage.pushNotificationData.getArticleCard().articleId;
                        articleUrl = resortPagerPage.pushNotificationData.getArticleCard().articleUrl;
                    }
                } else if (resortPagerPushData != null && resortPagerPushData.articleCard != null) {
                    articleId = resortPagerPushData.articleCard.articleId;
                    articleUrl = resortPagerPushData.articleCard.articleUrl;
                }

                if (articleId != null && articleUrl != null) {
                    // Skips the lookup when the id equals the one already shown, so repeated
                    // counter updates on the same page do not query bookmarks again.
                    if (!articleId.isEmpty() && !currentlyDisplayedArticleId.equals(articleId)) {
                        ivBookmarkArticle.setVisibility(View.VISIBLE);
                        Timber.d("Article id is %s", articleId);
                        currentlyDisplayedArticleId = articleId;
                        boolean isBookMarked = BookmarksPresenter.Companion.isArticleBookmarked(articleId, articleUrl);
                        ivBookmarkArticle.setImageResource(isBookMarked ? R.drawable.ic_bookmarked : R.drawable.ic_bookmark);
                    }
                } else {
                    // Hides the icon when the page has no id or URL, such as a paywall page
                    // without any card.
                    ivBookmarkArticle.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void changeFontForArticle(int position) {
        // Opens the font manager sheet with an empty bundle, so the sheet gets no information
        // about the page.
        final Bundle b = new Bundle();
        final Fragment fragment = new ArticleFontManagerFragment();
        fragment.setArguments(b);
        naActivity().openFragmentBottomInBottomOut(fragment);
    }

    @Override
    public void onBookmarkMaxSizeReachedError(String message) {
        // An empty or null message shows nothing; a real one goes to showMessage, which then
        // leaves the icon untouched.
        if (message != null && !message.isEmpty()) {
            showMessage(false, message);
        }
    }

    @Override
    public void bookmarkArticle() {
        if (viewPagerAdapter == null) {
            return;
        }
        int index = articleViewGroup.getCurrentItem();
        ResortPager resortPagerPage = viewPagerAdapter.getRessortPager(index);
        if (resortPagerPage != null) {
            ResortPagerPushData resortPagerPushData = resortPagerPage.resortPagerPushData;
            ArticleCard articleCard = null;
            String ressortId = "";
            ResortPagerData resortPagerData = resortPagerPage.resortPagerData;
            if (resortPagerData != null) {
                articleCard = resortPagerData.articleCard;
                ressortId = resortPagerData.resortId;
            } else {
                PaywallTeaserData paywallData = resortPagerPage.paywallData;
                if (paywallData != null) {
                    articleCard = paywallData.articleCard;
                    ressortId = paywallData.ressortId;

                    // When a paywall page has no card of its own, the push card is used with a
                    // random UUID standing in as ressort id, so the id check below still passes.
                    if (articleCard == null &&
                            resortPagerPage.pushNotificationData != null &&
                            resortPagerPage.pushNotificationData.getArticleCard() != null) {
                        articleCard = resortPagerPage.pushNotificationData.getArticleCard();
                        ressortId = UUID.randomUUID().toString();
                    }
                }
            }

            // A card with a missing or empty id, or an empty ressort id, falls back to the push
            // page data if that has a card.
            if (articleCard != null &&
                    articleCard.articleId != null && !articleCard.articleId.isEmpty() &&
                    ressortId != null && !ressortId.isEmpty()) {
                presenter.handleBookmarkAction(articleCard, ressortId);
            } else if (resortPagerPushData != null &&
                    resortPagerPushData.articleCard != null) {
                presenter.handleBookmarkAction(resortPagerPushData.articleCard, resortPagerPushData.ressortId);
            }
        }
    }

    @Override
    public void reloadBookmarkStatus() {
        int index = articleViewGroup.getCurrentItem();
        ResortPager resortPagerPage = viewPagerAdapter.getRessortPager(index);
        if (resortPagerPage != null) {
            ResortPagerData resortPagerData = resortPagerPage.resortPagerData;
            PaywallTeaserData paywallTeaserData = resortPagerPage.paywallData;
            if (resortPagerData != null) {
                ArticleCard articleCard = resortPagerData.articleCard;
                String articleId = articleCard.articleId;
                String articleUrl = articleCard.articleUrl;
                presenter.reloadBookmarkStatus(articleId, articleUrl);
            } else {

                if (paywallTeaserData != null) {
                    ArticleCard articleCard = paywallTeaserData.articleCard;
                    if (articleCard != null && articleCard.articleId != null) {
                        String articleId = articleCard.articleId;
                        String articleUrl = articleCard.articleUrl;
                        presenter.reloadBookmarkStatus(articleId, articleUrl);
                    } else {
                        onBookmarkStatusChanged(false, false);
                    }
                } else {
                    onBookmarkStatusChanged(false, false);
                }
            }
        }
    }

    @Override
    public void onBookmarkStatusChanged(boolean isAdded, boolean emitQuickMessage) {
        if (emitQuickMessage) {
            showMessage(isAdded, null);
        }
    }

    /**
     * With a null message the icon follows isAdded and the text comes from the configured added or
     * removed title; with a message the icon stays and the message is shown.
     */
    public final void showMessage(boolean isAdded, String message) {
        // Update bookmarkArticle icon.
        if (message == null) {
            ivBookmarkArticle.setImageResource(isAdded ? R.drawable.ic_bookmarked : R.drawable.ic_bookmark);
        }

        String snackBarMessage = "";
        FirebaseConfigBookmarkSettings bookmarkSettings = App.getFirebaseDataHolder().config.bookmarkSettings;
        if (bookmarkSettings != null) {
            // Disabled bookmarks return after the icon update, so no snackbar is shown. Missing
            // settings still show a snackbar with empty text.
            if (!bookmarkSettings.getEnabled()) {
                return;
            }
            if (message != null) {
                snackBarMessage = message;
            } else {
                snackBarMessage = isAdded ? bookmarkSettings.getBookmarkAddedTitle() : bookmarkSettings.getBookmarkRemovedTitle();
            }
        }

        View view = getView();
        if (view != null) {
            // The text passes through Html.fromHtml, so configured titles may contain HTML markup.
            Snackbar snackbar = Snackbar.make(view, Html.fromHtml(snackBarMessage), Snackbar.LENGTH_LONG);

            App.styleManager.setBackground(snackbar.getView(), "articlePager.quickMsgBkg");

            // Set text color.
            try {
                TextView textView = snackbar.getView().findViewById(com.cleverpush.R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                App.styleManager.applyStyle(textView, "articlePager.notificationOverlayText");
            } catch (Exception e) {
                e.printStackTrace();
            }

            snackbar.show();
        }
    }


    @Override
    public void onClick(View view) {
        if (presenter != null) {
            presenter.onClick(new Clickable(view.getId(), view.getTag()));
        }
    }

    /**
     * Creates a fresh adapter on every call, so pages from an earlier draw are not reused. The
     * presenter is both adapter owner and page-change listener, which is how swipes reach it.
     */
    public final void initViewPager(ArticlePagerViewModel list) {
        viewPagerAdapter = new ArticlePagerAdapter(getChildFragmentManager(), presenter);
        articleViewGroup.setPageMargin(0);
        viewPagerAdapter.setData(list.resortPagerList);
        articleViewGroup.setAdapter(viewPagerAdapter);
        articleViewGroup.setOnPageChangeListener(this.presenter);

        // Needs the adapter assigned above, since reloadBookmarkStatus reads the current page from
        // it.
        reloadBookmarkStatus();
    }

    public final void setStyles() {
        // All header colours and tints come from style keys, so the look is set by configuration,
        // not by the layout.
        App.styleManager.setBackground(articleHeaderContainer, "articlePager.navigationBarBackgroundColor");
        App.styleManager.applyStyle(articleCounter, "articlePager.articleCount");
        applyBookmarkButtonTint(ivBookmarkArticle);
        applyBackButtonTint(backButton);
        applyTextSizeChangeIconTint();
        LayoutUtils.setImageTintList(ivShareIcon, "articlePager.shareIconTint");
    }

    public void showShareIconAndCounter() {
        // Shows the share area unconditionally; font and bookmark areas follow remote config, and
        // font visibility is unchanged when no font config is stored.
        shareClickArea.setVisibility(View.VISIBLE);

        FirebaseConfigArticleFont firebaseConfigArticleFont = presenter.firebaseConfigArticleFont;
        if (firebaseConfigArticleFont != null) {
            fontChangeClickArea.setVisibility(firebaseConfigArticleFont.featureEnabled ? View.VISIBLE : View.GONE);
        }

        FirebaseConfigBookmarkSettings bookmarkSettings = App.getFirebaseDataHolder().config.bookmarkSettings;
        if (bookmarkSettings != null && bookmarkSettings.getEnabled()) {
            bookmarkChangeClickArea.setVisibility(View.VISIBLE);
        } else {
            bookmarkChangeClickArea.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the trial alert at most once per configured interval and user. The intervals are
     * sorted in descending order and the first one not above the days left is chosen. For
     * intervals [1, 3, 7] and 5 days left, 7 is skipped, 3 matches, and the loop stops whether or
     * not the alert is shown.
     */
    public final void maybeOpenTestPhaseAlertFragment(String userId, int daysTrialEndsIn) {
        SharedPreferencesModule prefsModule = App.getComponent().getDataModule().getSharedPreferencesModule();
        ConfigurationManager.TrialAlertConfig config = ConfigurationManager.createTrialAlertConfig();
        if (config.getTrialAlertTriggerIntervals() != null && !config.getTrialAlertTriggerIntervals().isEmpty()) {
            // The sort works in place on the list the config returns.
            Collections.sort(config.getTrialAlertTriggerIntervals(), Collections.reverseOrder());
            for (int interval : config.getTrialAlertTriggerIntervals()) {
                if (daysTrialEndsIn >= interval) {
                    if (!isIntervalUsed(userId, interval, prefsModule)) {
                        openTestPhaseAlertScreen(daysTrialEndsIn);
                        setIntervalAlreadyUsed(userId, interval, prefsModule);
                    }
                    return;
                }
            }
        }
    }

    public final void setIntervalAlreadyUsed(String userId, int interval, SharedPreferencesModule prefsModule) {
        if (prefsModule != null) {
            // The key joins prefix, interval and user id; interval 3 with user "u1" gives
            // "testPhaseAlertPrefix-3u1".
            prefsModule.putBooleanSynchronously("testPhaseAlertPrefix-" + interval + userId, true);
        }
    }

    public final boolean isIntervalUsed(String userId, int intervalDays, SharedPreferencesModule prefsModule) {
        return prefsModule.getBooleanSynchronously("testPhaseAlertPrefix-" + intervalDays + userId);
    }

    /**
     * Passes the remaining trial days to the alert through the "daysLeft" argument.
     */
    public final void openTestPhaseAlertScreen(int daysLeftToTestPhaseEnds) {
        final Bundle b = new Bundle();
        b.putInt("daysLeft", daysLeftToTestPhaseEnds);
        final Fragment fragment = new TestPhaseAlertFragment();
        fragment.setArguments(b);
        naActivity().openFragmentBottomTopInBottomOut(fragment);
    }

    @Override
    public void refreshContent() {
        super.refreshContent();
        presenter.setUserAppAboStatus(configurationManager.isUserActiveSubscription());
        viewPagerAdapter.setData(new ArrayList<>());
        presenter.handleRessort();
    }

    /**
     * Lets the visible ArticleFragment decide about back navigation. The presenter's article
     * position is used as an index into the child fragment list, and any failure there is logged
     * and treated as native handling.
     */
    public boolean shouldHandleBackNavigationNatively() {

        try {
            int page = presenter.getArticlePosition();
            Fragment currentFragment = getChildFragmentManager().getFragments().get(page);
            if (currentFragment instanceof ArticleFragment) {
                ArticleFragment fragment = (ArticleFragment) currentFragment;
                return fragment.shouldHandleBackNavigationNatively();
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        // Pages that are not ArticleFragment, such as paywall pages, always leave back handling to
        // the default.
        return true;
    }
}
