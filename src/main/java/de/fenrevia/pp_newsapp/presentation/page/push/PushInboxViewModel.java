/*
 * Builds the push inbox from the notifications CleverPush keeps on the device and publishes it
 * through LiveData: the item list, a loading flag given as a View visibility, and the unread
 * count. Read state is a set of notification ids in shared preferences. loadNotifications compares
 * against that set, doPushMessageClick adds to it and clearAllMessages empties it, and the last
 * two end with a fresh loadNotifications. initPushInbox registers a receiver that reloads on every
 * new-push broadcast, and stopObservingCleverpush unregisters it. Each LiveData write uses
 * setValue, so every entry point must run on the main thread.
 */
package de.fenrevia.pp_newsapp.presentation.page.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cleverpush.CleverPush;
import com.cleverpush.Notification;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigPushInbox;
import de.fenrevia.pp_newsapp.presentation.page.article.ArticleComparator;
import de.fenrevia.pp_newsapp.presentation.page.push.model.PushInboxItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Push inbox on top of the CleverPush notification store: the list, the unread count for the bell
 * badge and the number of subscribed push channels. An item counts as read once it was clicked.
 */
public class PushInboxViewModel extends ViewModel {

    /**
     * Replaced by a whole new list on every load, never changed item by item.
     */
    public final MutableLiveData<ArrayList<PushInboxItem>> cleverpushNotificationsList = new MutableLiveData<>();
    /**
     * Holds View.VISIBLE or View.GONE, so a view can use it directly as its visibility.
     */
    public final MutableLiveData<Integer> loadingStatus = new MutableLiveData<>();
    public final MutableLiveData<Integer> unreadItemsCount = new MutableLiveData<>();
    public final MutableLiveData<Integer> subscribedChannelsCount = new MutableLiveData<>();
    /**
     * Starts at false, so observers get a defined value before anything calls
     * setIsPushFragmentShown.
     */
    public final MutableLiveData<Boolean> pushFragmentShown = new MutableLiveData<>(false);

    public BroadcastReceiver notificationReceiver;
    /**
     * Kept so that unregistering uses the same context the receiver was registered with.
     */
    public Context receiverContext;

    public MutableLiveData<Integer> getSubscribedChannelsCount() {
        return subscribedChannelsCount;
    }

    public LiveData<Integer> getUnreadItemsCount() {
        return unreadItemsCount;
    }

    public LiveData<Boolean> isPushFragmentShown() {
        return pushFragmentShown;
    }

    public void setIsPushFragmentShown(boolean isShown) {
        pushFragmentShown.setValue(isShown);
    }

    public int getSubscribedNotificationChannelsCount() {
        // Reads and counts the stored channel ids on every call. Nothing in this class caches that
        // count or posts it to subscribedChannelsCount.
        return getSharedPreferencesModule().getSetSynchronously("subscribed_push_channels").size();
    }

    public boolean isPushInboxActive() {
        // A null-safe check: a config without a pushInbox section counts as inactive.
        FirebaseConfigPushInbox pushInbox = App.getFirebaseDataHolder().config.pushInbox;
        return pushInbox != null && pushInbox.isEnabled;
    }

    /**
     * Reads pushInbox without a null check, so this getter and the two below it need a non-null
     * section, which isPushInboxActive returning true confirms.
     */
    public String getHeaderTitleText() {
        return App.getFirebaseDataHolder().config.pushInbox.title;
    }

    public String getClearAllText() {
        return App.getFirebaseDataHolder().config.pushInbox.deleteAllText;
    }

    public String getNoPushesText() {
        return App.getFirebaseDataHolder().config.pushInbox.noPushItemsMessage;
    }

