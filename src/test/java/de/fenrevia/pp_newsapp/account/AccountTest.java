/*
 * Drives the whole app under Robolectric against the stub backend to check the account flows. Each
 * test seeds a returning user, optionally with stored credentials, launches MainActivity and then
 * acts as the user through helpers that settle the main looper after each step. Views are looked
 * up in AppRun's live windows, topmost first, so dialogs win over the activity. webViewLoads
 * replays the article load: it fetches the URL with the app's cookies and passes the status to the
 * WebViewClient, so a 401 brings the paywall and a 200 unlocks the article.
 */
package de.fenrevia.pp_newsapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.presentation.page.website.WebsiteFragment;

/** Paywall, login, test-period login, logout, profile tab and its options, trial alert and the userData cookie. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    /**
     * Teaser title of the article the tests treat as paywalled: logged out or with an expired
     * trial its page answers 401, logged in it answers 200.
     */
    private static final String PREMIUM = "Landtag streitet über die Schulreform"; // a102
    /**
     * Set by each launch; back() and the started-intent checks use it, so it must point at the
     * current launch.
     */
    private static MainActivity activity;
    /**
     * The same message is expected for empty fields and for a wrong password.
     */
    private static final String LOGIN_ERROR = "E-Mail-Adresse oder Passwort ist falsch.";

    @Test
    public void loggedOutUserGetsThePaywallAndItsLoginOptionUnlocksTheArticle() throws Exception {
        // No stored credentials, so the app starts logged out.
        start(null, null);
        openTeaser(PREMIUM);
        // After the 401, the paywall replaces the article web view, which the next checks expect
        // to be gone.
        assertEquals(401, webViewLoads());
        List<String> texts = AppRun.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("So lesen Sie weiter", "Anmelden", "Kostenlos testen", "Abo kaufen")));
        assertNull(shown(R.id.article_web_view));
        // The purchase option opens the offer screen; back returns to the paywall, so the login
        // option can be tried next.
        click(shown(R.id.paywall_button_purchase));
        assertTrue(AppRun.visibleTexts().contains("Wählen Sie Ihr Angebot"));
        back();

        click(shown(R.id.paywall_option_a_button));
        type("abo@example.com", "abo2024");
        click(shown(R.id.login_area));
        // A 200 shows the login put a cookie on the backend URL, since pageStatus sends whatever
        // CookieManager holds for it.
        assertEquals(200, webViewLoads());
        assertNull(shown(R.id.paywall_container));
    }

    @Test
    public void expiredTrialUserGetsTheTestPhasePaywallAndNoSignedCookie() throws Exception {
        // Stored credentials of an account whose trial has expired; the launch logs it in, yet no
        // userData cookie is set.
        start("alt@example.com", "alt2024");
        assertNotNull(App.getComponent().getDataModule().getUserRepository().getCurrentUser());
        assertFalse(String.valueOf(cookies()).contains("userData="));
        openTeaser(PREMIUM);
        assertEquals(401, webViewLoads());
        List<String> texts = AppRun.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Ihre Testphase ist abgelaufen.", "Angebot wählen")));
        // The free-trial offer isn't shown again to this user.
        assertFalse(texts.contains("Kostenlos testen"));
    }

    @Test
    public void loginFromTheDrawerUnlocksPremiumArticlesAndLogoutLocksThemAgain() throws Exception {
        start(null, null);
        // Window 0 is the activity's own window, since windows() lists them bottom first.
        assertEquals("Anmelden", openDrawerAccountItem());
        click(AppRun.windows().get(0).findViewById(R.id.menu_account_item_layout));

        // With empty fields the error shows and no user name is stored.
        click(shown(R.id.login_area)); // empty fields: error, no request
        assertTrue(AppRun.visibleTexts().contains(LOGIN_ERROR));
        assertFalse(prefs().contains("USER_NAME"));

        type("abo@example.com", "wrong");
        click(shown(R.id.login_area));
        assertTrue(AppRun.visibleTexts().contains(LOGIN_ERROR));
        assertNull(App.getComponent().getDataModule().getUserRepository().getCurrentUser());

        type("abo@example.com", "abo2024");
        // Clicks without settling, then moves the clock on only two seconds, so the confirmation
        // can be read before settle moves it on ten seconds.
        shown(R.id.login_area).performClick();
        idle(2000);
        assertTrue(AppRun.visibleTexts().contains("Sie sind jetzt angemeldet."));
        AppRun.settle();
        assertEquals("Abmelden", openDrawerAccountItem());
        // The userData value kept in preferences must match the cookie on the backend URL.
        String userData = prefs().getString("user_data_cookie_val", "");
        assertFalse(userData.isEmpty());
        assertTrue(cookies().contains("userData=" + userData));
        openTeaser(PREMIUM);
        assertEquals(200, webViewLoads());
        assertNull(shown(R.id.paywall_container));
        back();

        assertEquals("Abmelden", openDrawerAccountItem());
        AppRun.windows().get(0).findViewById(R.id.menu_account_item_layout).performClick();
        idle(2000);
        assertTrue(AppRun.visibleTexts().contains("Sie sind jetzt abgemeldet."));
        AppRun.settle();
        // Logout clears all three: the current user, the stored user name and the userData cookie.
        assertNull(App.getComponent().getDataModule().getUserRepository().getCurrentUser());
        assertFalse(prefs().contains("USER_NAME"));
        assertFalse(cookies().contains("userData=" + userData));
        openTeaser(PREMIUM);
        assertEquals(401, webViewLoads());
        assertTrue(AppRun.visibleTexts().contains("Kostenlos testen"));
        back();

        // clickable climbs from the tab's label to its clickable ancestor, the tab itself.
        click(clickable(withText(AppRun.windows().get(0), "Konto")));
        assertTrue(AppRun.visibleTexts().contains("Nicht angemeldet"));
        click(shown(R.id.my_profile_not_logged_login_button));
        assertNotNull(shown(R.id.email_field));
    }

    @Test
    public void theLoggedInProfileShowsTheSubscriptionAndItsOptionsWork() throws Exception {
        start("abo@example.com", "abo2024");
        assertEquals("1001", App.getComponent().getDataModule().getUserRepository().getCurrentUser().userId);
        assertEquals("Abmelden", openDrawerAccountItem());
        // openDrawerAccountItem leaves the drawer open, so it is closed before the tab bar is
        // used.
        click(AppRun.windows().get(0).findViewById(R.id.drawer_close));
        click(clickable(withText(AppRun.windows().get(0), "Konto")));
        List<String> texts = AppRun.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Hallo Erika Muster", "Abo aktiv", "Abmelden",
                "E-Mail an den Leserservice", "Leserservice anrufen", "Kontakt")));

        // Robolectric's package manager knows no mail app; this registers one for a mailto: SENDTO
        // intent, so that intent resolves.
        Intent mailTo = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mailTo, mailApp);
        click(withText(shown(R.id.my_profile_recyclerview), "E-Mail an den Leserservice"));
        // getNextStartedActivity gives the intent the item started, which is then checked for
        // action, recipient and subject.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("service@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Frage zur App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        click(withText(shown(R.id.my_profile_recyclerview), "Leserservice anrufen"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0800 1234567", dial.getDataString());
        click(withText(shown(R.id.my_profile_recyclerview), "Kontakt"));
        // The contact page opens in a WebsiteFragment tagged with its class name, loading a page
        // from the stub backend.
        WebsiteFragment page = (WebsiteFragment) activity.getSupportFragmentManager().findFragmentByTag(WebsiteFragment.class.getName());
        assertEquals(AppRun.backend().url() + "/pages/kontakt.html", shadowOf(page.webView).getLastLoadedUrl());
        back();

        click(withText(shown(R.id.my_profile_recyclerview), "Abmelden"));
        assertNull(App.getComponent().getDataModule().getUserRepository().getCurrentUser());
        assertTrue(AppRun.visibleTexts().contains("Nicht angemeldet"));
        assertEquals("Anmelden", openDrawerAccountItem());
        click(AppRun.windows().get(0).findViewById(R.id.drawer_close));
        openTeaser(PREMIUM);
        assertEquals(401, webViewLoads());
        assertTrue(AppRun.visibleTexts().contains("Kostenlos testen"));
        back();

        click(clickable(withText(AppRun.windows().get(0), "Konto")));
        click(shown(R.id.my_profile_not_logged_login_button));
        // Logging in with the test-period account afterwards shows a profile without a
        // subscription.
        type("test@example.com", "test2024");
        click(shown(R.id.login_area));
        texts = AppRun.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Hallo Tom Probe", "Kein Abo")));
    }

    @Test
    public void testPeriodLoginFromThePaywallUnlocksTheArticle() throws Exception {
        start(null, null);
        openTeaser(PREMIUM);
        webViewLoads();
        // Option B is the test-period login, reached from the paywall.
        click(shown(R.id.paywall_option_b_button));
        assertTrue(AppRun.visibleTexts().contains("14 Tage kostenlos testen"));
        type("test@example.com", "wrong");
        click(shown(R.id.login_area));
        assertNotNull(shown(R.id.login_error_container));
        assertNull(App.getComponent().getDataModule().getUserRepository().getCurrentUser());
        type("test@example.com", "test2024");
        click(shown(R.id.login_area));
        assertEquals("1002", App.getComponent().getDataModule().getUserRepository().getCurrentUser().userId);
        // After a test-period login the stored USER_LOGIN_DATA is a millisecond time later than
        // now.
        assertTrue(prefs().getLong("USER_LOGIN_DATA", 0) > System.currentTimeMillis());
        assertEquals(200, webViewLoads());
        assertNull(shown(R.id.paywall_option_b_button));
    }

    @Test
    public void testPeriodLoginStillWorksAfterTheAppWasInTheBackground() throws Exception {
        // Does start's steps by hand to keep the ActivityController for the lifecycle calls below.
        AppRun.backend();
        AppRun.returningUser("sta");
        ActivityController<MainActivity> app = AppRun.launch();
        activity = app.get();
        openTeaser(PREMIUM);
        webViewLoads();
        click(shown(R.id.paywall_option_b_button));
        // Sends the app to the background and back while the login form is open, as a user
        // switching apps would.
        app.pause().stop().restart().start().resume();
        AppRun.settle();
        type("test@example.com", "test2024");
        click(shown(R.id.login_area));
        assertEquals("1002", App.getComponent().getDataModule().getUserRepository().getCurrentUser().userId);
    }

    @Test
    public void trialEndingAlertShowsOncePerInterval() throws Exception {
        start("test@example.com", "test2024");
        // The test-period account's trial ends in three days, so the alert shows at launch.
        assertTrue(AppRun.visibleTexts().contains("Ihr kostenloser Testzeitraum endet in 3 Tagen"));
        click(shown(R.id.test_phase_confirm_button));
        assertNull(shown(R.id.test_phase_confirm_button));

        openTeaser("Stadtrat beschließt den Haushalt");
        // Opening an article shows the alert again and stores this flag, which keeps it from
        // showing once more.
        assertTrue(prefs().getBoolean("testPhaseAlertPrefix-31002", false));
        click(shown(R.id.test_phase_confirm_button));
        back();
        openTeaser("Wochenmarkt zieht auf den Domplatz");
        // With the flag set, a further article opens without the alert.
        assertNull(shown(R.id.test_phase_confirm_button));
    }

    // --- as the user and the platform act

    private static void start(String email, String password) {
        // Starts the stub backend first, so its URL is in the system property before the app is
        // launched.
        AppRun.backend();
        AppRun.returningUser("sta");
        // Stores credentials as an earlier login would; the launch then logs in with them.
        if (email != null) { // what an earlier login leaves behind
            prefs().edit().putString("USER_NAME", email).putString("USER_PASSWORD", password).commit();
        }
        activity = AppRun.launch().get();
    }

    /**
     * The default preferences file, named after the package plus "_preferences", the same file
     * AppRun.returningUser writes.
     */
    private static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The cookies CookieManager holds for the stub backend URL, or null when there are none, hence
     * String.valueOf where this may be empty.
     */
    private static String cookies() {
        return CookieManager.getInstance().getCookie(AppRun.backend().url());
    }

    /**
     * Every user action settles afterwards, so the following checks see its result.
     */
    private static void click(View view) {
        view.performClick();
        AppRun.settle();
    }

    private static void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppRun.settle();
    }

    /**
     * Steps the main looper like settle, 100 ms at a time, but draws nothing. 2000 gives 20 steps;
     * 150 would give 2, as the loop rounds up. On interrupt it keeps the flag and goes on.
     */
    private static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Sets the fields directly, without key events; both fields must be shown, or the cast gets
     * null and setText throws.
     */
    private static void type(String email, String password) {
        ((EditText) shown(R.id.email_field)).setText(email);
        ((EditText) shown(R.id.password_field)).setText(password);
    }

    /** Opens the drawer and answers the title of its account entry. */
    private static String openDrawerAccountItem() {
        // The drawer opens from this icon and lives in the activity's window, so its entry is
        // found there.
        click(AppRun.windows().get(0).findViewById(R.id.hh_icon));
        View item = AppRun.windows().get(0).findViewById(R.id.menu_account_item_layout);
        return ((TextView) item.findViewById(R.id.title)).getText().toString();
    }

    /** Scrolls the start page to the teaser with this title and taps it. */
    private static void openTeaser(String title) {
        View root = AppRun.windows().get(0);
        RecyclerView list = (RecyclerView) shown(R.id.ressort_recyclerview);
        // Scrolls 300 px up to 30 times, 9000 px in all. If the title never shows, withText gives
        // null and clickable throws a NullPointerException, failing the test.
        for (int i = 0; withText(root, title) == null && i < 30; i++) {
            list.scrollBy(0, 300);
            idle(100);
        }
        click(clickable(withText(root, title)));
    }

    /** Plays the web view: fetches its last page with its cookies and reports the answer to its client. */
    private static int webViewLoads() throws Exception {
        WebView webView = (WebView) shown(R.id.article_web_view);
        String url = shadowOf(webView).getLastLoadedUrl();
        int code = AppRun.pageStatus(url);
        // Any status of 400 or more goes to onReceivedHttpError as a main-frame GET; the reason
        // phrase is always "Unauthorized". Any lower status goes to onPageFinished.
        if (code >= 400) {
            WebResourceRequest request = new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse(url); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return false; }
                public String getMethod() { return "GET"; }
                public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
            };
            shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, request,
                    new WebResourceResponse("text/html", "utf-8", code, "Unauthorized", Collections.emptyMap(), null));
        } else {
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        }
        AppRun.settle();
        return code;
    }

    /**
     * Searches the windows from the top, so a view in a dialog wins over one with the same id
     * below it; null when no shown view has the id.
     */
    private static View shown(int id) {
        List<View> windows = AppRun.windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), v -> v.getId() == id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /**
     * Depth-first, parent before children. A hidden view's whole subtree is skipped, so a view
     * under a gone parent is never found.
     */
    private static View find(View view, java.util.function.Predicate<View> match) {
        if (!view.isShown()) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Climbs parents until one is clickable; a view that is clickable itself is returned as is.
     */
    private static View clickable(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
