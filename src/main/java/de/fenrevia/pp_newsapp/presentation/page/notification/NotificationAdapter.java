/*
 * Lists CleverPush push topics as category rows, each followed by its child channel rows, and
 * every row has a switch. setData fetches the available topics asynchronously and groups children
 * under their parents while keeping parent order. It builds items that carry the subscription
 * state, reports each state to the presenter, and posts to the UI handler to swap in the view
 * model's list as the adapter data. View type 0 is a category and 1 a channel. Binding styles the
 * title, scales its font on narrow screens and rebinds the shared checked-change listener, with
 * the item as the switch tag.
 */
package de.fenrevia.pp_newsapp.presentation.page.notification;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cleverpush.ChannelTopic;
import com.cleverpush.CleverPush;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.app.model.notification.NotificationChannelCategory;
import de.fenrevia.pp_newsapp.data.app.model.notification.NotificationItem;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.notification.model.NotificationViewModel;
import de.fenrevia.pp_newsapp.push.model.NotificationChannel;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.SwitchCompatUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The no-argument Handler uses the looper of the constructing thread, so the adapter must be
     * built on the main thread for posts to reach the UI.
     */
    public final Handler uiHandler = new Handler();
    /**
     * Shared by every row switch; it finds the channel or category through the switch tag.
     */
    public final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    /**
     * Null until the first setData callback posts; getItemCount treats null as empty.
     */
    public List<NotificationItem> data;
    public float textScaleFactor;
    /**
     * Both color lists are passed into the SwitchCompatUtils calls and replaced by their results
     * on each bind.
     */
    public ColorStateList toggleThumbStates;
    public ColorStateList toggleTrackStates;

    public NotificationAdapter(CompoundButton.OnCheckedChangeListener onCheckedChangeListener, Context context) {
        this.onCheckedChangeListener = onCheckedChangeListener;
        // Computes textScaleFactor once, from the display width at construction.
        getTextSize(context);
    }

    public void setData(final NotificationViewModel viewModel, final NotificationPresenter presenter) {
        final CleverPush cleverPush = CleverPush.getInstance(App.getApplication());
        // The callback may come off the main thread, so the items are built here and the shown
        // list is swapped and notified on the UI handler.
        cleverPush.getAvailableTopics(channelTopics -> {
            final List<NotificationItem> items = new ArrayList<>();

            // Subscribed topic ids are read once per callback and looked up for every topic.
            final Set<String> subscriptionTopics = cleverPush.getSubscriptionTopics();

            final ArrayList<ChannelTopic> topics = new ArrayList<>(channelTopics);

            // The LinkedHashMap keeps root topics in the order the SDK listed them; each root maps
            // to its children.
            final Map<ChannelTopic, List<ChannelTopic>> sortedTopics = new LinkedHashMap<>();

            for (ChannelTopic topic : topics) {
                // A root is a topic whose parent id is null or empty.
                if (topic.getParentTopicId() == null || topic.getParentTopicId().isEmpty()) {
                    sortedTopics.put(topic, new LinkedList<>());
                }
            }

            // Second pass: each child is appended to its parent's list, so children keep their
            // relative order.
            for (ChannelTopic topic : topics) {
                if (topic.getParentTopicId() != null && !topic.getParentTopicId().isEmpty()) {
                    ChannelTopic parent = null;
                    // The parent is found by a linear, case-insensitive id search over all topics.
                    for (ChannelTopic topicForMatching : topics) {
                        if (topic.getParentTopicId() != null && topicForMatching.getId().equalsIgnoreCase(topic.getParentTopicId())) {
                            parent = topicForMatching;
                            break;
                        }
                    }
                    // Only roots are keys, so unmatched children are dropped. Example: A root, B
                    // under A, C under B, D under an unknown id gives {A:[B]}; C and D are lost.
                    List<ChannelTopic> children = sortedTopics.get(parent);
                    if (children != null) {
                        children.add(topic);
                    }
                }
            }

            // Flattens to each root followed by its children, e.g. SDK order [B (parent A), A, E]
            // becomes [A, B, E].
            ArrayList<ChannelTopic> topicsWithChildren = new ArrayList<>();
            for (ChannelTopic entry : sortedTopics.keySet()) {
                topicsWithChildren.add(entry);
                List<ChannelTopic> children = sortedTopics.get(entry);
                if (children != null) {
                    topicsWithChildren.addAll(children);
                }
            }

            // id of the most recent category, handed to the child channels that follow it
            String channelCategoryId = null;
            // Because of the flattened order, channelCategoryId for a child always holds the id of
            // the root just before it.
            for (ChannelTopic topic : topicsWithChildren) {
                final boolean isSubscribed = subscriptionTopics.contains(topic.getId());
                final String parentChannelId = topic.getParentTopicId();
                final NotificationChannel channel = new NotificationChannel(topic.getId(), topic.getName(), false);
                channel.setSubscribed(isSubscribed);

                final NotificationItem notificationItem;
                if (parentChannelId == null || parentChannelId.isEmpty()) {
                    channelCategoryId = channel.id;
                    // A root becomes a category item with its own subscription state.
                    notificationItem = new NotificationItem(new NotificationChannelCategory(channelCategoryId, channel.channelName, isSubscribed));
                } else {
                    notificationItem = new NotificationItem(channel, channelCategoryId);
                }

                items.add(notificationItem);
                // The presenter receives the state of every listed topic, roots included.
                presenter.setTopicSetting(topic.getId(), isSubscribed);
            }
            // The list is replaced on the UI thread, and data aliases the view model's list, so
            // the adapter shows that same list.
            uiHandler.post(() -> {
                viewModel.notificationItems.clear();
                viewModel.notificationItems.addAll(items);
                data = viewModel.notificationItems;
                notifyDataSetChanged();
            });
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 0 comes from getItemViewType for category items; anything else gets the channel
        // layout.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.list_item_notification_channel_category, parent, false);
            return new NotificationChannelCategoryViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.list_item_notification_channel, parent, false);
            return new NotificationChannelViewHolder(view);
        }
    }

    /**
     * Called to calculate text size for styling
     */
    public final void getTextSize(Context context) {
        int displayWidth = LayoutUtils.getDisplayWidth(context);
        Timber.d("DisplayWidth: %s", displayWidth);

        float scaleTo24SpFactor = 24f / 35f;

        // narrow displays scale the text down from 35sp to 24sp
        if (displayWidth < 1080) {
            textScaleFactor = scaleTo24SpFactor;
        } else {
            textScaleFactor = 1f;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // data is non-null here because getItemCount is 0 until it is set.
        NotificationItem item = data.get(position);
        if (holder instanceof NotificationChannelCategoryViewHolder) {
            NotificationChannelCategoryViewHolder notificationCategoryHolder = (NotificationChannelCategoryViewHolder) holder;
            setupCategoryView(notificationCategoryHolder, position, item);
        } else if (holder instanceof NotificationChannelViewHolder) {
            NotificationChannelViewHolder notificationItemHolder = (NotificationChannelViewHolder) holder;
            setupChannelView(notificationItemHolder, position, item);
        }
    }

    public final void setupChannelView(NotificationChannelViewHolder holder, int position, NotificationItem item) {
        final String channelTitle = item.notificationChannel.channelName;
        holder.title.setText(channelTitle);

        final StyleManager sm = App.styleManager;
        // Subscribed channels get the selected title style.
        final String textStyleKey = item.notificationChannel.isSubscribed() ? "notification.itemTitleSelected" : "notification.itemTitle";
        sm.applyStyle(holder.title, textStyleKey);

        Float fontSizeObj = sm.fontSize(textStyleKey);
        // When the style has no font size, the size set by applyStyle stays; otherwise, e.g., 35 ×
        // 24/35 = 24.
        if (fontSizeObj != null) holder.title.setTextSize(fontSizeObj * textScaleFactor);

        handleToggle(holder.toggle, item, item.notificationChannel.isSubscribed(), position);
        // The row's tag is its switch.
        holder.itemView.setTag(holder.toggle);

        // Both spaces are reset first because holders are recycled; if both flags are true, only
        // the first-item space shows.
        holder.firstItemSpacing.setVisibility(View.GONE);
        holder.lastItemSpacing.setVisibility(View.GONE);

        if (item.shouldShowSpaceOnFirstItem()) {
            holder.firstItemSpacing.setVisibility(View.VISIBLE);
        } else if (item.shouldShowSpaceOnLastItem()) {
            holder.lastItemSpacing.setVisibility(View.VISIBLE);
        }

        // The divider height is a dp value from the style converted to pixels; without that key
        // the layout height stays.
        if (item.shouldShowGroupDivider()) {
            ViewGroup.LayoutParams params = holder.lastItemGroupDivider.getLayoutParams();
            Integer height = sm.integer("notification.dividerHeight");
            if (height != null) {
                params.height = LayoutUtils.dpToPx(height);
            }
            sm.setBackground(holder.lastItemGroupDivider, "notification.dividerBkg");
            holder.lastItemGroupDivider.setVisibility(View.VISIBLE);
        } else {
            holder.lastItemGroupDivider.setVisibility(View.GONE);
        }

        // child channels are indented below their category
        RelativeLayout.LayoutParams titleLayoutParams = ((RelativeLayout.LayoutParams) holder.title.getLayoutParams());
        // The explicit 0 margin undoes a 20dp indent left over from a recycled child row.
        if (item.getParentTopicId() != null && !item.getParentTopicId().isEmpty()) {
            titleLayoutParams.leftMargin = LayoutUtils.dpToPx(20);
        } else {
            titleLayoutParams.leftMargin = LayoutUtils.dpToPx(0);
        }
    }

    public final void setupCategoryView(NotificationChannelCategoryViewHolder holder, int position, NotificationItem item) {
        // The switch is made visible on every bind.
        holder.switchCompat.setVisibility(View.VISIBLE);
        final String categoryTitle = item.notificationChannelCategory.categoryTitle;
        holder.title.setText(categoryTitle);

        final StyleManager sm = App.styleManager;
        final String textStyleKey = item.notificationChannelCategory.isSubscribed() ? "notification.itemTitleSelected" : "notification.itemTitle";
        sm.applyStyle(holder.title, textStyleKey);

        Float fontSizeObj = sm.fontSize(textStyleKey);
        if (fontSizeObj != null) holder.title.setTextSize(fontSizeObj * textScaleFactor);

        // Unlike channel rows, a category can show both spaces at once.
        holder.firstItemSpacing.setVisibility(item.shouldShowSpaceOnFirstItem() ? View.VISIBLE : View.GONE);
        holder.lastItemSpacing.setVisibility(item.shouldShowSpaceOnLastItem() ? View.VISIBLE : View.GONE);

        handleToggle(holder.switchCompat, item, item.notificationChannelCategory.isSubscribed(), position);
        holder.itemView.setTag(holder.switchCompat);
    }

    /**
     * The listener is removed before setChecked so the bind's own check change does not reach the
     * shared listener, and then reattached.
     */
    public final void handleToggle(SwitchCompat toggle, NotificationItem item, boolean isChecked, int position) {
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(isChecked);

        // If an item has both a channel and a category, the channel wins; the stored position lets
        // the listener locate the row.
        if (item.notificationChannel != null) {
            item.notificationChannel.setPosition(position);
            toggle.setTag(item.notificationChannel);
        } else if (item.notificationChannelCategory != null) {
            item.notificationChannelCategory.setPosition(position);
            toggle.setTag(item.notificationChannelCategory);
        }

        toggle.setOnCheckedChangeListener(onCheckedChangeListener);

        toggleThumbStates = SwitchCompatUtils.setToggleThumbColorStateList(toggleThumbStates, toggle);
        toggleTrackStates = SwitchCompatUtils.setToggleTrackColorStateList(toggleTrackStates, toggle);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for a category item and 1 otherwise, matching onCreateViewHolder.
        NotificationItem item = data.get(position);
        if (item.notificationChannelCategory != null) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Sets one item's subscribed flag and rebinds that row; a null item is ignored, and the
     * position must be within data.
     */
    public void refreshItemAt(int position, boolean isChecked) {
        NotificationItem item = data.get(position);
        if (item != null && item.notificationChannelCategory != null) {
            item.notificationChannelCategory.setSubscribed(isChecked);
            notifyItemChanged(position);
        } else if (item != null && item.notificationChannel != null) {
            item.notificationChannel.setSubscribed(isChecked);
            notifyItemChanged(position);
        }
    }

    /**
     * Holds a category row's views, looked up once when the holder is created.
     */
    public static class NotificationChannelCategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public Space firstItemSpacing;
        public Space lastItemSpacing;
        public SwitchCompat switchCompat;

        public NotificationChannelCategoryViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.notification_channel_category_title);
            firstItemSpacing = view.findViewById(R.id.notification_channel_category_first_item_spacing);
            lastItemSpacing = view.findViewById(R.id.notification_channel_category_last_item_spacing);
            switchCompat = view.findViewById(R.id.list_item_notification_category_toggle);
        }
    }

    /**
     * Holds a channel row's views, including the group divider that only channel rows have.
     */
    public static class NotificationChannelViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public SwitchCompat toggle;
        public Space firstItemSpacing;
        public Space lastItemSpacing;
        public View lastItemGroupDivider;

        public NotificationChannelViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.list_item_notification_channel_title);
            toggle = view.findViewById(R.id.list_item_notification_channel_toggle);
            firstItemSpacing = view.findViewById(R.id.notification_channel_first_item_spacing);
            lastItemSpacing = view.findViewById(R.id.notification_channel_last_item_spacing);
            lastItemGroupDivider = view.findViewById(R.id.notification_channel_last_item_group_divider);
        }
    }
}
