/*
 * Turns a list of NavDrawerItem objects into drawer rows of seven view types. getItemViewType
 * picks a type from whichever field of the item is set. onCreateViewHolder inflates a layout and
 * holder for that type, and onBindViewHolder sends the holder to a handle method that fills in the
 * title, style, dividers and click handling. Every clickable row shares the one listener given to
 * the constructor and carries its item as the view tag, which lets the listener tell rows apart.
 * setRessortData or setSettingsData swaps in a whole new list.
 */
package de.fenrevia.pp_newsapp.presentation.page.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.app.model.structure.SettingsMenuItem;
import de.fenrevia.pp_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.pp_newsapp.presentation.model.menu.NavDrawerItem;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.drawer.viewholders.MenuAccountViewHolder;
import de.fenrevia.pp_newsapp.presentation.page.drawer.viewholders.MenuChildRessortViewHolder;
import de.fenrevia.pp_newsapp.presentation.page.drawer.viewholders.MenuMetaItemViewHolder;
import de.fenrevia.pp_newsapp.presentation.page.drawer.viewholders.MenuRessortItemViewHolder;
import de.fenrevia.pp_newsapp.presentation.page.drawer.viewholders.MenuSettingsItemViewHolder;
import de.fenrevia.pp_newsapp.presentation.page.drawer.viewholders.MenuTrackingHolder;
import de.fenrevia.pp_newsapp.presentation.page.livedata.nolivedata.DrawerViewModel;

import java.util.List;

