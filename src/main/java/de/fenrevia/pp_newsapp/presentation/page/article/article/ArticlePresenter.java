/*
 * Drives one article page. attach stores the view, registers a font-size broadcast receiver, and
 * sets up the web view with the user agent and cookie config before it loads the article URL with
 * optional Basic auth headers. User state arrives through handleUserLoggedIn,
 * handleUserNotLoggedIn, setUserAppAboStatus and setTrialDaysLeft, which also report payment or
 * trial status to TrackingRepository and feed isUserLicensed, which gates the linked-article
 * paywall. Clicks are routed by view id to view actions, and bookmarks go through a
 * BookmarkService the presenter owns. detach drops the view and unregisters the receiver; onClick
 * and handleBookmarkAction expect an attached view.
 */
package de.fenrevia.pp_newsapp.presentation.page.article.article;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigArticleFont;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigPayWallForLinkedArticles;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.article.articlefont.ArticleFontType;
import de.fenrevia.pp_newsapp.presentation.page.article.bookmark.BookmarkService;
import de.fenrevia.pp_newsapp.presentation.page.article.bookmark.BookmarksPresenter;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.purchase.SubscriptionSync;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.PushUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Presenter of one article page: user and licence state, the article URL with its headers,
 * bookmarks, font size and tracking.
 */
public class ArticlePresenter {
    public final SharedPreferencesModule sharedPreferencesModule;
    public final TrackingRepository trackingRepository;
    public final String articleId;
    public final String title;
    public final String articleType;
    public final String publishDate;
    public final String articleModificationDate;
    public final String resortTitle;
    public final boolean isPremium;
    // Only articles opened from a list carry the "articleUrl" argument; pushes and deep links don't.
    public final String argArticleUrl;
    public final String shareUrl;
    /**
     * Starts as the constructor's articleUrl and can be replaced by overrideArticleUrl;
     * loadArticle and trackRessort read whatever value is current.
     */
    public String articleUrl;

    public ArticleView view;

    /**
     * Until handleUserLoggedIn runs, the trial counts as expired, so isUserLicensed then depends
     * only on the subscription and abo flags.
     */
    public boolean isTrialExpired = true;
    public int daysUntilTrialEnd = 0;
    public boolean isUserLoggedIn;
    public boolean isUserSubscribed;
    public boolean userHasAppAbo;
    public boolean isSpinnerActive;
    public User user;
    /**
     * Set to 1 for subscribed or app-abo users and to 0 for logged-in users without a
     * subscription; it stays 0 until one of those methods runs.
     */
    public int userStatusTrackingCookieValue;
    /**
     * Only ever assigned from outside; while it is null, the font-change click does nothing.
     */
    public FirebaseConfigArticleFont firebaseConfigArticleFont;
    public boolean articleFontSizeHandledOnInitialLoad;
    public final BookmarkService bookmarkService = new BookmarkService();
    /**
     * Non-null exactly while it is registered, which lets registerFontChangeReceiver and detach
     * avoid registering or unregistering it twice.
     */
    public BroadcastReceiver fontChangeBroadcastReceiver;

    public ArticlePresenter(SharedPreferencesModule sharedPreferencesModule, TrackingRepository trackingRepository,
                            String articleId, String title, String articleType, String publishDate,
                            String articleModificationDate, String resortTitle, String articleUrl, boolean isPremium,
                            String argArticleUrl, String shareUrl, boolean userIsLoggedIn, boolean userIsSubscribed,
                            boolean userHasAbo, boolean spinnerActive) {
        this.sharedPreferencesModule = sharedPreferencesModule;
        this.trackingRepository = trackingRepository;
        this.articleId = articleId;
        this.title = title;
        this.articleType = articleType;
        this.publishDate = publishDate;
        this.articleModificationDate = articleModificationDate;
        this.resortTitle = resortTitle;
        this.articleUrl = articleUrl;
        this.isPremium = isPremium;
        this.argArticleUrl = argArticleUrl;
        this.shareUrl = shareUrl;
        this.isUserLoggedIn = userIsLoggedIn;
        this.isUserSubscribed = userIsSubscribed;
        this.userHasAppAbo = userHasAbo;
        this.isSpinnerActive = spinnerActive;
    }

