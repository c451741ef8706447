/*
 * Loads the store's products for a paywall screen and routes clicks from that screen. attach
 * stores the view, creates a fresh CompositeDisposable and calls load, which builds a purchase
 * config and queries the billing client for in-app and subscription products together. The two
 * results are merged into one view model that is drawn on the main scheduler. detach disposes any
 * query still pending, so attach must run before load, loadProducts or detach, since the
 * disposable container is null until then. purchaseProduct starts the store's billing flow for a
 * chosen item using its first subscription offer.
 */
package de.fenrevia.pp_newsapp.presentation.page.purchases;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.ThreadingModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigPurchaseInfo;
import de.fenrevia.pp_newsapp.data.app.model.purchase.PurchaseItem;
import de.fenrevia.pp_newsapp.presentation.model.purchase.PurchaseViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class PurchasePresenter {
    public final ThreadingModule threadingModule;
    public final BillingClient billingClient;
    /**
     * Set only by attach, and every click handler and the draw callback call it without a null
     * check.
     */
    public PurchaseView view;
    /**
     * Replaced on every attach so a presenter can be attached again after detach, because a
     * disposed CompositeDisposable disposes anything added to it afterwards.
     */
    public CompositeDisposable compositeDisposable;

    public PurchasePresenter(ThreadingModule threadingModule, BillingClient billingClient) {
        this.threadingModule = threadingModule;
        this.billingClient = billingClient;
    }

    public void attach(PurchaseView view) {
        this.view = view;
        // Must be created before load runs, since loadProducts adds its subscription to this
        // container.
        this.compositeDisposable = new CompositeDisposable();
        load();
    }

    public void detach() {
        // Stops delivery of pending query results, so draw is not called on a view that has gone.
        compositeDisposable.dispose();
    }

    /**
     * The tag's type depends on the id: a String URL for the footer ids and a PurchaseItem for the
     * two list-item buttons. Any other id is ignored.
     */
    public void onClick(Clickable clickable) {
        switch (clickable.id) {
            case R.id.purchase_item_close_area:
                view.close();
                break;
            case R.id.purchases_footer1:
            case R.id.purchases_footer3:
            case R.id.purchases_footer4:
                view.openLink((String) clickable.tag);
                break;
            case R.id.list_item_purchase_button:
                PurchaseItem purchaseItem = (PurchaseItem) clickable.tag;
                view.launchPurchaseProcess(purchaseItem);
                break;
            case R.id.list_item_purchase_info_button:
                PurchaseItem pi = (PurchaseItem) clickable.tag;
                // Passes the store's title and description together with the detailed text that
                // was looked up from the config when the item was built.
                view.displayDetailedInfoText(pi.productDetails.getTitle(), pi.productDetails.getDescription(), pi.purchaseItemDetailedInfo);
                break;
            default:
                break;
        }
    }

    public final void load() {
        ConfigurationManager.PurchaseConfig purchaseConfig = ConfigurationManager.createPurchaseConfig();
        loadProducts(purchaseConfig);
    }

    public final void loadProducts(final ConfigurationManager.PurchaseConfig purchaseConfig) {
        // zip waits for exactly one view model from each query before combining them, so the view
        // is drawn once with both product types.
        Disposable disposable = Observable
                .zip(
                        loadConsumablesOrSubscriptions(purchaseConfig, BillingClient.ProductType.INAPP),
                        loadConsumablesOrSubscriptions(purchaseConfig, BillingClient.ProductType.SUBS),
                        (inappsViewModel, subscriptionViewModel) -> {
                            List<PurchaseItem> itemToDisplay = new ArrayList<>();
                            // Subscriptions are added in the order of the configured ID list, not
                            // the store's order. With config [b, a] and store results [a, b], the
                            // list gets b then a. Store items whose ID is not configured are
                            // dropped, and an ID listed twice adds its item twice.
                            for (int i = 0; i < purchaseConfig.getSubscriptionIDsAndroid().size(); i++) {
                                String compareID = purchaseConfig.getSubscriptionIDsAndroid().get(i);
                                for (PurchaseItem purchaseItem : subscriptionViewModel.purchaseItems) {
                                    if (purchaseItem.productDetails.getProductId().equals(compareID)) {
                                        itemToDisplay.add(purchaseItem);
                                    }
                                }
                            }

                            // Mutates the in-app model in place, so the result has in-app items
                            // first, then the ordered subscriptions, under the in-app model's
                            // title and footer.
                            inappsViewModel.purchaseItems.addAll(itemToDisplay);
                            return inappsViewModel;
                        })
                .subscribeOn(threadingModule.getIoScheduler())
                .observeOn(threadingModule.getMainScheduler())
                .subscribe(
                        purchaseViewModel -> {
                            view.draw(purchaseViewModel);
                        },
                        throwable -> {
                            // Failures are only logged, and the view is not drawn.
                            Timber.e(throwable);
                        }
                );

        compositeDisposable.add(disposable);
    }

    /**
     * Turns the asynchronous product-details callback into an Observable that emits one view model
     * and then completes. The query is built from the subscription ID list for whichever product
     * type is passed in.
     */
    public final Observable<PurchaseViewModel> loadConsumablesOrSubscriptions(ConfigurationManager.PurchaseConfig purchaseConfig,
                                                                         String productType) {
        List<QueryProductDetailsParams.Product> productList = new LinkedList<>();
        for (String productID : purchaseConfig.getSubscriptionIDsAndroid()) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productID)
                    .setProductType(productType)
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        // Each subscription sends a new query, because the call happens inside create.
        return Observable.create(
                emitter -> billingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        (billingResult, productDetailsList) -> {
                            // Only an OK response emits. Any other code leaves this Observable
                            // without an emission, so the zip in loadProducts produces nothing for
                            // that load.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                ArrayList<PurchaseItem> purchaseItems = new ArrayList<>();
                                for (ProductDetails skuDetails : productDetailsList) {
                                    // Every item gets a detailed text, which is an empty string
                                    // when the config has no entry for its product ID.
                                    String description =
                                            getDetailedInfo(skuDetails.getProductId(),
                                                    purchaseConfig.getTextInAppPurchaseInfo());
                                    purchaseItems.add(
                                            new PurchaseItem(
                                                    description,
                                                    skuDetails));
                                }
                                PurchaseViewModel purchaseViewModel
                                        = new PurchaseViewModel(
                                        purchaseConfig.getTextPurchasePaywallTitle(),
                                        purchaseConfig.getTextPurchasePaywallFooter(),
                                        purchaseItems);
                                emitter.onNext(purchaseViewModel);
                                emitter.onComplete();
                            }
                        }));
    }

    /**
     * Returns false without launching anything when the product has no subscription offers, for
     * example when getSubscriptionOfferDetails returns null for a one-time product.
     */
    public boolean purchaseProduct(Activity mainActivity, PurchaseItem purchaseItem) {

        // An activity reference from which the billing flow will be launched.
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails =
                purchaseItem.productDetails.getSubscriptionOfferDetails();
        if (subscriptionOfferDetails == null || subscriptionOfferDetails.isEmpty()) {
            return false;
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                new LinkedList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                .setProductDetails(purchaseItem.productDetails)
                // For One-time products, "setOfferToken" method shouldn't be called.
                // For subscriptions, to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                // for a list of offers that are available to the user
                .setOfferToken(subscriptionOfferDetails.get(0).getOfferToken())
                .build());
        // The flow carries a single product, using the first offer from the list checked above.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(mainActivity, billingFlowParams);
        // The result is true for OK or ITEM_ALREADY_OWNED and false for every other code. The
        // already-owned case also shows a short toast through the application context.
        int responseCode = billingResult.getResponseCode();

        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Toast.makeText(App.getApplication().getApplicationContext(), "Sie besitzen das Produkt", Toast.LENGTH_SHORT).show();
        }

        // success, or the user has already purchased the item. Proceed as Normal
        return responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                || responseCode == BillingClient.BillingResponseCode.OK;

    }

    /**
     * Linear search where the first matching entry wins. An empty list or no match gives an empty
     * string. productId must not be null, because equals is called on it.
     */
    public final String getDetailedInfo(String productId, List<FirebaseConfigPurchaseInfo> purchaseInfos) {
        for (FirebaseConfigPurchaseInfo purchaseInfo : purchaseInfos) {
            if (productId.equals(purchaseInfo.purchaseId)) {
                return purchaseInfo.text;
            }
        }
        return "";
    }
}