public class DrawerListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder;
     * TYPE_LOGOUT and TYPE_ACCOUNT map to the same layout and holder.
     */
    protected static final int TYPE_RESSORT = 0;
    protected static final int TYPE_CHILD_RESSORT = 1;
    protected static final int TYPE_META = 2;
    protected static final int TYPE_ACCOUNT = 3;
    protected static final int TYPE_SETTINGS = 4;
    protected static final int TYPE_TRACKING = 5;
    protected static final int TYPE_LOGOUT = 6;
    /**
     * Attached to every bound row; the row's view tag, set during binding, is the only per-row
     * data this adapter hands to the listener.
     */
    public final View.OnClickListener onClickListener;

    /**
     * Whichever list was set last; null until a setter runs, and while it is null getItemCount
     * reports zero, so nothing is bound. The adapter keeps a reference to the view model's own
     * list.
     */
    public List<NavDrawerItem> data;

    public DrawerListAdapter(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            // Unknown view types fall through to the ressort row layout rather than failing.
            default:
            case TYPE_RESSORT: {
                View view = inflater.inflate(R.layout.list_item_menu, parent, false);
                return new MenuRessortItemViewHolder(view);
            }
            case TYPE_CHILD_RESSORT: {
                View view = inflater.inflate(R.layout.list_sub_item_menu, parent, false);
                return new MenuChildRessortViewHolder(view);
            }
            case TYPE_META: {
                View view = inflater.inflate(R.layout.list_item_menu_meta, parent, false);
                return new MenuMetaItemViewHolder(view);
            }
            // Logout rows reuse the account layout and holder, so handleMenuAccountItemViewHolder
            // binds them too.
            case TYPE_LOGOUT:
            case TYPE_ACCOUNT: {
                View view = inflater.inflate(R.layout.list_menu_account_item, parent, false);
                return new MenuAccountViewHolder(view);
            }
            case TYPE_SETTINGS: {
                View view = inflater.inflate(R.layout.list_settings_item_menu, parent, false);
                return new MenuSettingsItemViewHolder(view);
            }
            case TYPE_TRACKING: {
                View view = inflater.inflate(R.layout.list_tracking_item_menu, parent, false);
                return new MenuTrackingHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, not by view type, so each handle method reads the item
        // again from data at this position.
        if (holder instanceof MenuRessortItemViewHolder) {
            handleMenuRessortItemViewHolder((MenuRessortItemViewHolder) holder, position);
        } else if (holder instanceof MenuMetaItemViewHolder) {
            handleMenuMetaItemViewHolder((MenuMetaItemViewHolder) holder, position);
        } else if (holder instanceof MenuTrackingHolder) {
            handleMenuTrackingItemViewHolder((MenuTrackingHolder) holder, position);
        } else if (holder instanceof MenuChildRessortViewHolder) {
            handleMenuChildItemViewHolder((MenuChildRessortViewHolder) holder, position);
        } else if (holder instanceof MenuAccountViewHolder) {
            handleMenuAccountItemViewHolder((MenuAccountViewHolder) holder, position);
        } else if (holder instanceof MenuSettingsItemViewHolder) {
            handleMenuSettingsItemViewHolder((MenuSettingsItemViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        if (this.data == null) {
            return 0;
        }
        return this.data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Fields are checked in a fixed order: a ressort wins over a menu link, which wins over a
        // settings item, and an item with none of the three becomes a child ressort row. For
        // example, a settings item titled "Abmelden" yields TYPE_LOGOUT.
        NavDrawerItem item = this.data.get(position);
        if (item.structureRessort != null) {
            return TYPE_RESSORT;
        } else if (item.menuLink != null) {
            return TYPE_META;
        } else if (item.settingsMenuItem != null) {
            // Settings items are split by exact title text; any title other than the three checked
            // here gets the plain settings row.
            if (item.settingsMenuItem.title.equals("Anmelden")) {
                return TYPE_ACCOUNT;
            }

            if (item.settingsMenuItem.title.equals("Abmelden")) {
                return TYPE_LOGOUT;
            }

            if (item.settingsMenuItem.title.contentEquals("Datenerhebung")) {
                return TYPE_TRACKING;
            }

            return TYPE_SETTINGS;
        }

        return TYPE_CHILD_RESSORT;
    }

    public void setRessortData(DrawerViewModel data) {
        this.data = data.menuRessortItems;
        // Rebinds every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    public void setSettingsData(DrawerViewModel data) {
        this.data = data.menuSettingsItems;
        notifyDataSetChanged();
    }

    public final void handleMenuRessortItemViewHolder(@NonNull MenuRessortItemViewHolder holder, int position) {
        NavDrawerItem data = this.data.get(position);

        if (data.structureRessort != null) {
            holder.title.setText(data.structureRessort.title);
            // An expanded child header gets a null tag and the expanded style, while other
            // ressorts carry the item as their tag. Both branches set the tag, so a recycled view
            // never keeps the tag of its previous item.
            if (data.isChildHeader()) {
                holder.itemView.setTag(null);
                App.styleManager.applyStyle(holder.title, "drawer.itemExpanded");
            } else {
                holder.itemView.setTag(data);
                App.styleManager.applyStyle(holder.title, "drawer.item");
            }
            holder.itemView.setOnClickListener(onClickListener);
        } else {
            return;
        }

        // The divider above the row is shown only when the item asks for a first-item divider.
        holder.firstItemDivider.setVisibility(data.getShowFirstItemDivider() ? View.VISIBLE : View.GONE);
    }

    public final void handleMenuSettingsItemViewHolder(@NonNull MenuSettingsItemViewHolder holder, int position) {
        NavDrawerItem data = this.data.get(position);

        if (data.settingsMenuItem != null) {
            holder.title.setText(data.settingsMenuItem.title);

            App.styleManager.applyStyle(holder.title, "drawer.item");
            holder.itemView.setTag(data);
            holder.itemView.setOnClickListener(onClickListener);
        } else {
            return;
        }

        holder.firstItemDivider.setVisibility(data.getShowFirstItemDivider() ? View.VISIBLE : View.GONE);
    }

    public final void handleMenuMetaItemViewHolder(@NonNull MenuMetaItemViewHolder holder, int position) {
        NavDrawerItem data = this.data.get(position);

        // Meta links toggle both a top and a bottom divider, unlike the other row types.
        if (data.menuLink != null) {
            App.styleManager.applyStyle(holder.title, "drawer.metalink");
            holder.title.setText(data.menuLink.title);
            holder.itemView.setOnClickListener(onClickListener);
            holder.itemView.setTag(data);
        } else {
            return;
        }

        holder.firstItemDivider.setVisibility(data.getShowFirstItemDivider() ? View.VISIBLE : View.GONE);
        holder.lastItemDivider.setVisibility(data.getShowLastItemDivider() ? View.VISIBLE : View.GONE);
    }

    public final void handleMenuTrackingItemViewHolder(@NonNull MenuTrackingHolder holder, int position) {
        NavDrawerItem data = this.data.get(position);

        // Tracking rows set no divider.
        if (data.settingsMenuItem != null) {
            App.styleManager.applyStyle(holder.title, "drawer.item");
            holder.title.setText(data.settingsMenuItem.title);
            holder.itemView.setTag(data);
            holder.itemView.setOnClickListener(onClickListener);
        }
    }

    public final void handleMenuChildItemViewHolder(@NonNull MenuChildRessortViewHolder holder, int position) {
        NavDrawerItem data = this.data.get(position);

        // Child rows are bound only from structureRessortChild. getItemViewType sends here any
        // item lacking the other three fields, so an item that also has no child ressort gets no
        // title, tag or listener from this call.
        if (data.structureRessortChild != null) {
            StyleManager sm = App.styleManager;
            // The vertical bar's colour comes from a style key and is applied again on every bind.
            sm.setBackground(holder.verticalBar, "drawer.submenuVerticalBarColor");
            sm.applyStyle(holder.title, "drawer.childItem");
            holder.title.setText(data.structureRessortChild.title);
            holder.itemView.setTag(data);
            holder.itemView.setOnClickListener(onClickListener);
        } else {
            return;
        }
    }

    public final void handleMenuAccountItemViewHolder(@NonNull MenuAccountViewHolder holder, int position) {
        NavDrawerItem data = this.data.get(position);

        if (data.settingsMenuItem != null) {
            App.styleManager.applyStyle(holder.title, "drawer.item");
            holder.title.setText(data.settingsMenuItem.title);
            holder.itemView.setTag(data);
            holder.itemView.setOnClickListener(onClickListener);
        } else {
            return;
        }

        // Account rows use a spacer instead of a divider, driven by the same first-item flag.
        holder.spaceOnFirstItem.setVisibility(data.getShowFirstItemDivider() ? View.VISIBLE : View.GONE);
    }

}
