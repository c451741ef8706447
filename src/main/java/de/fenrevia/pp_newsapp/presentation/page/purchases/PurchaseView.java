/*
 * Callbacks the purchase presenter drives: drawing the loaded products, closing the screen,
 * opening footer links, starting a purchase and showing a product's details.
 */
package de.fenrevia.pp_newsapp.presentation.page.purchases;

import de.fenrevia.pp_newsapp.data.app.model.purchase.PurchaseItem;
import de.fenrevia.pp_newsapp.presentation.model.purchase.PurchaseViewModel;

public interface PurchaseView {

    void draw(PurchaseViewModel purchaseViewModel);
    void close();
    void openLink(String url);
    void launchPurchaseProcess(PurchaseItem purchaseItem);
    void displayDetailedInfoText(String headLine, String infoText, String detailedInfoText);
}
