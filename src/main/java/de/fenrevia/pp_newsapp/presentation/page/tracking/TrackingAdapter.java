/*
 * Shows the tracking settings as a RecyclerView list that mixes section headers with one switch
 * row per tracking system. The list arrives through setData as plain objects. getItemViewType
 * picks a row layout by whether an item is a TrackingCellItem, onCreateViewHolder inflates that
 * layout, and onBindViewHolder fills and styles the row. Flipping a switch writes the new state
 * into the item's TrackingSystem, then calls the listener given to the constructor, then restyles
 * the row title to match the new selected flag.
 */
package de.fenrevia.pp_newsapp.presentation.page.tracking;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.TrackingSection;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.TrackingSystem;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.util.BaseFlavorConfiguration;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.SwitchCompatUtils;

import java.util.List;

public class TrackingAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Flat row list in which TrackingSection objects become headers and TrackingCellItem objects
     * become switch rows. setData replaces it as a whole.
     */
    public List<Object> data;
    /**
     * Receives every switch change after the row's TrackingSystem has been updated. The switch's
     * tag carries the tracking system id for it.
     */
    public final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public TrackingAdapter(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public void setData(List<Object> data) {
        this.data = data;
        // Redraws every row, because the list is swapped as a whole with no per-row diff.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 2 rows fall through to default and get the switch layout, while TYPE_HEADER gets
        // the header layout.
        switch (viewType) {
            case TYPE_HEADER:
                return new TrackingSectionHeaderViewHolder(
                        inflater.inflate(R.layout.list_view_item_header, parent, false));
            default:
                View v = inflater.inflate(R.layout.list_item_notification_channel, parent, false);
                // The switch row's container gets a left margin of 0 when the flavor's consent
                // policy is REQUIRED and 20 dp otherwise. Both branches set the margin, so the
                // value from the layout file is never kept.
                if (FlavorConfigurator.Companion.configuration().cleverPushConsentPolicy()
                        == BaseFlavorConfiguration.CleverPushConsentPolicy.REQUIRED.getIntValue()) {
                    View container = v.findViewById(R.id.notification_channel_container);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    layoutParams.leftMargin = 0;
                    container.setLayoutParams(layoutParams);
                } else {
                    View container = v.findViewById(R.id.notification_channel_container);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    layoutParams.leftMargin = LayoutUtils.dpToPx(20);
                    container.setLayoutParams(layoutParams);
                }
                return new TrackingChannelViewHolder(v);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder,
                                 int position) {
        // Styles are applied before any text is set. The switch row's title style depends on the
        // current selected flag.
        Object item = data.get(position);
        applyStyles(holder, item);
        if (item instanceof TrackingCellItem) {
            TrackingChannelViewHolder viewHolder = (TrackingChannelViewHolder) holder;
            TrackingCellItem trackingCellItem = (TrackingCellItem) item;
            TrackingSystem trackingSystem = trackingCellItem.getTrackingSystem();
            viewHolder.title.setText(trackingSystem.getName());
            // The runnable re-runs applyStyles with the same holder and item, so the title moves
            // between the selected and unselected styles right after a toggle.
            handleToggle(viewHolder.toggle, trackingCellItem, () -> applyStyles(holder, item));
            viewHolder.toggle.setEnabled(true);
            // The details title and info each become GONE when their text is null, so rows without
            // details take no extra space.
            viewHolder.tvDetailsInfo.setVisibility(trackingSystem.getDetailsInfo() != null ? View.VISIBLE : View.GONE);
            viewHolder.tvDetailsTitle.setVisibility(trackingSystem.getDetailsTitle() != null ? View.VISIBLE : View.GONE);
            viewHolder.tvDetailsTitle.setText(trackingSystem.getDetailsTitle());
            viewHolder.tvDetailsInfo.setText(trackingSystem.getDetailsInfo());
        } else if (item instanceof TrackingSection) {
            TrackingSectionHeaderViewHolder viewHolder = (TrackingSectionHeaderViewHolder) holder;
            TrackingSection trackingSection = (TrackingSection) item;
            viewHolder.title.setText(trackingSection.getTitle());
        }
    }

    /**
     * Any item that is not a TrackingCellItem is treated as a header, matching getItemViewType.
     * The casts here depend on that pairing.
     */
    public final void applyStyles(RecyclerView.ViewHolder viewHolder, Object item) {
        StyleManager styleMgr = App.styleManager;
        if (item instanceof TrackingCellItem) {
            TrackingChannelViewHolder viewHolder1 = (TrackingChannelViewHolder) viewHolder;
            styleMgr.applyStyle(viewHolder1.title, ((TrackingCellItem) item).getTrackingSystem().isSelected() ? "tracking.trackingChannelTitle" : "tracking.trackingChannelTitleUnselected");
            styleMgr.applyStyle(viewHolder1.tvDetailsTitle, "tracking.trackingChannelDetails");
            styleMgr.applyStyle(viewHolder1.tvDetailsInfo, "tracking.trackingChannelDetails");
        } else {
            styleMgr.applyStyle(((TrackingSectionHeaderViewHolder) viewHolder).title, "tracking.trackingHeaderTitle");
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = data.get(position);
        if (item instanceof TrackingCellItem) {
            return 2;
        } else {
            return TYPE_HEADER;
        }
    }

    public final int TYPE_HEADER = 1;

    public static class TrackingSectionHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TrackingSectionHeaderViewHolder(View itemView) {
            super(itemView);
            // The header layout is looked up with the same title id as the switch row layout.
            title = itemView.findViewById(R.id.list_item_notification_channel_title);
        }
    }

    public static class TrackingChannelViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView tvDetailsTitle;
        public TextView tvDetailsInfo;
        public SwitchCompat toggle;

        public TrackingChannelViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.list_item_notification_channel_title);
            tvDetailsTitle = itemView.findViewById(R.id.tvDetailsTitle);
            tvDetailsInfo = itemView.findViewById(R.id.tvDetailsInfo);
            toggle = (SwitchCompat) itemView.findViewById(R.id.list_item_notification_channel_toggle);
        }
    }

    /**
     * Color lists for the switch thumb and track. Each bind passes the stored list to
     * SwitchCompatUtils and keeps what it returns, so the next bind passes that value back.
     */
    public ColorStateList toggleThumbStates;
    public ColorStateList toggleTrackStates;

    public final void handleToggle(SwitchCompat toggle,
                                   TrackingCellItem item, Runnable notifyRunnable) {
        // The old listener is removed before setChecked. A recycled view still carries the
        // previous row's listener, and setting the state would otherwise fire it with this row's
        // value.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(item.getTrackingSystem().isSelected());
        // TrackingFragment.onCheckedChanged reads this tag to learn which tracking system the
        // switch belongs to.
        toggle.setTag(item.getTrackingSystem().getId());
        toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The model is updated first, so both the outer listener and the restyle see the new
            // selected flag.
            item.getTrackingSystem().setSelected(isChecked);
            onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
            notifyRunnable.run();
        });
        toggleThumbStates =
                SwitchCompatUtils.setToggleThumbColorStateList(toggleThumbStates, toggle);
        toggleTrackStates =
                SwitchCompatUtils.setToggleTrackColorStateList(toggleTrackStates, toggle);


    }
}