    public void attach(ArticleView view) {
        this.view = view;
        // The receiver is registered before the view and web view checks, so detach must still be
        // called even when attach returns early.
        registerFontChangeReceiver();

        ConfigurationManager.CookieConfig cookieConfig = ConfigurationManager.createCookieConfig();
        String userAgent = App.getFirebaseDataHolder().config.userAgent;

        // A null view or a false from setWebViewConfigsAndInit stops here, so the article loads
        // only after the web view has accepted the user agent and cookie config.
        if (view == null || !view.setWebViewConfigsAndInit(userAgent, cookieConfig)) {
            return;
        }

        loadArticle();
    }

    public void detach() {
        // With view null, later loadArticle, setSpinnerActive and font broadcasts no longer reach
        // the old view.
        view = null;
        if (fontChangeBroadcastReceiver != null) {
            App.getApplication().unregisterReceiver(fontChangeBroadcastReceiver);
            fontChangeBroadcastReceiver = null;
        }
    }

    /**
     * A size saved on the font screen, opened over the article, is applied to the open article.
     */
    public final void registerFontChangeReceiver() {
        // A repeated attach reuses the existing receiver instead of registering a second one.
        if (fontChangeBroadcastReceiver != null) {
            return;
        }
        fontChangeBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (view != null) {
                    // The size is read from preferences rather than from the intent, defaulting to
                    // ArticleFontType.Medium's value, and the stored long is narrowed to an int.
                    view.setArticleFontSize(sharedPreferencesModule.getLongSynchronously(
                            "key_article_font_size", ArticleFontType.Medium.getVal()).intValue());
                }
            }
        };
        // The receiver is registered on the application context, not the view, so only detach
        // removes it; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        ContextCompat.registerReceiver(App.getApplication(), fontChangeBroadcastReceiver,
                new IntentFilter("pp_article_change_font_size"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void onClick(Clickable clickable) {
        // Ids other than these four are ignored.
        switch (clickable.id) {
            case R.id.back_click_area:
                view.close();
                break;
            case R.id.share_click_area:
                view.shareUrl();
                break;
            case R.id.font_change_click_area:
                // The font click is honoured only when the config has been set and its
                // featureEnabled flag is true.
                if (firebaseConfigArticleFont != null && firebaseConfigArticleFont.featureEnabled) {
                    view.changeArticleFontSize();
                }
                break;
            case R.id.btn_bookmark_article:
                view.bookmarkArticle();
                break;
        }
    }

    public final void loadArticle() {
        if (view == null) {
            return;
        }
        // A null argArticleUrl selects openPushUrl, otherwise the view's loadArticle is used; both
        // paths get a freshly built header map.
        if (argArticleUrl == null) {
            view.openPushUrl(articleUrl, getHeaders());
        } else {
            view.loadArticle(articleUrl, getHeaders());
        }
    }

    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        FirebaseConfig config = App.getFirebaseDataHolder().config;
        String baseAuth = FlavorConfigurator.Companion.configuration().baseAuth();
        // Basic auth is added when either config flag asks for it and the flavor supplies a
        // non-empty credential; addAuthHeaderForArticles is a Boolean, so null counts as false.
        // For example, useBaseAuthForArticles false with addAuthHeaderForArticles null yields an
        // empty map.
        if ((config.useBaseAuthForArticles || Boolean.TRUE.equals(config.addAuthHeaderForArticles)) && !baseAuth.isEmpty()) {
            // NO_WRAP keeps the Base64 text on one line, because a line break would break the
            // header value; getBytes uses the platform default charset.
            headers.put("Authorization", "Basic " + Base64.encodeToString(baseAuth.getBytes(), Base64.NO_WRAP));
        }
        return headers;
    }

    public void overrideArticleUrl(String url) {
        // A null url keeps the previous one, and a new value only takes effect at the next
        // loadArticle, for example through loadAfterLogin.
        if (url != null) {
            articleUrl = url;
        }
    }

    public void loadAfterLogin() {
        loadArticle();
    }

    public void setSpinnerActive(boolean isSpinnerActive) {
        this.isSpinnerActive = isSpinnerActive;
        // Only switching the spinner off reaches the view; switching it on just records the flag.
        if (!isSpinnerActive && view != null) {
            view.hideProgresBar();
        }
    }

    public void setUserAppAboStatus(boolean userHasAppAbo) {
        this.userHasAppAbo = userHasAppAbo;
        // Passing false clears the flag but leaves userStatusTrackingCookieValue and tracking
        // unchanged.
        if (userHasAppAbo) {
            userStatusTrackingCookieValue = 1;
            trackingRepository.trackUserPaymentStatus("abo");
        }
    }

    public void setTrialDaysLeft(int daysLeft) {
        // Call this before handleUserLoggedIn, which passes the stored count to
        // trackUserTrialStatus.
        this.daysUntilTrialEnd = daysLeft;
    }

    public void handleUserLoggedIn(User user, boolean isTrialExpired) {
        this.user = user;
        isUserLoggedIn = true;
        // user must be non-null, since its isSubscribed field is read directly.
        isUserSubscribed = user.isSubscribed;
        this.isTrialExpired = isTrialExpired;

        // Subscription takes precedence over the trial: a subscribed user with a running trial is
        // tracked as "pass", and only unsubscribed users with an unexpired trial get trial
        // tracking, for example with 5 days if setTrialDaysLeft(5) ran first.
        if (isUserSubscribed) {
            userStatusTrackingCookieValue = 1;
            trackingRepository.trackUserPaymentStatus("pass");
        } else if (!isTrialExpired) {
            userStatusTrackingCookieValue = 0;
            trackingRepository.trackUserTrialStatus(daysUntilTrialEnd);
        } else {
            userStatusTrackingCookieValue = 0;
            trackingRepository.trackUserPaymentStatus("free");
        }
    }

    public void handleUserNotLoggedIn() {
        // Resets the login and subscription flags but not userHasAppAbo, so an app abo still
        // licenses a logged-out user.
        user = null;
        isUserLoggedIn = false;
        isUserSubscribed = false;
        isTrialExpired = true;
    }

    public final boolean isUserLicensed() {
        // Any one of four sources licenses the user: a subscription, a running trial, an app abo,
        // or a transferred subscription reported by SubscriptionSync.
        return isUserSubscribed || !isTrialExpired || userHasAppAbo
                || SubscriptionSync.Companion.getUserHasActiveTransferredSubscription();
    }

    public void showPayWallForLinkedArticle() {
        FirebaseConfigPayWallForLinkedArticles payWallForLinkedArticles = App.getFirebaseDataHolder().config.payWallForLinkedArticles;
        // The paywall needs an attached view, a config block whose active flag is exactly TRUE,
        // and an unlicensed user; in every other case nothing happens.
        if (view != null && payWallForLinkedArticles != null && Boolean.TRUE.equals(payWallForLinkedArticles.active)
                && !isUserLicensed()) {
            view.showPaywallForLinkedArticle();
        }
    }

    public void handleBookmarkAction(ArticleCard articleCard, String ressortId) {
        // Works as a toggle matched by id and URL: a bookmarked card is removed even when the
        // limit is reached, while adding first checks canAddBookMarks and otherwise shows the
        // limit message without changing any bookmarks.
        if (bookmarkService.isBookmarked(articleCard.articleId, articleCard.articleUrl)) {
            bookmarkService.removeArticle(articleCard.articleId, articleCard.articleUrl);
            view.onBookmarkStatusChanged(false, true);
        } else if (BookmarksPresenter.Companion.canAddBookMarks()) {
            bookmarkService.addArticle(ressortId, articleCard);
            view.onBookmarkStatusChanged(true, true);
        } else {
            view.onBookmarkMaxSizeReachedError(BookmarksPresenter.Companion.getMaxItemReachedMessage());
        }
    }

    public void trackRessort() {
        // The ressort is tracked only when it has a title, but the artikel_lesen event is always
        // sent, with null bundle values where fields are missing.
        if (resortTitle != null) {
            trackingRepository.trackRessort(resortTitle);
        }

        Bundle bundle = new Bundle();
        bundle.putString("artikel_id", articleId);
        bundle.putString("artikel_title", title);
        bundle.putString("artikel_ressort", resortTitle);
        bundle.putString("artikel_type", articleType);
        // Uses the current articleUrl, so an earlier overrideArticleUrl changes the value that is
        // reported.
        bundle.putString("artikel_url", articleUrl);
        trackingRepository.trackEvent("artikel_lesen", bundle);
    }

    public boolean isArticleFontSizeHandledOnInitialLoad() {
        return articleFontSizeHandledOnInitialLoad;
    }

    /**
     * Only stored and returned here; the presenter itself never sets or reads the flag.
     */
    public void setArticleFontSizeHandledOnInitialLoad(boolean handled) {
        this.articleFontSizeHandledOnInitialLoad = handled;
    }

    public static String replaceArticleShareUrl(String shareUrl) {
        // Static delegate to PushUtils.refineShareUrl that uses no presenter state.
        return PushUtils.refineShareUrl(shareUrl);
    }
}
