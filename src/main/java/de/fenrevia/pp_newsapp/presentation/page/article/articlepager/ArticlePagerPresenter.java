/*
 * Drives the article pager screen. From login, subscription, app-subscription and trial state, it
 * decides which articles become readable pages and which become paywall teasers, then hands the
 * list to the view as an ArticlePagerViewModel. attach must come first. handleUserLoggedIn or
 * handleUserNotLoggedIn then builds the list: through getRessort, or through
 * createResortPagerForPushAndLoad when the pager was opened from a push notification. Page
 * callbacks keep articlePosition current for share, font and bookmark actions, and swipes are
 * reported to tracking.
 */
package de.fenrevia.pp_newsapp.presentation.page.article.articlepager;

import android.os.Bundle;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.PushNotificationData;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigArticleFont;
import de.fenrevia.pp_newsapp.data.app.model.resortpager.ResortPager;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.data.app.model.ressort.PaywallTeaserData;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ResortPagerData;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ResortPagerPushData;
import de.fenrevia.pp_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.pp_newsapp.data.app.model.ressort.RootRessort;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.pp_newsapp.presentation.model.articlepager.ArticlePagerViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.article.bookmark.BookmarkService;
import de.fenrevia.pp_newsapp.presentation.page.article.bookmark.BookmarksPresenter;
import de.fenrevia.pp_newsapp.presentation.page.search.SearchHelper;
import de.fenrevia.pp_newsapp.util.Util;

