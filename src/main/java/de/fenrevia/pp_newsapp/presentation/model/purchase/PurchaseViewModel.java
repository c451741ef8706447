/*
 * Immutable screen data: a title and a footer string plus the list of PurchaseItem entries, whose
 * reference is stored as given rather than copied.
 */
package de.fenrevia.pp_newsapp.presentation.model.purchase;

import de.fenrevia.pp_newsapp.data.app.model.purchase.PurchaseItem;

import java.util.List;

public class PurchaseViewModel {
    public final String title;
    public final String footer;
    public final List<PurchaseItem> purchaseItems;

    public PurchaseViewModel(String title, String footer, List<PurchaseItem> purchaseItems) {
        this.title = title;
        this.footer = footer;
        this.purchaseItems = purchaseItems;
    }
}
