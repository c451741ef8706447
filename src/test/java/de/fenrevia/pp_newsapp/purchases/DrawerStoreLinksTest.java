/*
 * Checks the drawer entries that leave the app for the store. Each test starts a returning user
 * against the backend, sometimes with a Play purchase in the billing client's test list. It then
 * taps a drawer entry through Taps and reads the next started activity.
 */
package de.fenrevia.pp_newsapp.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import de.fenrevia.pp_newsapp.AppRun;

/** Drawer entries that lead into the store: manage the subscription, the e-paper app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawerStoreLinksTest {

    /**
     * Test purchases added to BillingClient would otherwise stay for the following tests.
     */
    @After
    public void clearPurchases() {
        BillingClient.clearTestPurchases();
    }

    @Test
    public void aStoreSubscriberManagesTheSubscriptionInPlay() {
        // A purchased subscription with this product and token makes the manage entry appear.
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS,
                new Purchase(List.of("news_abo_monat"), "play-token-2", Purchase.PurchaseState.PURCHASED, true));
        start();
        Taps.tap(Taps.drawerSetting("Abo verwalten"));
        assertEquals("https://play.google.com/store/account/subscriptions", nextStartedActivity().getDataString());
    }

    @Test
    public void withoutSubscriptionThereIsNoManageEntry() {
        start();
        // Without a purchase, the drawer offers buying, and drawerSetting returns null for the
        // manage entry.
        assertNotNull(Taps.drawerSetting("Abo kaufen"));
        assertNull(Taps.drawerSetting("Abo verwalten"));
    }

    @Test
    public void theEpaperEntryOpensTheStorePageOrTheInstalledApp() {
        start();
        Taps.tap(Taps.drawerSetting("E-Paper"));
        assertEquals("market://details?id=de.example.epaper", nextStartedActivity().getDataString());

        // Registering an activity with a MAIN/LAUNCHER filter for the e-paper package makes the
        // app count as installed. The same entry then launches that component instead of the store
        // page.
        ComponentName epaper = new ComponentName("de.example.epaper", "de.example.epaper.Start");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(epaper);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(epaper, launcher);
        Taps.tap(Taps.drawerSetting("E-Paper"));
        assertEquals(epaper, nextStartedActivity().getComponent());
    }

    private static void start() {
        AppRun.backend();
        AppRun.returningUser("sta");
        AppRun.launch();
    }

    /**
     * Robolectric removes the activity it returns from its list, so each call takes the next one
     * in turn.
     */
    private static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