import io.reactivex.disposables.CompositeDisposable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class ArticlePagerPresenter implements ArticlePagerViewGroup.OnPageChangeListener {
    public final TrackingRepository trackingRepository;
    public final SharedPreferencesModule sharedPreferencesModule;

    /**
     * Null before attach and after detach. onPageSelected, onClick, handleBookmarkAction,
     * handleRessort, handleBookmarksRessort and the push path use it without a null check, so they
     * must run while attached.
     */
    public ArticlePagerView view;
    /**
     * Also serves as the search query when isSearch is true, and the value "bookmarksRessortId"
     * selects the bookmark list.
     */
    public final String ressortId;
    /**
     * The current page index. It is the start position given to each view model, and share and
     * font actions act on it.
     */
    public int articlePosition;
    public final List<Ressort> ressorts;


    public final boolean isSearch;
    /**
     * Caches the first list built by createResortPager; the normal path never rebuilds it
     * afterwards.
     */
    public List<ResortPager> resortPagersList;

    //Paywall Test Phase
    public boolean isTrialExpired = true;
    /**
     * isTrialExpired starts true, so until handleUserLoggedIn reports otherwise, premium cards
     * become paywalls. daysUntilTrialEnd is used only for trial tracking.
     */
    public int daysUntilTrialEnd = 0;
    public boolean isUserLoggedIn = false;
    public boolean isUserSubscribed = false;
    public boolean userHasAppAbo = false;
    public User user;
    public PushNotificationData pushNotificationData;
    public boolean isSpinnerActive;
    /**
     * 1 after a subscription or app subscription is seen, 0 for trial or free users; it is never
     * reset by setUserAppAboStatus(false).
     */
    public int userStatusTrackingCookieValue;
    public FirebaseConfigArticleFont firebaseConfigArticleFont;
    public final BookmarkService bookmarkService = new BookmarkService();
    public final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public ArticlePagerPresenter(TrackingRepository trackingRepository, SharedPreferencesModule sharedPreferencesModule, String ressortId, int articlePosition, PushNotificationData pushNotificationData, List<Ressort> ressorts, boolean isSearch) {
        this.isSearch = isSearch;
        this.trackingRepository = trackingRepository;
        this.sharedPreferencesModule = sharedPreferencesModule;
        this.ressortId = ressortId;
        this.articlePosition = articlePosition;
        this.pushNotificationData = pushNotificationData;
        // A null list becomes empty so createResortPager can read its size and iterate safely.
        this.ressorts = ressorts == null ? new LinkedList<>() : ressorts;
    }


    public void attach(ArticlePagerView view) {
        this.view = view;
        // Uses the tracking repository from the app component, not the injected field.
        App.getComponent().getDataModule().getTrackingRepository().trackRessort("Artikelpager");
    }

    public void detach() {
        // Disposing a CompositeDisposable is final; anything added to it afterwards is disposed at
        // once.
        compositeDisposable.dispose();
        view = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (view != null) {
            // Shows a one-based number, so position 4 displays as 5.
            view.updateArticleCounter(position + 1);
        }
    }

    @Override
    public void onPageSelected(int position) {
        this.articlePosition = position;
        // The view refreshes the bookmark icon for the newly selected article.
        this.view.reloadBookmarkStatus();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only scroll state 2 reports the swipe event and a content view; all other states do
        // nothing.
        if (state == 2) {
            Bundle bundle = new Bundle();
            bundle.putString("swipe", "articlePager");
            TrackingRepository trackingRepository = App.getComponent().getDataModule().getTrackingRepository();
            trackingRepository.trackEvent("swipe", bundle);
            trackingRepository.trackContentView("Artikelpager");
        }
    }

    public void onClick(Clickable clickable) {
        // Clicks with any other id are ignored.
        switch (clickable.id) {
            case R.id.back_click_area:
                view.close();
                break;
            case R.id.share_click_area:
                view.shareArticleUrl(articlePosition);
                break;
            case R.id.font_change_click_area:
                view.changeFontForArticle(articlePosition);
                break;
            case R.id.btn_bookmark_article:
                view.bookmarkArticle();
                break;
        }
    }

    public void handleBookmarkAction(ArticleCard articleCard, String ressortId) {
        // Toggles the bookmark: an existing one is removed; otherwise the article is added only
        // while the bookmark limit allows it.
        if (bookmarkService.isBookmarked(articleCard.articleId, articleCard.articleUrl)) {
            bookmarkService.removeArticle(articleCard.articleId, articleCard.articleUrl);
            // The second argument is showToast: true for these user actions, false for silent
            // refreshes in reloadBookmarkStatus.
            view.onBookmarkStatusChanged(false, true);
        } else {
            if (BookmarksPresenter.Companion.canAddBookMarks()) {
                bookmarkService.addArticle(ressortId, articleCard);
                view.onBookmarkStatusChanged(true, true);
            } else {
                // When the limit is reached, nothing is stored and the view shows the limit
                // message instead.
                view.onBookmarkMaxSizeReachedError(BookmarksPresenter.Companion.getMaxItemReachedMessage());
            }
        }
    }

    public void reloadBookmarkStatus(String articleId, String articleUrl) {
        // Skipped while detached or when the article has no id.
        if (view != null && articleId != null) {
            view.onBookmarkStatusChanged(bookmarkService.isBookmarked(articleId, articleUrl), false);
        }
    }

    public void setSpinnerActive(boolean isSpinnerActive){
        this.isSpinnerActive = isSpinnerActive;
    }

    public void setUserAppAboStatus(boolean userHasAppAbo) {
        this.userHasAppAbo = userHasAppAbo;
        if (userHasAppAbo) {
            userStatusTrackingCookieValue = 1;
            trackingRepository.trackUserPaymentStatus("abo");
        }
    }

    /**
     * user must be non-null, since isSubscribed is read from it. The flags are set before the
     * pages are built because createRessortPager reads them.
     */
    public void handleUserLoggedIn(User user, boolean isTrailExpired) {
        this.user = user;
        isUserLoggedIn = true;
        isUserSubscribed = user.isSubscribed;
        this.isTrialExpired = isTrailExpired;

        if (isPagerOpenedForPushHandling()) {
            createResortPagerForPushAndLoad();
        } else {
            getRessort();
        }

        // Tracking runs after the build. The trial branch reports daysUntilTrialEnd, so
        // setTrialDaysLeft must be called beforehand to report the right count.
        if(isUserSubscribed){
            userStatusTrackingCookieValue = 1;
            trackingRepository.trackUserPaymentStatus("pass");
        }
        else if(!isTrailExpired){
            userStatusTrackingCookieValue = 0;
            trackingRepository.trackUserTrialStatus(daysUntilTrialEnd);
        }
        else{
            userStatusTrackingCookieValue = 0;
            trackingRepository.trackUserPaymentStatus("free");
        }
    }

    public void handleUserNotLoggedIn() {
        // isTrialExpired and userHasAppAbo keep their current values, so an earlier
        // app-subscription flag still unlocks premium cards.
        isUserLoggedIn = false;
        isUserSubscribed = false;
        if (isPagerOpenedForPushHandling()) {
            createResortPagerForPushAndLoad();
        } else {
            getRessort();
        }
    }

    public void getRessort() {
        // Bookmarks load asynchronously; the callback wraps them in one synthetic Ressort before
        // drawing.
        if (ressortId != null && ressortId.equals("bookmarksRessortId")) {
            BookmarksPresenter presenter = new BookmarksPresenter();
            presenter.attach(bookmarkedArticles -> handleBookmarksRessort(new Ressort("bookmarksRessortId", "", "", "", bookmarkedArticles)));
            presenter.fetchBookmarks();
        } else if (isSearch) {
            try {
                String protocol = "UTF-8";
                // The query is URL-encoded as UTF-8, so "a b" is sent as "a+b". An encoding
                // failure is only printed, and nothing is drawn.
                String q = URLEncoder.encode(ressortId, protocol);
                new SearchHelper().search(q, ressort -> {
                    // A null search result leaves the pager undrawn.
                    if (ressort != null) {
                        handleSearchRessort(ressort);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            handleRessort();
        }
    }

    public final void handleSearchRessort(RootRessort ressort) {
        List<ResortPager> data = createResortPager(ressort.ressorts);

        ArticlePagerViewModel viewModel = new ArticlePagerViewModel(data, articlePosition);
        if (view != null) {
            view.draw(viewModel);
        }
    }

    public void handleRessort() {
        Timber.d("handleRessort called");
        // Once a list has been built, calling this again draws nothing.
        if (resortPagersList == null) {
            List<ResortPager> data = createResortPager(ressorts);

            ArticlePagerViewModel viewModel = new ArticlePagerViewModel(data, articlePosition);
            Timber.d("ArticlePagerFragment handleRessort %s", articlePosition);
            view.draw(viewModel);
        }
    }

    public final void handleBookmarksRessort(Ressort ressort) {
        LinkedList<Ressort> ressorts = new LinkedList<>();
        ressorts.add(ressort);
        List<ResortPager> data = createResortPager(ressorts);

        ArticlePagerViewModel viewModel = new ArticlePagerViewModel(data, articlePosition);
        view.draw(viewModel);
    }

    public int getArticlePosition() {
        return articlePosition;
    }

    public final List<ResortPager> createResortPager(List<Ressort> ressorts) {
        // Because of the cache, the argument is ignored after the first build; a second call with
        // other ressorts returns the first list unchanged.
        if (resortPagersList != null) {
            return resortPagersList;
        }

        resortPagersList = new ArrayList<>();

        // With ressort blocks disabled, only the first ressort's articles are paged. With blocks
        // enabled, all ressorts' articles are concatenated in list order.
        if (!Util.isRessortsBlockEnabled()) {
            if (ressorts.size() > 0) {
                Ressort ressort = ressorts.get(0);
                createRessortPager(resortPagersList, ressort);
            }
        } else {
            for (Ressort ressort : ressorts) {
                createRessortPager(resortPagersList, ressort);
            }
        }
        return resortPagersList;
    }

    public final void createRessortPager(List<ResortPager> resortPagersList, Ressort ressort) {
        for (ArticleCard articleCard : ressort.articleCards) {
            // A card is readable when any of the three conditions holds. For example, a logged-out
            // user with the default expired trial and no app subscription gets a paywall for each
            // premium card and an article for every other card.
            if (isUserSubscribed | !isTrialExpired | userHasAppAbo) {
                resortPagersList.add(new ResortPager(new ResortPagerData(articleCard, ressort.id, ressort.title)));
            } else {
                if (articleCard.isPremium) {
                    // Passes user != null as the logged-in flag, so the adapter can pick the
                    // test-phase paywall for logged-in users.
                    PaywallTeaserData paywallData = new PaywallTeaserData(articleCard, ressort.id, articleCard.id, articleCard.pictureUrl, articleCard.topic, articleCard.title, user != null, true);
                    resortPagersList.add(new ResortPager(paywallData, null));
                } else
                    resortPagersList.add(new ResortPager(new ResortPagerData(articleCard, ressort.id, ressort.title)));
            }
        }
    }

    public final void createResortPagerForPushAndLoad() {
        List<ResortPager> resortPagersList = new ArrayList<>();
        // Applies the same access rule to the single pushed article. This list is not cached in
        // resortPagersList and always starts at page 0.
        if (isUserSubscribed | !isTrialExpired | userHasAppAbo) {
            resortPagersList.add(new ResortPager(new ResortPagerPushData(pushNotificationData)));
        } else {
            if (pushNotificationData.isPremium()) {
                // The teaser fields are null because a push has no article card; the push data is
                // carried alongside so the paywall page still receives it.
                PaywallTeaserData paywallData = new PaywallTeaserData(null, null, null, null, null, null, user != null, true);
                resortPagersList.add(new ResortPager(paywallData, pushNotificationData));
            } else
                resortPagersList.add(new ResortPager(new ResortPagerPushData(pushNotificationData)));
        }
        ArticlePagerViewModel viewModel = new ArticlePagerViewModel(resortPagersList, 0);
        view.draw(viewModel);
    }

    public void trackShare(String url){
        trackingRepository.trackShare(url, "artikel");
    }

    public void setTrialDaysLeft(int daysLeft) {
        // Takes effect only for tracking in a later handleUserLoggedIn call.
        this.daysUntilTrialEnd = daysLeft;
    }

    public boolean isPagerOpenedForPushHandling() {
        // A non-null push payload makes both login handlers take the push path instead of
        // getRessort.
        return pushNotificationData != null;
    }
}
