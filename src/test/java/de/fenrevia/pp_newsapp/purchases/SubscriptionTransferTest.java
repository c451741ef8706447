package de.fenrevia.pp_newsapp.purchases;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.presentation.page.ressortpager.RessortPagerFragment;
import de.fenrevia.pp_newsapp.purchase.SubscriptionSync;

/** J26: a subscription handed over by another app of the publisher, and the one-time migration banner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SubscriptionTransferTest {

    @Test
    public void theTransferLinkTakesOverTheSubscription() {
        AppRun.backend();
        AppRun.returningUser("sta");
        AppRun.connectNetwork();
        AppRun.installProviders();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("echonewstransfer://news_abo_jahr---wk-play-token"))
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        Robolectric.buildActivity(MainActivity.class, link).setup();
        AppRun.settle();

        assertTrue(SubscriptionSync.Companion.getUserHasActiveTransferredSubscription());
        String userData = App.getComponent().getDataModule().getSharedPreferencesModule()
                .getStringSynchronously("user_data_cookie_val", "");
        assertFalse(userData.isEmpty());
    }

    @Test
    public void theMigrationBannerIsShownOnce() {
        AppRun.backend();
        AppRun.returningUser("sta");
        ActivityController<MainActivity> app = AppRun.launch();
        SharedPreferencesModule prefs = App.getComponent().getDataModule().getSharedPreferencesModule();
        prefs.putBooleanSynchronously("banner_shown", false);
        prefs.putStringSynchronously("CURRENT_LOCAL_EDITION_ID", "mainz");
        RessortPagerFragment pager = Taps.fragment(app, RessortPagerFragment.class);

        assertTrue(pager.maybeShowAlertBanner());
        AppRun.settle();
        assertTrue(AppRun.visibleTexts().toString(), AppRun.visibleTexts().contains("Ihr Abo nach dem Update"));
        assertFalse(pager.maybeShowAlertBanner());
    }
}
