// Stand-in for the Play Billing client: it answers as for a user who has bought nothing, sells nothing,
// and lists only purchases that a test has added itself (addTestPurchase). Its catalogue holds the
// products that the app's config names: the day pass as a one-time product, the other ids as subscriptions.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    // The Play account's purchases by product type: empty unless a test adds some.
    private static final Map<String, List<Purchase>> purchasesByType = new HashMap<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // Test hook: the account owns this purchase of the given product type (ProductType.SUBS or INAPP).
    public static synchronized void addTestPurchase(String productType, Purchase purchase) {
        List<Purchase> purchases = purchasesByType.get(productType);
        if (purchases == null) {
            purchases = new ArrayList<>();
            purchasesByType.put(productType, purchases);
        }
        purchases.add(purchase);
    }

    // Test hook: the account owns nothing again.
    public static synchronized void clearTestPurchases() {
        purchasesByType.clear();
    }

    private static synchronized List<Purchase> getPurchases(String productType) {
        List<Purchase> purchases = purchasesByType.get(productType);
        return purchases != null ? new ArrayList<>(purchases) : new ArrayList<>();
    }

    private static synchronized void markAcknowledged(String purchaseToken) {
        for (List<Purchase> purchases : purchasesByType.values()) {
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    purchases.set(i, new Purchase(purchase.getProducts(), purchaseToken, purchase.getPurchaseState(), true));
                }
            }
        }
    }

    private static synchronized void consume(String purchaseToken) {
        List<Purchase> purchases = purchasesByType.get(ProductType.INAPP);
        if (purchases != null) {
            for (int i = purchases.size() - 1; i >= 0; i--) {
                if (purchases.get(i).getPurchaseToken().equals(purchaseToken)) {
                    purchases.remove(i);
                }
            }
        }
    }

    /**
     * Like the query, acknowledge and consume methods below, this calls back inline before
     * returning and always with OK; Play Billing answers asynchronously and can report errors.
     */
    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), getPurchases(params.productType));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> productDetailsList = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (product.productType.equals(catalogueType(product.productId))) {
                productDetailsList.add(describe(product));
            }
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), productDetailsList);
    }

    // Nothing is sold: the flow ends as if the user cancelled it, and the purchases listener hears
    // so on the main thread.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Play Billing returns OK here once the purchase screen opens; this stub returns the
        // cancellation itself as well.
        final BillingResult canceled = result(BillingResponseCode.USER_CANCELED);
        new Handler(Looper.getMainLooper()).post(
                () -> purchasesUpdatedListener.onPurchasesUpdated(canceled, new ArrayList<>()));
        return canceled;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // A token matching no purchase still gets OK here; Play Billing reports an error.
        markAcknowledged(params.purchaseToken);
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // Consuming a token the account does not own still gets OK here; Play Billing reports an
        // error.
        consume(params.purchaseToken);
        listener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken);
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    // The product's type in the catalogue, or null for a product that isn't sold.
    private static String catalogueType(String productId) {
        JsonObject config = JsonParser.parseString(FirebaseRemoteConfig.getInstance().getString("config")).getAsJsonObject();
        if (config.has("dayPassIdentifier") && productId.equals(config.get("dayPassIdentifier").getAsString())) {
            return ProductType.INAPP;
        }
        for (JsonElement id : config.getAsJsonArray("subscriptionIdsAndroid")) {
            if (productId.equals(id.getAsString())) {
                return ProductType.SUBS;
            }
        }
        return null;
    }

    // A product of the catalogue, as a monthly subscription or a one-time product.
    private static ProductDetails describe(QueryProductDetailsParams.Product product) {
        String title = product.productId;
        String description = "Product " + product.productId;
        if (ProductType.SUBS.equals(product.productType)) {
            ProductDetails.PricingPhases pricingPhases = new ProductDetails.PricingPhases(
                    Collections.singletonList(new ProductDetails.PricingPhase(formatPrice(4.99))));
            List<ProductDetails.SubscriptionOfferDetails> offers = Collections.singletonList(
                    new ProductDetails.SubscriptionOfferDetails("offer-" + product.productId, pricingPhases));
            return new ProductDetails(product.productId, title, description, offers, null);
        }
        return new ProductDetails(product.productId, title, description, null,
                new ProductDetails.OneTimePurchaseOfferDetails(formatPrice(0.99)));
    }

    private static String formatPrice(double amount) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance("EUR"));
        return format.format(amount);
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Never checks its setup, whereas Play Billing throws when pending purchases were not
         * enabled or no listener was set; enablePendingPurchases does nothing here.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
