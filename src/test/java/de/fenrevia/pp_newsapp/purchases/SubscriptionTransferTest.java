/*
 * Checks two ways a subscription comes over from another app of the publisher. A transfer link
 * carries a product id and a token separated by three dashes. It takes effect only when the
 * backend knows the token, as the transferred-subscription flag and the stored userData value
 * show. The banner tests choose an edition and relaunch twice through bannerButtonAfterChoosing:
 * the banner must appear once, and its button must open the store page or a mail intent.
 */
package de.fenrevia.pp_newsapp.purchases;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.purchase.SubscriptionSync;

/** A subscription handed over by another app of the publisher, and the one-time migration banner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SubscriptionTransferTest {

    @Test
    public void theTransferLinkTakesOverAStorePurchaseButNotAMadeUpToken() {
        AppRun.backend();
        AppRun.returningUser("sta");
        // openTransferLink builds the activity itself, so the network and providers are prepared
        // here first, as Screen.launch does.
        AppRun.connectNetwork();
        AppRun.installProviders();
        // The backend does not know this token, so neither the flag nor the cookie value may be
        // set.
        openTransferLink("news_abo_jahr---made-up-token");
        assertFalse(SubscriptionSync.Companion.getUserHasActiveTransferredSubscription());
        assertTrue(userDataCookie().isEmpty());

        // Once the backend knows the token, a link with that token is accepted.
        AppRun.backend().addStorePurchase("wk-play-token");
        openTransferLink("news_abo_jahr---wk-play-token");
        assertTrue(SubscriptionSync.Companion.getUserHasActiveTransferredSubscription());
        assertFalse(userDataCookie().isEmpty());
    }

    private static void openTransferLink(String transfer) {
        // Each call builds and sets up a new MainActivity with the link as its launch intent,
        // instead of delivering the link to a running one.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("echonewstransfer://" + transfer))
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        Robolectric.buildActivity(MainActivity.class, link).setup();
        AppRun.settle();
    }

    private static String userDataCookie() {
        // The empty default makes a missing key read as empty, so isEmpty covers both cases.
        return App.getComponent().getDataModule().getSharedPreferencesModule()
                .getStringSynchronously("user_data_cookie_val", "");
    }

    @Test
    public void aWkEditionShowsItsBannerOnceWhoseButtonOpensTheNewAppInTheStore() {
        Intent opened = bannerButtonAfterChoosing("Wiesbaden", "Unsere neue App ist da", "Neue App installieren");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString(), opened.getDataString()
                .startsWith("https://play.google.com/store/apps/details?id=de.wiesbadener_kurier.news&referrer="));
    }

    @Test
    public void anAzEditionShowsItsBannerOnceWhoseButtonWritesToSupport() {
        // A resolver for mailto SENDTO intents is registered, so the button finds a mail app to
        // hand its intent to.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "de.example.mail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        Intent opened = bannerButtonAfterChoosing("Mainz", "Ihr Abo nach dem Update", "E-Mail schreiben");
        assertEquals(Intent.ACTION_SENDTO, opened.getAction());
        assertArrayEquals(new String[] {"support@mail.example"}, opened.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /**
     * A returning user who hasn't seen the banner chooses the edition in the drawer: the next start
     * shows the edition's banner, the one after that doesn't. Answers what the banner's button opened.
     */
    private static Intent bannerButtonAfterChoosing(String edition, String title, String button) {
        AppRun.backend();
        AppRun.returningUser("sta");
        // Clearing the flag makes this user one who has not seen the banner.
        RuntimeEnvironment.getApplication().getSharedPreferences("de.echo.newsapp_preferences", 0).edit()
                .putBoolean("banner_shown", false).commit();
        ActivityController<MainActivity> app = AppRun.launch();
        Taps.tap(Taps.drawerSetting("Ausgabe wählen"));
        Taps.tap(Taps.text(edition));
        Taps.tap(Taps.text("Übernehmen"));
        // Destroying the activity ends this run, so the next launch is a fresh start.
        app.pause().stop().destroy();

        app = AppRun.launch();
        assertTrue(AppRun.visibleTexts().toString(), AppRun.visibleTexts().contains(title));
        Taps.tap(Taps.text(button));
        // The intent is taken before the banner closes, so it is the one the button started.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Taps.tap(Taps.view(R.id.closeButton));
        app.pause().stop().destroy();

        // The third start must not show the banner again.
        AppRun.launch();
        assertFalse(AppRun.visibleTexts().contains(title));
        return opened;
    }
}
