/*
 * Caches the views of one row in the purchase list: the row root, the product text and the info
 * text, the button and the info icon. Each lookup runs once, when the row view is created. Binding
 * a reused row then only writes to these fields. An id missing from the layout leaves its field
 * null.
 */
package de.fenrevia.pp_newsapp.presentation.page.purchases.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.echo.newsapp.R;

public class PurchasesViewHolder extends RecyclerView.ViewHolder {
    public final View listItemRootView;
    public final TextView purchaseItemText;
    public final TextView purchaseItemInfo;
    public final Button purchaseItemButton;
    public final ImageView purchaseItemInfoButton;

    public PurchasesViewHolder(View itemView) {
        super(itemView);
        listItemRootView = itemView.findViewById(R.id.list_item_purchase_root);
        purchaseItemText = itemView.findViewById(R.id.list_item_purchase_text);
        purchaseItemInfo = itemView.findViewById(R.id.list_item_purchase_info);
        purchaseItemButton = itemView.findViewById(R.id.list_item_purchase_button);
        purchaseItemInfoButton = itemView.findViewById(R.id.list_item_purchase_info_button);
    }
}
