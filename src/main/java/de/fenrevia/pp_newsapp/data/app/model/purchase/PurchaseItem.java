package de.fenrevia.pp_newsapp.data.app.model.purchase;

import com.android.billingclient.api.ProductDetails;

/**
 * A subscription on the purchase screen with the long text its info button shows.
 */
public class PurchaseItem {
    /**
     * This holds the text behind the info button; the rest of the row comes from productDetails.
     */
    public final String purchaseItemDetailedInfo;
    public final ProductDetails productDetails;

    public PurchaseItem(String purchaseItemDetailedInfo, ProductDetails productDetails) {
        this.purchaseItemDetailedInfo = purchaseItemDetailedInfo;
        this.productDetails = productDetails;
    }
}
