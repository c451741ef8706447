/*
 * Binds PurchaseItem entries, each wrapping billing ProductDetails, to list_item_purchase rows.
 * setData replaces the list and refreshes it. Each bind works out a price, sets the "TITLE /
 * price" header and the description, and tags both row buttons with the item. It then routes their
 * clicks to the owner's listener, styles the row and sets its height from the description length.
 * getItemCount reads data directly, so setData has to run before the list is asked for its size.
 */
package de.fenrevia.pp_newsapp.presentation.page.purchases;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.app.model.purchase.PurchaseItem;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.purchases.viewholders.PurchasesViewHolder;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.LayoutUtils;

import java.util.ArrayList;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchasesViewHolder> {

    /**
     * One listener serves both buttons of every row; the item stored in each button's tag tells it
     * which product was tapped.
     */
    public final View.OnClickListener onClickListener;
    public ArrayList<PurchaseItem> data;

    public PurchaseAdapter(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setData(ArrayList<PurchaseItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public PurchasesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_purchase, parent, false);

        return new PurchasesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PurchasesViewHolder holder, int position) {
        PurchaseItem item = data.get(position);
        String productDescription = item.productDetails.getDescription();
        // Stays empty when neither a one-time nor a subscription price can be read, giving a
        // header like "TITLE / ".
        String price = "";

        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = item.productDetails.getOneTimePurchaseOfferDetails();
        // One-time products carry a one-time offer. Otherwise the price comes from the first
        // pricing phase of the first subscription offer. Any null or empty step in that chain is
        // caught below and leaves the price empty.
        if (oneTimePurchaseOfferDetails != null) {
            price = oneTimePurchaseOfferDetails.getFormattedPrice();
        } else {
            try {
                final ProductDetails.PricingPhase pricingPhase = item.productDetails.getSubscriptionOfferDetails()
                        .get(0)
                        .getPricingPhases()
                        .getPricingPhaseList()
                        .get(0);
                price = pricingPhase.getFormattedPrice();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        holder.purchaseItemText.setText(getTitle(item.productDetails.getTitle(), price));
        holder.purchaseItemInfo.setText(productDescription);
        // Tags are what the owner's onClick turns into a Clickable, so the item travels with the
        // click.
        holder.purchaseItemButton.setTag(item);
        holder.purchaseItemButton.setOnClickListener(onClickListener);
        holder.purchaseItemInfoButton.setTag(item);
        holder.purchaseItemInfoButton.setOnClickListener(onClickListener);
        final StyleManager sm = App.styleManager;
        sm.applyStyle(holder.purchaseItemText, "purchase.itemTitleLabel");
        sm.applyStyle(holder.purchaseItemInfo, "purchase.itemDescriptionLabel");
        sm.applyStyle(holder.purchaseItemButton, "purchase.itemButton");
        // The tint is applied only when the style defines this color; otherwise the button keeps
        // its drawable's own colors.
        Integer buttonCol = sm.color("purchase.itemCloseButton");
        if (buttonCol != null)
            holder.purchaseItemInfoButton.setColorFilter(buttonCol, PorterDuff.Mode.SRC_IN);
        sm.applyStyle(holder.listItemRootView, "purchase.itemHolder");

        try {
            // Row height steps up with description length. For example, 75 characters takes the
            // ">70" branch and gives 175dp, exactly 50 gives 153dp, and 81 or more gives 200dp.
            // Because each bind sets the height again, recycled rows never keep a previous item's
            // height.
            if (productDescription.length() > 80) {
                holder.listItemRootView.getLayoutParams().height = LayoutUtils.dpToPx(200);
            } else if (productDescription.length() > 70) {
                holder.listItemRootView.getLayoutParams().height = LayoutUtils.dpToPx(175);
            } else if (productDescription.length() > 50) {
                holder.listItemRootView.getLayoutParams().height = LayoutUtils.dpToPx(170);
            } else {
                holder.listItemRootView.getLayoutParams().height = LayoutUtils.dpToPx(153);
            }
            // Changing the params field alone does not re-measure the row; requestLayout makes the
            // new height take effect.
            holder.listItemRootView.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * When purchaseScreenUseAllCaps() is true the title is passed through unchanged; when false it
     * is upper-cased. For example, "Monthly" with price "4,99 €" and the flag false gives "MONTHLY
     * / 4,99 €".
     */
    public final String getTitle(String title, String price) {
        return String.format("%s / %s",
                FlavorConfigurator.Companion.configuration().purchaseScreenUseAllCaps() ? title : title.toUpperCase(),
                price);
    }

    /**
     * Re-binds every row from the current list without replacing it.
     */
    public void reload() {
        notifyDataSetChanged();
    }

}
