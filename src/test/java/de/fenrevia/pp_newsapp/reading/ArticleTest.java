/*
 * Tests that open articles through a teaser tap, a link in a page or the article pager, then check
 * the ArticleFragment's WebView through Robolectric's ShadowWebView. They cover the loaded URL
 * with its query and consent fragment, the Referer header and cookies, how the webViewClient
 * handles links and HTTP auth, the paywall, and the share intents. Each test starts its own
 * activity with Ui.start or Ui.launch, logged out or with a subscriber's login. The helpers build
 * article card JSON, follow a plus link from an open article, and pick the shown page of the
 * pager.
 */
package de.fenrevia.pp_newsapp.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigWebViewHtAccess;
import de.fenrevia.pp_newsapp.presentation.page.article.article.ArticleFragment;
import de.fenrevia.pp_newsapp.presentation.page.article.articlepager.ArticlePagerFragment;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.presentation.page.paywall.PaywallFragment;
import de.fenrevia.pp_newsapp.presentation.page.website.WebsiteFragment;

/** Reading an article, sharing it, the article pager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArticleTest {

    @Test
    public void aTeaserTapLoadsTheArticleWithItsCookiesAndBackClosesIt() {
        // Started without credentials, so the reader is logged out.
        MainActivity activity = Ui.start();
        Ui.tap("Stadtrat beschließt den Haushalt");

        ArticleFragment article = Ui.opened(activity, ArticleFragment.class);
        ShadowWebView web = shadowOf(article.webView);
        String url = AppRun.backend().url() + "/articles/a101.html";
        // The article URL gets the query ci=true and a fragment that lists the consents.
        assertEquals(url + "?ci=true#consent=ivw,googleAndFirebaseAnalytics,alteTra,cleverpush", web.getLastLoadedUrl());
        assertEquals("android-app://de.echo.newsapp", web.getLastAdditionalHttpHeaders().get("Referer"));
        // The cookies are read for the article URL itself, so they must have been set for that
        // page's host.
        String cookies = CookieManager.getInstance().getCookie(url);
        assertTrue(cookies, cookies.contains("pp_fs=100") && cookies.contains("pptr_ivw=on"));

        activity.onBackPressed();
        AppRun.settle();
        // Ui.opened gives null once back has removed the article.
        assertNull(Ui.opened(activity, ArticleFragment.class));
    }

    @Test
    public void linksInTheArticleFollowTheConfiguredRules() {
        MainActivity activity = Ui.start();
        Ui.tap("Stadtrat beschließt den Haushalt");
        ArticleFragment article = Ui.opened(activity, ArticleFragment.class);
        String base = AppRun.backend().url();

        // A link to another backend article returns false, so it loads in the same WebView.
        assertFalse(article.webViewClient.shouldOverrideUrlLoading(article.webView, Ui.request(base + "/articles/a103.html", true)));
        // An outside link returns true and starts an activity whose data is that link.
        assertTrue(article.webViewClient.shouldOverrideUrlLoading(article.webView, Ui.request("https://example.org/", true)));
        assertEquals("https://example.org/", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        // A backend page under /pages/ also returns true, but it opens in a WebsiteFragment that
        // loads the page.
        assertTrue(article.webViewClient.shouldOverrideUrlLoading(article.webView, Ui.request(base + "/pages/datenschutz.html", true)));
        AppRun.settle();
        WebsiteFragment modal = Ui.opened(activity, WebsiteFragment.class);
        assertEquals(base + "/pages/datenschutz.html", shadowOf(modal.webView).getLastLoadedUrl());
    }

    @Test
    public void theSiteLoginGoesOnlyToThePublishersHosts() {
        MainActivity activity = Ui.start();
        FirebaseConfigWebViewHtAccess siteLogin = new FirebaseConfigWebViewHtAccess();
        siteLogin.username = "redaktion";
        siteLogin.password = "vorschau";
        // The site login is put into the Firebase config before the article is opened.
        App.getFirebaseDataHolder().config.firebaseConfigWebViewHtAccess = siteLogin;
        Ui.tap("Stadtrat beschließt den Haushalt");
        ArticleFragment article = Ui.opened(activity, ArticleFragment.class);

        List<String> sent = new ArrayList<>();
        // The handler only records the credentials it gets, so the test can see which requests
        // received them.
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override public void proceed(String username, String password) { sent.add(username + ":" + password); }
        };
        article.webViewClient.onReceivedHttpAuthRequest(article.webView, handler, "ads.example.org", "Werbung");
        article.webViewClient.onReceivedHttpAuthRequest(article.webView, handler, Uri.parse(AppRun.backend().url()).getHost(), "Vorschau");
        // Only the request from the backend's host gets the credentials; the request from the ad
        // host gets none.
        assertEquals(List.of("redaktion:vorschau"), sent);
    }

    @Test
    public void aSubscriberGetsThePlusParameter() {
        MainActivity activity = Ui.start("abo@example.com", "abo2024");
        Ui.tap("Stadtrat beschließt den Haushalt");

        String url = AppRun.backend().url() + "/articles/a101.html";
        // For a subscriber, plusSubscriber=true is placed before ci=true in the query.
        assertTrue(shadowOf(Ui.opened(activity, ArticleFragment.class).webView).getLastLoadedUrl()
                .startsWith(url + "?plusSubscriber=true&ci=true"));
    }

    @Test
    public void aPlusLinkShowsThePaywallToALoggedOutReader() {
        ArticleFragment article = followPlusLink(Ui.start());
        assertEquals(View.VISIBLE, article.paywallContainer.getVisibility());
        // The paywall is a child fragment of the article under the tag "PaywallFragment".
        assertTrue(article.getChildFragmentManager().findFragmentByTag("PaywallFragment") instanceof PaywallFragment);
    }

    @Test
    public void aPlusLinkOpensTheArticleForASubscriber() throws Exception {
        ActivityController<MainActivity> app = Ui.launch("abo@example.com", "abo2024");
        // a cold start asks for the userData cookie before the saved login is back; coming back to the app asks again
        app.pause().stop().start().resume();
        AppRun.settle();
        // For the subscriber the paywall container stays GONE after the plus link.
        assertEquals(View.GONE, followPlusLink(app.get()).paywallContainer.getVisibility());
        // The backend answers the plus page with status 200.
        assertEquals(200, AppRun.pageStatus(AppRun.backend().url() + "/articles/a102.html?plus=true"));
    }

    @Test
    public void shareSendsTheFilledTemplate() {
        MainActivity activity = Ui.start();
        Ui.tap("Stadtrat beschließt den Haushalt");
        Ui.tap(Ui.opened(activity, ArticleFragment.class), R.id.share_click_area);

        // Share opens a chooser that wraps an ACTION_SEND intent carrying the title and the URL.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Stadtrat beschließt den Haushalt " + AppRun.backend().url() + "/articles/a101.html",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // a link in the page opens another article in the same fragment; its share names that one
        String base = AppRun.backend().url() + "/articles/";
        // The JSON wraps a card under "articleData", as a link in the page would pass it.
        Ui.opened(activity, ArticleFragment.class).openArticle("{\"articleData\":" + card("a103", false, base) + "}");
        AppRun.settle();
        Ui.tap(Ui.opened(activity, ArticleFragment.class), R.id.share_click_area);
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The title "Artikel a103" comes from the card helper.
        assertEquals("Artikel a103 " + base + "a103.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void thePagerShowsPremiumPagesBehindThePaywallSharesOverHttpsAndSwipes() {
        MainActivity activity = Ui.start();
        String base = AppRun.backend().url() + "/articles/";
        Bundle args = new Bundle();
        args.putString("ressortId", "politik");
        // Position 1 is the second of the three cards, so the counter reads "2 / 3".
        args.putInt("articlePosition", 1);
        // One ressort with three cards, where only a102 is premium.
        args.putString("resort_list", "[{\"id\":\"politik\",\"title\":\"Politik\",\"articleCards\":["
                + card("a101", false, base) + "," + card("a102", true, base) + "," + card("a103", false, base) + "]}]");
        ArticlePagerFragment pager = new ArticlePagerFragment();
        pager.setArguments(args);
        activity.openFragmentBottomInBottomOut(pager);
        AppRun.settle();

        assertEquals("2 / 3", pager.articleCounter.getText().toString());
        assertTrue(currentPage(pager) instanceof PaywallFragment);
        pager.shareClickArea.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected share URL is the card's shareUrl with http changed to https.
        assertEquals("Artikel a102 " + base.replace("http:", "https:") + "a102.html", share.getStringExtra(Intent.EXTRA_TEXT));

        // The page changes without animation, and settle lets the new page resume.
        pager.articleViewGroup.setCurrentItem(2, false);
        AppRun.settle();
        assertEquals("3 / 3", pager.articleCounter.getText().toString());
        // The query is split off, so only the page address is compared.
        assertEquals(base + "a103.html", shadowOf(((ArticleFragment) currentPage(pager)).webView).getLastLoadedUrl().split("\\?")[0]);
    }

    private static ArticleFragment followPlusLink(MainActivity activity) {
        Ui.tap("Stadtrat beschließt den Haushalt");
        ArticleFragment article = Ui.opened(activity, ArticleFragment.class);
        // The plus link is passed straight to the webViewClient, as if tapped in the page, and
        // settled so the paywall or the article has time to appear.
        article.webViewClient.shouldOverrideUrlLoading(article.webView,
                Ui.request(AppRun.backend().url() + "/articles/a102.html?plus=true", true));
        AppRun.settle();
        return article;
    }

    /**
     * Builds a card's JSON where id and articleId are the same, viewType is SMALL, the title is
     * "Artikel <id>", and articleUrl and shareUrl are both base + id + ".html".
     */
    private static String card(String id, boolean premium, String base) {
        return "{\"id\":\"" + id + "\",\"articleId\":\"" + id + "\",\"viewType\":\"SMALL\",\"title\":\"Artikel " + id
                + "\",\"articleUrl\":\"" + base + id + ".html\",\"shareUrl\":\"" + base + id + ".html\",\"isPremium\":" + premium + "}";
    }

    private static Fragment currentPage(ArticlePagerFragment pager) {
        // The pager's child fragments can include more than the page on screen, so the resumed one
        // is taken as current; null if none is resumed.
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (page.isResumed()) {
                return page;
            }
        }
        return null;
    }
}
