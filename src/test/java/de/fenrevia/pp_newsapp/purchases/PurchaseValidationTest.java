/*
 * Checks how a store purchase becomes subscription state. At launch, the billing client's purchase
 * is checked and synced. The resulting userData value is kept in preferences and set as a cookie
 * for the backend, and that cookie opens a premium article. The second test checks the day-pass
 * window through launchPurchaseQuery.
 */
package de.fenrevia.pp_newsapp.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;

/** Store purchases checked at start, sent to the purchase sync and turned into the userData cookie. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseValidationTest {

    @After
    public void clearPurchases() {
        BillingClient.clearTestPurchases();
    }

    @Test
    public void aStoreSubscriptionIsSyncedAtStartAndItsCookieOpensPremiumArticles() throws Exception {
        AppRun.backend();
        AppRun.returningUser("sta");
        // The backend learns the token first, so the sync at launch can accept the purchase
        // carrying the same token.
        AppRun.backend().addStorePurchase("play-token-1");
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, new Purchase(
                List.of("news_abo_monat"), "play-token-1", Purchase.PurchaseState.PURCHASED, true));
        AppRun.launch();

        assertTrue(ConfigurationManager.getInstance().isUserActiveSubscription());
        // The stored value must match the userData cookie that CookieManager holds for the
        // backend's URL.
        String userData = App.getComponent().getDataModule().getSharedPreferencesModule()
                .getStringSynchronously("user_data_cookie_val");
        String cookie = CookieManager.getInstance().getCookie(AppRun.backend().url());
        assertTrue(cookie, cookie.contains("userData=" + userData));
        // A direct HTTP request that carries only that cookie shows the backend accepts it for a
        // premium article.
        HttpURLConnection premium = (HttpURLConnection) new URL(AppRun.backend().url() + "/articles/a102.html").openConnection();
        premium.setRequestProperty("Cookie", "userData=" + userData);
        assertEquals(200, premium.getResponseCode());
    }

    @Test
    public void aDayPassCountsFor24HoursAnd5Minutes() {
        AppRun.backend();
        AppRun.returningUser("sta");
        ActivityController<MainActivity> app = AppRun.launch();
        SharedPreferencesModule prefs = App.getComponent().getDataModule().getSharedPreferencesModule();
        // (24 × 60 + 5) × 60 × 1000 = 86,700,000 ms, a day and five minutes.
        long dayAndFiveMinutes = (24 * 60 + 5) * 60 * 1000L;

        // The purchase time lies one minute inside the window, so the query must report an active
        // subscription.
        prefs.putLongSynchronously("DayPassPurchaseTime", System.currentTimeMillis() - dayAndFiveMinutes + 60_000);
        app.get().launchPurchaseQuery();
        assertTrue(ConfigurationManager.getInstance().isUserActiveSubscription());

        // One minute past the window, the same query must clear the active state.
        prefs.putLongSynchronously("DayPassPurchaseTime", System.currentTimeMillis() - dayAndFiveMinutes - 60_000);
        app.get().launchPurchaseQuery();
        assertFalse(ConfigurationManager.getInstance().isUserActiveSubscription());
    }
}
