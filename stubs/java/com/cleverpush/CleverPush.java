// Stand-in for the CleverPush SDK: state lives in the "cleverpush" preferences, topics come from the stub backend;
// with no push service, a test hands notifications in (deliverNotification) and taps them (openNotification).
package com.cleverpush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cleverpush.listener.ChannelTopicsListener;
import com.cleverpush.listener.CompletionListener;
import com.cleverpush.listener.NotificationOpenedListener;
import com.cleverpush.listener.NotificationReceivedCallbackListener;
import com.cleverpush.listener.SubscribedListener;
import com.cleverpush.listener.UnsubscribedListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class CleverPush {

    private static final String PREFERENCES_NAME = "cleverpush";
    private static final String KEY_SUBSCRIPTION_ID = "subscriptionId";
    private static final String KEY_SUBSCRIPTION_TOPICS = "subscriptionTopics";
    private static final String KEY_NOTIFICATIONS = "notifications";
    private static final String KEY_TRACKING_CONSENT = "trackingConsent";
    private static final String KEY_TRACKING_CONSENT_REQUIRED = "trackingConsentRequired";

    private static CleverPush instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private String channelId;
    private NotificationReceivedCallbackListener notificationReceivedListener;
    private NotificationOpenedListener notificationOpenedListener;
    private SubscribedListener subscribedListener;

    private boolean incrementBadge;
    private boolean autoClearBadge;
    private int maximumNotificationCount = 100;
    private Activity customActivity;
    private boolean appBannersEnabled = true;
    private final List<String> shownAppBanners = new ArrayList<>();
    private final List<TrackedEvent> trackedEvents = new ArrayList<>();
    private final List<String> trackedPageViews = new ArrayList<>();
    private final Map<String, String> subscriptionAttributes = new HashMap<>();
    // Tracking calls made while consent is required but not given; they run once it is given.
    private final List<Runnable> callsAwaitingConsent = new ArrayList<>();

    private CleverPush(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    // One instance per application; a new application (as in a new test) gets a fresh one.
    public static synchronized CleverPush getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new CleverPush(applicationContext);
        }
        return instance;
    }

    // An existing subscription is reported to the subscribed listener; a new one is made only with autoRegister.
    public void init(String channelId,
                     NotificationReceivedCallbackListener notificationReceivedListener,
                     NotificationOpenedListener notificationOpenedListener,
                     SubscribedListener subscribedListener,
                     boolean autoRegister) {
        String subscriptionId;
        synchronized (this) {
            this.channelId = channelId;
            this.notificationReceivedListener = notificationReceivedListener;
            this.notificationOpenedListener = notificationOpenedListener;
            this.subscribedListener = subscribedListener;
            subscriptionId = getSubscriptionId();
        }
        if (subscriptionId != null) {
            if (subscribedListener != null) {
                subscribedListener.subscribed(subscriptionId);
            }
        } else if (autoRegister) {
            subscribe();
        }
    }

    public synchronized String getChannelId() {
        return channelId;
    }

    public void subscribe() {
        String subscriptionId;
        SubscribedListener listener;
        synchronized (this) {
            subscriptionId = getSubscriptionId();
            if (subscriptionId == null) {
                // The id is made here as a random UUID, without the registration request to
                // CleverPush's servers that the SDK makes.
                subscriptionId = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_SUBSCRIPTION_ID, subscriptionId).apply();
            }
            listener = subscribedListener;
        }
        if (listener != null) {
            listener.subscribed(subscriptionId);
        }
    }

    public synchronized String getSubscriptionId() {
        return preferences.getString(KEY_SUBSCRIPTION_ID, null);
    }

    public boolean isSubscribed() {
        return getSubscriptionId() != null;
    }

    public synchronized void unsubscribe() {
        // Only the stored id and topics are removed, and no request is sent, unlike the SDK, which
        // unsubscribes on its servers.
        preferences.edit().remove(KEY_SUBSCRIPTION_ID).remove(KEY_SUBSCRIPTION_TOPICS).apply();
    }

    public void unsubscribe(UnsubscribedListener listener) {
        unsubscribe();
        // Success is reported at once and onFailure is never called, whereas the SDK uses
        // onFailure when its request fails.
        listener.onSuccess();
    }

    // Calls back on a background thread, with no topics when there is no channel or the request fails.
    public void getAvailableTopics(ChannelTopicsListener listener) {
        final String channel = getChannelId();
        new Thread(() -> listener.ready(fetchTopics(channel)), "cleverpush-topics").start();
    }

    private Set<ChannelTopic> fetchTopics(String channel) {
        Set<ChannelTopic> topics = new LinkedHashSet<>();
        if (channel == null) {
            return topics;
        }
        String url = System.getProperty("stub.backend.url", "http://127.0.0.1:8080")
                + "/cleverpush/channel/" + channel + "/topics";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                        List<ChannelTopic> list = gson.fromJson(reader, new TypeToken<List<ChannelTopic>>() {}.getType());
                        if (list != null) {
                            topics.addAll(list);
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JsonParseException e) {
            topics.clear();
        }
        return topics;
    }

    public synchronized void setSubscriptionTopics(String[] topicIds) {
        preferences.edit().putStringSet(KEY_SUBSCRIPTION_TOPICS, new HashSet<>(Arrays.asList(topicIds))).apply();
    }

    public void setSubscriptionTopics(String[] topicIds, CompletionListener completionListener) {
        setSubscriptionTopics(topicIds);
        // The listener runs right after the topics are saved locally, with no server request
        // before it.
        completionListener.onComplete();
    }

    public synchronized Set<String> getSubscriptionTopics() {
        return new HashSet<>(preferences.getStringSet(KEY_SUBSCRIPTION_TOPICS, Collections.emptySet()));
    }

    public synchronized void setTrackingConsentRequired(boolean required) {
        preferences.edit().putBoolean(KEY_TRACKING_CONSENT_REQUIRED, required).apply();
        runCallsAwaitingConsent();
    }

    public synchronized boolean isTrackingConsentRequired() {
        return preferences.getBoolean(KEY_TRACKING_CONSENT_REQUIRED, false);
    }

    // Giving consent runs the tracking calls that waited for it; withdrawing it drops them.
    public synchronized void setTrackingConsent(boolean consent) {
        preferences.edit().putBoolean(KEY_TRACKING_CONSENT, consent).apply();
        if (consent) {
            runCallsAwaitingConsent();
        } else {
            callsAwaitingConsent.clear();
        }
    }

    public synchronized boolean hasTrackingConsent() {
        return preferences.getBoolean(KEY_TRACKING_CONSENT, false);
    }

    private boolean isTrackingAllowed() {
        return !isTrackingConsentRequired() || hasTrackingConsent();
    }

    private void runCallsAwaitingConsent() {
        if (isTrackingAllowed()) {
            for (Runnable call : callsAwaitingConsent) {
                call.run();
            }
            callsAwaitingConsent.clear();
        }
    }

    private void whenTrackingAllowed(Runnable call) {
        if (isTrackingAllowed()) {
            call.run();
        } else {
            callsAwaitingConsent.add(call);
        }
    }

    public synchronized void trackEvent(String eventName, Map<String, Object> properties) {
        final TrackedEvent event = new TrackedEvent(eventName, new HashMap<>(properties));
        whenTrackingAllowed(() -> trackedEvents.add(event));
    }

    public synchronized List<TrackedEvent> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }

    public synchronized void trackPageView(String url) {
        whenTrackingAllowed(() -> trackedPageViews.add(url));
    }

    public synchronized List<String> getTrackedPageViews() {
        return new ArrayList<>(trackedPageViews);
    }

    public synchronized void setSubscriptionAttribute(String attributeId, String value) {
        whenTrackingAllowed(() -> subscriptionAttributes.put(attributeId, value));
    }

    public synchronized String getSubscriptionAttribute(String attributeId) {
        return subscriptionAttributes.get(attributeId);
    }

    public synchronized void setIncrementBadge(boolean incrementBadge) {
        this.incrementBadge = incrementBadge;
    }

    public synchronized boolean getIncrementBadge() {
        return incrementBadge;
    }

    public synchronized void setAutoClearBadge(boolean autoClearBadge) {
        this.autoClearBadge = autoClearBadge;
    }

    public synchronized boolean getAutoClearBadge() {
        return autoClearBadge;
    }

    public synchronized void setMaximumNotificationCount(int maximumNotificationCount) {
        this.maximumNotificationCount = maximumNotificationCount;
    }

    public synchronized int getMaximumNotificationCount() {
        return maximumNotificationCount;
    }

    public synchronized void setCustomActivity(Activity activity) {
        this.customActivity = activity;
    }

    public synchronized Activity getCustomActivity() {
        return customActivity;
    }

    public synchronized void enableAppBanners() {
        appBannersEnabled = true;
    }

    public synchronized void disableAppBanners() {
        appBannersEnabled = false;
    }

    public synchronized boolean isAppBannersEnabled() {
        return appBannersEnabled;
    }

    public synchronized void showAppBanner(String bannerId) {
        // The id is only recorded, whatever isAppBannersEnabled answers, and nothing is displayed,
        // unlike the SDK, which shows the banner.
        shownAppBanners.add(bannerId);
    }

    public synchronized List<String> getShownAppBanners() {
        return new ArrayList<>(shownAppBanners);
    }

    // Test hook standing in for the push service: the notification is kept (newest first, at most
    // the maximum count) and handed to the received listener. Answers whether it would be shown.
    public boolean deliverNotification(Notification notification) {
        NotificationReceivedCallbackListener listener;
        synchronized (this) {
            if (notification.getCreatedAt() == null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                notification.setCreatedAt(format.format(new Date()));
            }
            List<Notification> notifications = readNotifications();
            notifications.add(0, notification);
            while (notifications.size() > maximumNotificationCount) {
                notifications.remove(notifications.size() - 1);
            }
            writeNotifications(notifications);
            listener = notificationReceivedListener;
        }
        return listener == null || listener.notificationReceivedCallback(new NotificationOpenedResult(notification));
    }

    // Test hook standing in for a tap on the notification: the opened listener is told.
    public void openNotification(Notification notification) {
        NotificationOpenedListener listener;
        synchronized (this) {
            listener = notificationOpenedListener;
        }
        if (listener != null) {
            listener.notificationOpened(new NotificationOpenedResult(notification));
        }
    }

    // The kept notifications, newest first.
    public synchronized List<Notification> getNotifications() {
        return readNotifications();
    }

    public synchronized void clearNotifications() {
        preferences.edit().remove(KEY_NOTIFICATIONS).apply();
    }

    private List<Notification> readNotifications() {
        String json = preferences.getString(KEY_NOTIFICATIONS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return gson.fromJson(json, new TypeToken<ArrayList<Notification>>() {}.getType());
    }

    private void writeNotifications(List<Notification> notifications) {
        preferences.edit().putString(KEY_NOTIFICATIONS, gson.toJson(notifications)).apply();
    }

    public static final class TrackedEvent {
        public final String name;
        public final Map<String, Object> properties;

        TrackedEvent(String name, Map<String, Object> properties) {
            this.name = name;
            this.properties = properties;
        }
    }
}
