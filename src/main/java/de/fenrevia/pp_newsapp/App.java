/*
 * Serves as the process-wide Application: onCreate stores the static instance, builds the
 * ApplicationComponent (which writes a device id when none is stored), starts ads, installs an
 * RxJava error sink and initialises Fresco. Static getters lazily rebuild the component and load
 * the cached Firebase configuration from shared preferences, while setFirebaseDataHolder writes it
 * back and prepares the shared StyleManager. CleverPush is set up through initCleverPush, whose
 * subscription callback marks it initialized and runs the waiting callbacks on the main-thread
 * handler. A tapped notification becomes a PushNotificationData kept in pendingNotificationData
 * and is handed to the weakly held MainActivity.
 */
package de.fenrevia.pp_newsapp;

import android.content.Intent;
import android.os.Handler;

import androidx.multidex.MultiDexApplication;

import com.cleverpush.CleverPush;
import com.cleverpush.Notification;
import com.cleverpush.NotificationOpenedResult;
import com.cleverpush.listener.NotificationReceivedCallbackListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;

import de.daltalix.lib.iomb.IOMBHybridBridge;
import de.fenrevia.pp_newsapp.component.ApplicationComponent;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.main.MainActivity;
import de.fenrevia.pp_newsapp.util.CookieHelper;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.Util;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class App extends MultiDexApplication {

    /**
     * Assigned at the start of onCreate. getComponent and removeApplicationComponentForAppRestart
     * dereference it, so they throw a NullPointerException if called before that.
     */
    public static App instance;
    public static IOMBHybridBridge iombHybridBridge = new IOMBHybridBridge();

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the App. onCleverpushSubscribe uses it to run callback work on that thread.
     */
    public final Handler uiHandler = new Handler();

    public ApplicationComponent applicationComponent;

    /**
     * Set only in onCleverpushSubscribe and reset in removeApplicationComponentForAppRestart.
     * While it is true, initCleverPush skips init and runs its callback at once.
     */
    public boolean cleverPushInitialized = false;
    /**
     * Holds the most recent tapped notification; each tap with a non-empty URL replaces it.
     */
    public PushNotificationData pendingNotificationData = null;
    private WeakReference<MainActivity> mainActivityRef = null;

    /**
     * Runnables waiting for a subscription. onCleverpushSubscribe runs them in insertion order on
     * uiHandler and then empties the list, so entries added afterwards wait for the next
     * subscription event.
     */
    public List<Runnable> cpSubscribeCallbacks = new LinkedList<>();

    public static App getApplication() {
        return instance;
    }

    /**
     * Rebuilds on demand, so after removeApplicationComponentForAppRestart the next call creates a
     * fresh component and reruns setDeviceId.
     */
    public static ApplicationComponent getComponent() {
        if (instance.applicationComponent == null) {
            instance.createApplicationComponent();
        }
        if (instance.applicationComponent == null) {
            throw new IllegalStateException("Application must not be NULL");
        }
        return instance.applicationComponent;
    }

    public ApplicationComponent createApplicationComponent() {
        // The field is assigned before setDeviceId runs because setDeviceId calls getComponent. If
        // the field were still null there, that call would come back here and recurse without end.
        if (applicationComponent == null) {
            applicationComponent = new ApplicationComponent(this);
            setDeviceId();
        }
        return getComponent();
    }

    public final void setDeviceId() {
        SharedPreferencesModule sharedPreferencesModule = getComponent().getDataModule().getSharedPreferencesModule();
        // A missing key comes back as the sentinel string compared below rather than null. An id
        // is therefore only generated when none is stored, and an existing one is never
        // overwritten.
        String storedDeviceId = sharedPreferencesModule.getStringSynchronously("de.fenrevia.pp_newsapp.deviceId");

        if (storedDeviceId.equals("shared.preferences.keyNotFound")) {
            sharedPreferencesModule.putStringSynchronously("de.fenrevia.pp_newsapp.deviceId", Util.getMacAddressHashed());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before createApplicationComponent, because setDeviceId reaches the component
        // through getComponent, which reads instance.
        instance = this;
        createApplicationComponent();
        // Reads the field directly, relying on the line above to have built it.
        applicationComponent.getAdModule().initialise(instance);
        // swallow all otherwise unhandled RxJava errors
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
            }
        });

        Fresco.initialize(this);
    }

    public void initTracking() {
        Timber.d("init tracking called.");
        applicationComponent.getDataModule().getTrackingRepository().prepareForTrackingInitialization(this);
    }

    /**
     * Clearing the component and the flag makes the next getComponent build a fresh component and
     * the next initCleverPush call cp.init again.
     */
    public static void removeApplicationComponentForAppRestart() {
        instance.cleverPushInitialized = false;
        instance.applicationComponent = null;
    }

    public void initCleverPush(MainActivity mainActivity, Runnable completionCallback) {
        FirebaseConfigCleverPush firebaseCleverPushConfig = ConfigurationManager.createCleverpushConfig()
                .getFirebaseCleverPushConfig();
        // Returns early when the config or its channel id is missing, and in that case
        // completionCallback is never run.
        if (firebaseCleverPushConfig == null) {
            return;
        }

        String cleverPushChannelId = firebaseCleverPushConfig.cleverPushChannelId;
        if (cleverPushChannelId == null || cleverPushChannelId.isEmpty()) {
            return;
        }

        int maxNotifications = firebaseCleverPushConfig.maxNotifications;
        boolean pushInboxEnabled = false;
        if (getFirebaseDataHolder().config.pushInbox != null && getFirebaseDataHolder().config.pushInbox.isEnabled) {
            pushInboxEnabled = true;
        }
        // Foreground hiding is requested only when the push inbox is enabled and
        // showOnlyInPushInboxWhenAppInForeground is set. For example, a disabled inbox gives false
        // whatever the flag says.
        initCleverPush(
                cleverPushChannelId,
                maxNotifications,
                mainActivity,
                completionCallback,
                pushInboxEnabled && firebaseCleverPushConfig.showOnlyInPushInboxWhenAppInForeground
        );
    }

    public void initCleverPush(
            String cleverPushChannelId,
            int maxNotifications,
            MainActivity mainActivity,
            Runnable completionCallback,
            final boolean cpHideInForeground
    ) {
        System.out.println("Cleverpush initCleverPush " + cleverPushChannelId);
        final CleverPush cp = CleverPush.getInstance(this);
        // Updated before the initialized check, so a repeat call still points notification taps at
        // the newest activity. The weak reference lets that activity be collected.
        mainActivityRef = new WeakReference<>(mainActivity);
        if (cleverPushInitialized) {
            System.out.println("Cleverpush already initialized");
            // On this path the callback runs synchronously on the caller's thread, whereas the
            // subscribe path posts it to uiHandler.
            if (completionCallback != null) {
                completionCallback.run();
            }
            return;
        }

        FlavorConfiguration fc = FlavorConfigurator.Companion.configuration();

        cp.setTrackingConsentRequired(true);

        if (fc.showCleverPushBadgeOnAppIcon()) {
            cp.setIncrementBadge(true);
            cp.setAutoClearBadge(false);
        }

        // A negative value leaves the CleverPush setting untouched; zero is passed through.
        if (maxNotifications >= 0) {
            System.out.println("Cleverpush setMaximumNotificationCount " + maxNotifications);
            cp.setMaximumNotificationCount(maxNotifications);
        }

        cp.init(
                cleverPushChannelId,
                new NotificationReceivedCallbackListener() {
                    @Override
                    public boolean notificationReceivedCallback(NotificationOpenedResult notificationReceivedResult) {
                        // notify listeners; the return value decides whether the notification is shown
                        App.this.sendBroadcast(new Intent("cleverpush_notification_received"));
                        // The broadcast goes out either way. Only the returned flag changes, and
                        // it is false when foreground hiding was requested.
                        return !cpHideInForeground;
                    }
                },
                notificationOpenedResult -> {
                    // The reference is read when the tap arrives. A collected activity therefore
                    // gives null, and the tap is only stored as pending data.
                    handleNotificationTap(mainActivityRef != null ? mainActivityRef.get() : null, notificationOpenedResult);
                },
                (subscriptionId) -> {
                    onCleverpushSubscribe(completionCallback, cp, fc, subscriptionId);
                },
                false
        );
    }

    public final void onCleverpushSubscribe(Runnable completionCallback, CleverPush cp, FlavorConfiguration fc, String subscriptionId) {
        System.out.println("Cleverpush: onCleverpushSubscribe: " + subscriptionId);
        try {
            // Set before the post, so an initCleverPush call that arrives before the posted work
            // runs already takes the early-return path.
            cleverPushInitialized = true;
            uiHandler.post(()->{
                try {
                    if (completionCallback != null) completionCallback.run();
                    for (Runnable cb : cpSubscribeCallbacks) {
                        // Each queued callback has its own try, so one that throws neither stops
                        // the rest nor skips the clear below.
                        try { cb.run(); } catch (Exception e) { e.printStackTrace(); }
                    }
                    cpSubscribeCallbacks.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a tapped notification into tracking data and pending navigation data. isPremium is
     * true only when custom data holds the string "true"; a Boolean true fails equals("true").
     * shareUrl starts as the notification URL, and a non-null custom shareUrl replaces it.
     * mediaUrl comes from custom data, otherwise from the notification, and stays "" when there is
     * no custom data at all. Without a non-empty URL nothing is tracked or stored.
     */
    public final void handleNotificationTap(MainActivity activity, NotificationOpenedResult notificationOpenedResult) {
        System.out.println("Cleverpush handleNotificationTap");
        Notification notification = notificationOpenedResult.getNotification();
        if (notification != null) {
            Map<String, String> dataMap = new HashMap<>();
            boolean isPremium = false;
            Map<String, Object> customData = notification.getCustomData();
            
            if (customData != null) {
                if (customData.containsKey("isPremium")) {
                    Object premVal = customData.get("isPremium");
                    if (premVal != null && premVal.equals("true")) {
                        isPremium = true;
                    }
                }
            }
            
            dataMap.put("isPremium", isPremium ? "true" : "false");
            
            String url = notification.getUrl();
            String shareUrl = notification.getUrl();
            String mediaUrl = "";
            
            if (customData != null) {
                if (customData.containsKey("shareUrl")) {
                    Object shareVal = customData.get("shareUrl");
                    if (shareVal != null) {
                        shareUrl = (String) shareVal;
                        dataMap.put("shareUrl", shareUrl);
                    }
                }
                
                if (customData.containsKey("mediaUrl")) {
                    Object mediaVal = customData.get("mediaUrl");
                    mediaUrl = (mediaVal != null) ? (String) mediaVal : "";
                } else {
                    mediaUrl = notification.getMediaUrl();
                }
                dataMap.put("mediaUrl", mediaUrl);
            }

            String headline = notification.getTitle();

            if (shareUrl != null && !shareUrl.isEmpty()) {
                if (shareUrl.startsWith("https://") || shareUrl.startsWith("http://") || shareUrl.length() > 8) {
                    shareUrl = LayoutUtils.removeUnwantedDoubleSlashes(shareUrl);
                }

                // dataMap gets the cleaned URL here, before the path removal below. The tracking
                // event therefore still sees the paths that ArticleCard and PushNotificationData
                // no longer contain.
                dataMap.put("shareUrl", shareUrl);
            }

            if (shareUrl != null) {
                String[] removePaths = FlavorConfigurator.Companion.configuration().shareUrlPathsToRemove();
                for (String path : removePaths) {
                    // Every occurrence of each configured path is removed, one path after another,
                    // so the result can depend on the order of the paths when they overlap.
                    shareUrl = shareUrl.replace(path, "");
                }
            }

            if (url != null && !url.isEmpty()) {
                ApplicationComponent component = getComponent();
                // Tracking fires before the pending data is stored, and only for notifications
                // that have a URL.
                component.getDataModule().getTrackingRepository().trackPushReceivedIVWEvent(dataMap);

                ArticleCard articleCard = new ArticleCard(
                        mediaUrl,
                        headline,
                        url,
                        isPremium,
                        shareUrl,
                        "",
                        notification.getText()
                );

                pendingNotificationData = new PushNotificationData(
                        url, shareUrl, isPremium, headline, mediaUrl, articleCard, NotificationType.CLEVERPUSH, ""
                );
                // With no activity, the data is only left in pendingNotificationData.
                if (activity != null) {
                    activity.maybeOpenPushOrDeepLink();
                }
            }
        }
    }

    /**
     * In-memory cache of the Firebase config, mirrored in shared preferences under
     * firebase_cached_config2.
     */
    public static FirebaseDataHolder firebaseDataHolder = null;

    public static FirebaseDataHolder getFirebaseDataHolder() {
        if (firebaseDataHolder == null) {
            try {
                String json = App.getComponent().getDataModule().getSharedPreferencesModule().getStringSynchronously("firebase_cached_config2");
                // Skips null, empty and the missing-key sentinel. A lookup or parse failure is
                // printed and leaves the cache null, so the next call tries again.
                if (json != null && !json.isEmpty() && !json.equalsIgnoreCase("shared.preferences.keyNotFound")) {
                    firebaseDataHolder = new Gson().fromJson(json, FirebaseDataHolder.class);
                    // Runs only after a successful load, so the StyleManager is prepared once per
                    // load from storage.
                    styleManager.prepare();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return firebaseDataHolder;
    }

    public static void setFirebaseDataHolder(FirebaseDataHolder newValue) {
        firebaseDataHolder = newValue;
        // Runs even for null, but storing happens only for a non-null value. Null therefore clears
        // just the memory cache, and the next getFirebaseDataHolder reloads the previously stored
        // JSON.
        styleManager.prepare();

        if (firebaseDataHolder != null) {
            try {
                String json = new Gson().toJson(newValue);
                SharedPreferencesModule prefs = App.getComponent().getDataModule().getSharedPreferencesModule();
                prefs.putStringSynchronously("firebase_cached_config2", json);
                // The premium-badge flag is kept under its own key alongside the full JSON.
                prefs.putBooleanSynchronously("hide_premium_badges", firebaseDataHolder.config.disablePlusBadges);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static fields initialise in textual order, but styleManager is only used inside methods,
     * which run after class initialisation has finished, so it is set by then.
     */
    public static final StyleManager styleManager = new StyleManager();

    /**
     * Reads the stored auth cookie and writes it back, turning null into an empty string. Any
     * exception is printed and otherwise ignored.
     */
    public static void prepareUserDataCookie() {
        try {
            CookieHelper ch = CookieHelper.getInstance();
            String origCookieHeader = ch.getAuthCookie();

            // Prepare login state
            if (origCookieHeader != null && !origCookieHeader.isEmpty()) {
                ch.setAuthCookie(origCookieHeader);
            } else {
                ch.setAuthCookie("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