    /**
     * Loads the inbox and, once per registration, listens for the broadcast App sends when a push
     * arrives, so that list and badge follow new pushes.
     */
    public void initPushInbox(FragmentActivity activity) {
        // With the inbox off, the method returns before anything is registered, so a later
        // stopObservingCleverpush has nothing to undo.
        if (!isPushInboxActive()) {
            return;
        }
        // The receiver goes on the application context, so it is not tied to this activity and
        // stays registered until stopObservingCleverpush.
        Context context = activity.getApplicationContext();
        // A second call, for example after the activity is recreated, finds the receiver already
        // set and only reloads, so the broadcast is never registered twice.
        if (notificationReceiver == null) {
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadNotifications(context);
                }
            };
            receiverContext = context;
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
            ContextCompat.registerReceiver(context, notificationReceiver,
                    new IntentFilter("cleverpush_notification_received"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        loadNotifications(context);
    }

    public void stopObservingCleverpush() {
        if (notificationReceiver != null) {
            // Both fields are cleared after unregistering, so a later initPushInbox registers
            // afresh, and a second stop call does nothing.
            receiverContext.unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
            receiverContext = null;
        }
    }

    public void onSubscribedNotificationChannelsChanged(Context context) {
        // Posting the unread count again lets the bell pick up the new channel count.
        loadNotifications(context);
    }

    public final void loadNotifications(Context context) {
        // VISIBLE and GONE are set in the same synchronous pass, around the whole rebuild.
        loadingStatus.setValue(View.VISIBLE);
        // For example, three stored notifications and a read set holding the id of one of them
        // give unread = 2. Ids in the set that no notification from CleverPush carries any more
        // are never counted.
        Set<String> readIds = getSharedPreferencesModule().getSetSynchronously("push_inbox_read_ids");
        ArrayList<PushInboxItem> items = new ArrayList<>();
        int unread = 0;
        // The items keep the order in which getNotifications returns them; nothing here sorts
        // them.
        for (Notification notification : CleverPush.getInstance(context).getNotifications()) {
            PushInboxItem item = toPushInboxItem(notification);
            items.add(item);
            if (!readIds.contains(item.getId())) {
                unread++;
            }
        }
        cleverpushNotificationsList.setValue(items);
        unreadItemsCount.setValue(unread);
        loadingStatus.setValue(View.GONE);
    }

    public void clearAllMessages(Context context) {
        CleverPush.getInstance(context).clearNotifications();
        // The read set is emptied along with the store, so old ids don't linger. The reload then
        // posts whatever CleverPush still returns.
        getSharedPreferencesModule().putSetSynchronously("push_inbox_read_ids", new HashSet<>());
        loadNotifications(context);
    }

    public void doPushMessageClick(Context context, String id) {
        Set<String> readIds = getSharedPreferencesModule().getSetSynchronously("push_inbox_read_ids");
        // A set ignores an id it already holds, so clicking the same item twice marks it read only
        // once.
        readIds.add(id);
        getSharedPreferencesModule().putSetSynchronously("push_inbox_read_ids", readIds);
        loadNotifications(context);
    }

    public final PushInboxItem toPushInboxItem(Notification notification) {
        // Copying into a new map turns a null custom-data map into an empty one, so each
        // PushInboxItem gets a non-null map.
        HashMap<Object, Object> customData = new HashMap<>();
        if (notification.getCustomData() != null) {
            customData.putAll(notification.getCustomData());
        }
        // appBanner may hold any value type. toString turns it into text, and a missing key gives
        // an empty string.
        Object appBanner = customData.get("appBanner");
        // The id, title and URL are never null here. The text and the media URL pass through as
        // CleverPush returns them, null included.
        return new PushInboxItem(
                orEmpty(notification.getId()),
                formatDate(notification.getCreatedAt()),
                orEmpty(notification.getTitle()),
                notification.getText(),
                notification.getMediaUrl(),
                orEmpty(notification.getUrl()),
                customData,
                appBanner != null ? appBanner.toString() : "");
    }

    /**
     * CleverPush gives the creation time as ISO 8601 text; it is shown as "dd.MM.yyyy, HH:mm", or
     * as it came when it can't be read.
     */
    public static String formatDate(String createdAt) {
        // A null time returns at once instead of reaching parse.
        if (createdAt == null) {
            return "";
        }
        try {
            // Parsing uses the shared ArticleComparator.sdformat2, so readable input is whatever
            // that format accepts. The new formatter prints in the device's default time zone.
            return new SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.GERMANY).format(ArticleComparator.sdformat2.parse(createdAt));
        } catch (ParseException e) {
            return createdAt;
        }
    }

    /**
     * Used for the item fields that must never be null.
     */
    public static String orEmpty(String value) {
        return value != null ? value : "";
    }

    /**
     * Looked up through the app component on every call, not cached.
     */
    public final SharedPreferencesModule getSharedPreferencesModule() {
        return App.getComponent().getDataModule().getSharedPreferencesModule();
    }
}
