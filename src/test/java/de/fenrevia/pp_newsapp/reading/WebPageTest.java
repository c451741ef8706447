/*
 * Tests the in-app web page. A drawer entry either opens a WebsiteFragment with a share and a back
 * action or hands its link to an outside browser, depending on the entry. The registration page
 * closes itself and returns to the login once it reaches its success page. Drawer entries are
 * tapped through Ui.tap with the drawer container as root, because the drawer never finishes
 * sliding in here and its texts do not count as on screen.
 */
package de.fenrevia.pp_newsapp.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.presentation.page.login.LoginFragment;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.presentation.page.website.WebsiteFragment;

/** The in-app web page from the drawer, registration in it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebPageTest {

    @Test
    public void aDrawerLinkOpensInAppOrInTheBrowserAsConfigured() {
        MainActivity activity = Ui.start();
        activity.findViewById(R.id.hh_icon).performClick();
        AppRun.settle();
        Ui.tap(activity.findViewById(R.id.drawer_container), "Impressum");

        // Impressum loads in-app: the page's web view gets the backend URL and the title shows the
        // entry's name.
        WebsiteFragment page = Ui.opened(activity, WebsiteFragment.class);
        String url = AppRun.backend().url() + "/pages/impressum.html";
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("Impressum", page.title.getText().toString());
        Ui.tap(page, R.id.website_share_click_area);
        // Sharing goes through a chooser, so the shared link sits in the inner intent under
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
        Ui.tap(page, R.id.website_back_click_area);
        // The back area closes the page, so no WebsiteFragment remains.
        assertNull(Ui.opened(activity, WebsiteFragment.class));

        activity.findViewById(R.id.hh_icon).performClick();
        AppRun.settle();
        Ui.tap(activity.findViewById(R.id.drawer_container), "Kontakt");
        // Kontakt is not loaded in-app but starts an ACTION_VIEW intent with the page URL.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(AppRun.backend().url() + "/pages/kontakt.html", browser.getDataString());
    }

    @Test
    public void theRegistrationPageReturnsToTheLoginWhenItSucceeds() {
        MainActivity activity = Ui.start();
        Ui.tap("Konto");
        Ui.tap("Anmelden");
        Ui.tap("Noch kein Konto? Jetzt registrieren");

        WebsiteFragment page = Ui.opened(activity, WebsiteFragment.class);
        assertEquals(AppRun.backend().url() + "/pages/register.html", shadowOf(page.webView).getLastLoadedUrl());
        // The client is called directly with a request without a gesture, as when the page moves
        // on by itself after registering; the success URL must close the page and leave the login
        // resumed.
        page.webViewClient.shouldOverrideUrlLoading(page.webView,
                Ui.request(AppRun.backend().url() + "/pages/registrieren/erfolgreich.html", false));
        AppRun.settle();
        assertNull(Ui.opened(activity, WebsiteFragment.class));
        assertTrue(Ui.opened(activity, LoginFragment.class).isResumed());
    }
}
