/*
 * Opens the shop from the drawer and checks what it lists and what two purchase attempts do. buy
 * taps the purchase button in the row whose text matches the product label. After each attempt the
 * shop fragment must be gone, and the Firebase event for an aborted subscription purchase tells
 * the two cases apart. The second attempt must also leave no active subscription.
 */
package de.fenrevia.pp_newsapp.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.AppRun;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.presentation.page.purchases.PurchaseFragment;

/** The shop from the drawer, and a purchase the user cancels in the Play sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseScreenTest {

    @Test
    public void theShopListsTheConfiguredProductsAndACancelledPurchaseGrantsNothing() {
        AppRun.backend();
        AppRun.returningUser("sta");
        ActivityController<MainActivity> app = AppRun.launch();

        Taps.tap(Taps.drawerSetting("Abo kaufen"));
        assertTrue(AppRun.visibleTexts().contains("Wählen Sie Ihr Angebot"));
        // each product once: the day pass one-time, the abos as subscriptions
        assertEquals(3, ((RecyclerView) Taps.view(R.id.purchases_recycler_view)).getAdapter().getItemCount());
        // a one-time product has no subscription offer: buying it starts no billing flow
        buy("NEWS_TAGESPASS / €0.99");
        assertNull(Taps.fragment(app, PurchaseFragment.class));
        assertFalse(aborted());

        // The shop closed after the first attempt, so it is opened again from the drawer.
        Taps.tap(Taps.drawerSetting("Abo kaufen"));
        buy("NEWS_ABO_MONAT / €4.99");
        assertNull(Taps.fragment(app, PurchaseFragment.class));
        assertTrue(aborted());
        assertFalse(ConfigurationManager.getInstance().isUserActiveSubscription());
    }

    /**
     * Taps.row finds the row that shows the label, which has the form product id / price.
     */
    private static void buy(String product) {
        Taps.tap(Taps.row((RecyclerView) Taps.view(R.id.purchases_recycler_view), product)
                .findViewById(R.id.list_item_purchase_button));
    }

    /**
     * Searches every Firebase event logged so far for the abort event.
     */
    private static boolean aborted() {
        return FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents().stream()
                .anyMatch(e -> e.name.equals("in_app_subscription_purchase_aborted"));
    }
}
