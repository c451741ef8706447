/*
 * Collects app analytics and forwards events to Firebase Analytics, the Altetra SDK, CleverPush
 * and two IVW session APIs (the older IOLSession and the IOMB measurement). Most sends are gated
 * on a consent-manager flag, a stored preference or the old session's consent string. Startup runs
 * getTrackingIdsAndInitialize, which fetches remote config, stores the IVW id in ivwTrackingId and
 * then calls initializeTracking to set up each enabled backend. Most track methods build a Bundle
 * and pass it to trackEvent, which adds common user parameters and then sends to each backend
 * whose gate is open. Altetra sends wait on getUserInfo, an RxJava Single run on the IO scheduler
 * and observed on the main scheduler. The constructor migrates old preference keys once, so later
 * isTrackingEnabled calls read the current keys.
 */
package de.fenrevia.pp_newsapp.data.app.repository.tracking;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cleverpush.CleverPush;
import com.altetra.cxensesdk.CredentialsProvider;
import com.altetra.cxensesdk.AltetraConfiguration;
import com.altetra.cxensesdk.AltetraSdk;
import com.altetra.cxensesdk.model.CustomParameter;
import com.altetra.cxensesdk.model.EventStatus;
import com.altetra.cxensesdk.model.ExternalUserId;
import com.altetra.cxensesdk.model.PageViewEvent;
import com.altetra.cxensesdk.model.PerformanceEvent;
import com.altetra.cxensesdk.model.UserIdentity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.daltalix.lib.IOLCustomEvent;
import de.daltalix.lib.IOLIAPEvent;
import de.daltalix.lib.IOLLoginEvent;
import de.daltalix.lib.IOLPushEvent;
import de.daltalix.lib.IOLSession;
import de.daltalix.lib.IOLSessionPrivacySetting;
import de.daltalix.lib.IOLSessionType;
import de.daltalix.lib.iomb.IOLDebug;
import de.daltalix.lib.iomb.IOLViewEvent;
import de.daltalix.lib.iomb.IOMB;
import de.daltalix.lib.iomb.measurements.Measurement;
import de.daltalix.lib.iomb.measurements.iomb.IOMBSetup;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.FlavorConfiguration;
import de.fenrevia.pp_newsapp.component.module.ThreadingModule;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.pp_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.pp_newsapp.data.app.repository.user.UserRepository;
import de.fenrevia.pp_newsapp.flavor.ConsentManagement;
import de.fenrevia.pp_newsapp.headline.HeadlineWidgetProvider;
import de.fenrevia.pp_newsapp.presentation.lib.Tuple;
import de.fenrevia.pp_newsapp.presentation.page.article.bookmark.BookmarkService;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;

import io.reactivex.Single;
import io.reactivex.observers.DisposableSingleObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Central hub that fans events out to Firebase Analytics, Altetra, IVW (old IOLSession and new IOMB
 * library) and CleverPush, each gated by its own consent or preference key.
 */
public class TrackingRepository {

    /**
     * Holds the per-backend flags, the migration marker and the user keys read here ("USER_ID",
     * "USER_NAME", "USER_ACCESS_TOKEN"); every access in this class is synchronous.
     */
    public final SharedPreferencesModule sharedPreferencesModule;
    public final FirebaseRepository firebaseRepository;
    /**
     * Supplies the IO scheduler that each Rx chain here subscribes on and the main scheduler it
     * observes on.
     */
    public final ThreadingModule threadingModule;
    /**
     * Answers the "ivw", "googleAndFirebaseAnalytics" and "alteTra" gates when the flavor uses the
     * GDPR consent manager; the CleverPush checks go through the App component instead of this
     * field.
     */
    public final ConsentManagement consentManagement;

    /**
     * Null until maybeInitializeFirebaseTracking, trackLogin or trackEvent creates it;
     * trackScreenView does not create it and skips logging while it is null.
     */
    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Set only from a non-empty remote-config value; while it is null, maybeInitializeIvwTracking
     * does not start the old IVW session.
     */
    public String ivwTrackingId = null;
    public final String webtrekkTrackingId = null;

    /**
     * Kept so that its own onSuccess can dispose the remote-config subscription.
     */
    public DisposableSingleObserver<FirebaseDataHolder> disposableSingleObserver;
    /**
     * Each Altetra path overwrites this with its newest subscription, so it refers only to the
     * last one started.
     */
    public DisposableSingleObserver<Tuple<String, String>> disposableSingleObserverUserInfo;


    /**
     * Filled asynchronously once IOMB.create emits; the new-library IVW events in trackRessortIvw
     * and trackScreenViewForIvw are skipped while it is still null.
     */
    public Measurement iombSession = null;

    /**
     * Article ids gathered through addIdToTrackingQueue; getTrackingQueue hands out this same list
     * instance.
     */
    public ArrayList<String> trackingQueueIds = new ArrayList<>();

    /**
     * Migration runs inside the constructor, so the old flag values are already copied to the new
     * keys before any isTrackingEnabled call on this instance.
     */
    public TrackingRepository(SharedPreferencesModule sharedPreferencesModule, FirebaseRepository firebaseRepository,
                              ThreadingModule threadingModule, ConsentManagement consentManagement) {
        this.sharedPreferencesModule = sharedPreferencesModule;
        this.firebaseRepository = firebaseRepository;
        this.threadingModule = threadingModule;
        this.consentManagement = consentManagement;
        performTrackingValuesMigration();
    }

    /**
     * Thin entry point; the whole startup sequence lives in getTrackingIdsAndInitialize.
     */
    public void prepareForTrackingInitialization(Context applicationContext) {
        getTrackingIdsAndInitialize(applicationContext);
    }

    /**
     * Fetches remote config on the IO scheduler and handles the result on the main scheduler. The
     * ivwTrackingId update and initializeTracking run only in onSuccess. On error nothing is
     * initialised and the failure is dropped, so ivwTrackingId stays as it was.
     */
    public final void getTrackingIdsAndInitialize(Context applicationContext) {

        disposableSingleObserver = firebaseRepository.fetchUpdates()
                .subscribeOn(threadingModule.getIoScheduler())
                .observeOn(threadingModule.getMainScheduler())
                .subscribeWith(new DisposableSingleObserver<FirebaseDataHolder>() {
                    @Override
                    public void onSuccess(FirebaseDataHolder firebaseDataHolder) {
                        // If the App's application or component is missing, the result is dropped.
                        // Tracking is then not initialised and the subscription is not disposed
                        // here.
                        if (App.getApplication() != null && App.getComponent() != null) {
                            // A null or empty ivwIdAndroid leaves the previous ivwTrackingId in
                            // place. On a first run that value is null, so initializeTracking then
                            // skips the old IVW session setup even when "ivw" is enabled.
                            if (firebaseDataHolder != null && firebaseDataHolder.config != null && (firebaseDataHolder.config.ivwIdAndroid != null) && (!firebaseDataHolder.config.ivwIdAndroid.isEmpty())) {
                                ivwTrackingId = firebaseDataHolder.config.ivwIdAndroid;
                            }

                            initializeTracking(applicationContext);
                            // A Single emits only once, so this just releases the subscription
                            // after the work is done.
                            disposableSingleObserver.dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });

    }

    /**
     * Every caller passes true for activation. The IOMB session is created before any consent
     * check, so it does not depend on the "ivw" gate; each other backend starts only when its own
     * key is enabled.
     */
    public final void initializeTracking(Context applicationContext) {
        initializeIvwZensusLib();
        if (isTrackingEnabled("ivw")) {
            maybeInitializeIvwTracking(applicationContext, true);
        }

        if (isTrackingEnabled("googleAndFirebaseAnalytics")) {
            maybeInitializeFirebaseTracking(applicationContext, true);
        }

        if (isTrackingEnabled("webtrekk")) {
            maybeInitializeWebtrekkTracking(applicationContext, true);
        }

        if (isTrackingEnabled("alteTra")) {
            maybeInitializeCxsenseTracking(true);
        }
    }

    /**
     * Debug mode is switched off before the IOMB session is requested.
     */
    public final void initializeIvwZensusLib() {
        IOLDebug.setDebugMode(false);
        createIOMBSession();
    }

    /**
     * Tracks the given push-notification with the push received event.
     *
     * @param pushPayload the payload/extras coming with the push
     */
    public void trackPushReceivedIVWEvent(final Map<String, String> pushPayload) {
        // The push event is logged only when the SZM session's consent equals the same literal
        // compared in every other old-IVW path; the payload map is passed on whole.
        final IOLSession iolSession = getIOLSession();

        // Nur wenn eine Einwilligung vorliegt
        if ("FF00810141".equalsIgnoreCase(iolSession.getConsent())) {
            iolSession.logEvent(new IOLPushEvent(IOLPushEvent.IOLPushEventType.Received, "", "", pushPayload));
        }
    }

    /**
     * With true and a known id, this starts the SZM session with the ACK privacy setting and then
     * schedules the consent string. With false, it terminates the session whether or not an id was
     * ever set.
     */
    public final void maybeInitializeIvwTracking(Context applicationContext, boolean isActivated) {
        if (isActivated) {
            if (ivwTrackingId != null) {
                final IOLSession iolSession = getIOLSession();
                iolSession.initIOLSession(applicationContext, ivwTrackingId, true, IOLSessionPrivacySetting.ACK);

                IOLSession.setDebugModeEnabled(false);
                // Simulate that the user has given an acknowledgement.
                Handler handler = new Handler(Looper.getMainLooper());
                // The consent is set 1000 ms later on the main looper. Until then, the consent
                // checks in the log methods see whatever consent the session already held.
                handler.postDelayed(() -> iolSession.setCustomConsent("FF00810141"), 1000L);
            }
        } else {
            getIOLSession().terminateSession();
        }
    }

    /**
     * Each call looks up the SZM session from the library's static registry; every old-IVW path
     * here goes through this lookup.
     */
    public final IOLSession getIOLSession() {
        return IOLSession.getSessionForType(IOLSessionType.SZM);
    }

    /**
     * Reads the census URL and study id from the App-wide data holder rather than from a freshly
     * fetched result; a missing holder, config or value falls back to an empty string.
     */
    public final void createIOMBSession() {
        final FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        String url = "";
        String studyId = "";

        if (firebaseDataHolder != null && firebaseDataHolder.config != null) {
            url = firebaseDataHolder.config.ivwZensusUrlAndroid != null ? firebaseDataHolder.config.ivwZensusUrlAndroid : "";
            studyId = firebaseDataHolder.config.ivwZensusIdAndroid != null ? firebaseDataHolder.config.ivwZensusIdAndroid : "";
        }

        // IOMB.create is asynchronous. The measurement is stored in iombSession when it arrives,
        // and a failure is only logged through Timber.
        IOMB.create(new IOMBSetup(url, studyId, null, null))
                .subscribe(measurement -> iombSession = measurement, Timber::e);
    }

    /**
     * Uses the same event name and content type as the Firebase part of trackRessort, but goes
     * straight to trackEvent, which applies its own per-backend gates.
     */
    public void trackContentView(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("inhalts_id", id);
        bundle.putString("inhaltstyp", "ressort");
        trackEvent("inhalt_auswählen", bundle);
    }

    /**
     * Enabling fetches the Firebase instance and turns collection on. Disabling only turns
     * collection off on an existing instance; nothing is created just to disable it.
     */
    public final void maybeInitializeFirebaseTracking(Context applicationContext, boolean isActivated) {

        if (isActivated) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext);
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        } else {
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setAnalyticsCollectionEnabled(false);
            }
        }
    }

    /***
     * Maybe initialize CX sense.
     */
    public final void maybeInitializeCxsenseTracking(boolean active) {
        // Passing false does not undo an earlier setup; the Altetra configuration and callback stay
        // in place.
        if (!active) {
            return;
        }
        try {
            // Works on the singleton configuration that AltetraSdk holds, so the settings below
            // apply to every later pushEvents call.
            AltetraConfiguration configuration = AltetraSdk.getInstance().getConfiguration();
            configuration.setAutoMetaInfoTrackingEnabled(true);

            // The callback logs each dispatched batch: an empty batch returns at once, and for
            // every event it logs the id and message of any failure, then the sent flag.
            AltetraSdk.getInstance().setDispatchEventsCallback(eventStatuses -> {
                if (eventStatuses.size() == 0) {
                    return;
                }
                Timber.d("--------------AltetraSdk onDispatch count = " + eventStatuses.size() + " ---------------");
                Timber.d("-------------------------------------------------");
                for (EventStatus event : eventStatuses) {
                    Throwable cxesneEventPushError = event.getException();
                    if (cxesneEventPushError != null) {
                        Timber.d("AltetraSdk: Error at sending event with id '%s", event.getEventId());
                        Timber.d("%s", cxesneEventPushError.getMessage());
                    }
                    Timber.d("AltetraSdk: Event Sent %s", event.isSent());
                }
                Timber.d("-------------------------------------------------");
                Timber.d("-------------------------------------------------");

            });


            // Queued Altetra events are sent in batches every 10 seconds rather than on each push.
            configuration.dispatchPeriod(10L, TimeUnit.SECONDS);
            // The provider answers on each request. getDmpPushPersistentId returns a new random
            // UUID every call, while the username and API key are read from the flavor
            // configuration every call.
            configuration.setCredentialsProvider(new CredentialsProvider() {
                @Override
                public String getDmpPushPersistentId() {
                    return UUID.randomUUID().toString();
                }

                @Override
                public String getUsername() {
                    return getFlavorConfiguration().altetraUserName();
                }

                @Override
                public String getApiKey() {
                    return getFlavorConfiguration().altetraApiKey();
                }
            });

        } catch (Exception altetraException) {
            // Any exception while configuring is only logged, so the app keeps running with
            // whatever Altetra settings were applied before the failure.
            Timber.e(altetraException, "Error while initialising Altetra");
        }
    }

    /**
     * Simple flag migration, moves the values of the old tracking flags to the new keys.
     */
    public void performTrackingValuesMigration() {
        // Once the marker is set, later constructions return here at once. On a first run, each
        // new key receives its old key's value, and a missing old value counts as false; for
        // example, "ivwTracking" true becomes "ivw" true.
        if (sharedPreferencesModule.getBooleanSynchronously("trackingKeysMigration")) {
            return;
        }

        sharedPreferencesModule.putBooleanSynchronously("ivw",
                sharedPreferencesModule.getBooleanSynchronously("ivwTracking", false));
        sharedPreferencesModule.putBooleanSynchronously("webtrekk",
                sharedPreferencesModule.getBooleanSynchronously("webtrekkTracking", false));

        sharedPreferencesModule.putBooleanSynchronously("googleAndFirebaseAnalytics",
                sharedPreferencesModule.getBooleanSynchronously("firebaseAnalyticsTracking", false));
        sharedPreferencesModule.putBooleanSynchronously("alteTra",
                sharedPreferencesModule.getBooleanSynchronously("cxsenseTracking", false));
        sharedPreferencesModule.putBooleanSynchronously("googleAnalytics",
                sharedPreferencesModule.getBooleanSynchronously("googleAnalyticsTracking", false));
        sharedPreferencesModule.putBooleanSynchronously("cleverpush",
                sharedPreferencesModule.getBooleanSynchronously("trackingCleverpush", false));

        // The marker is written last, so a run interrupted before this point repeats all the
        // copies on the next construction.
        sharedPreferencesModule.putBooleanSynchronously("trackingKeysMigration", true);
    }

    /**
     * Stores the flag under the given key and, for some backends, applies it at once. A key that
     * is not listed in the switch is neither stored nor applied.
     */
    public void setTrackingEnabled(Context context, String trackingKey, boolean enabled) {
        switch (trackingKey) {
            case "googleAndFirebaseAnalytics":
                // The flag is stored before trackEvent runs. Without the GDPR consent manager this
                // stored value is the Firebase gate, so "aktivierung_tracking" reaches Firebase
                // but "deaktivierung_tracking" does not; the other backends in trackEvent check
                // their own gates.
                sharedPreferencesModule.putBooleanSynchronously(trackingKey, enabled);
                if (enabled) {
                    trackEvent("aktivierung_tracking", null);
                } else {
                    trackEvent("deaktivierung_tracking", null);
                }
                // Runs after trackEvent, which may already have created the Firebase instance
                // lazily, so disabling then finds an instance to switch off.
                maybeInitializeFirebaseTracking(context, enabled);
                break;
            case "firebaseCrashlytics":
                // Only stored; nothing in this class reads "firebaseCrashlytics".
                sharedPreferencesModule.putBooleanSynchronously(trackingKey, enabled);
                break;
            case "webtrekk":
                sharedPreferencesModule.putBooleanSynchronously(trackingKey, enabled);
                maybeInitializeWebtrekkTracking(context, enabled);
                break;
            case "ivw":
                sharedPreferencesModule.putBooleanSynchronously(trackingKey, enabled);
                maybeInitializeIvwTracking(context, enabled);
                break;
            case "alteTra":
                sharedPreferencesModule.putBooleanSynchronously(trackingKey, enabled);
                maybeInitializeCxsenseTracking(enabled);
                break;
            case "cleverpush":
                // Only stored; the CleverPush sends in this class check the consent manager, not
                // this preference key.
                sharedPreferencesModule.putBooleanSynchronously(trackingKey, enabled);
                break;
            case "googleAnalytics":
                sharedPreferencesModule.putBooleanSynchronously(trackingKey, enabled);
                break;
        }
    }

    /**
     * Determines if tracking is enabled for the given key.
     *
     * @param trackingKey tracking key
     * @return true if tracking is enabled, false otherwise.
     */
    public boolean isTrackingEnabled(String trackingKey) {

        // Same answer as isTrackingEnabledWithConsent; every gate in this class goes through this
        // method.
        return isTrackingEnabledWithConsent(trackingKey);
    }

    /**
     * Determines from the cached vendor consent if tracking is enabled.
     *
     * @return true if Altetra and Firebase Analytics consent are cached as given, false otherwise.
     */
    public boolean isTrackingEnabledCached() {

        // Uses the consent management reached through the App component, not the consentManagement
        // field, and reads its cached vendor-consent JSON.
        final JSONObject vendorConsent = App.getComponent().getDataModule().getConsentManagement().exportCachedVendorConsent();
        try {
            final boolean altetraConsent = vendorConsent.getBoolean("alteTra");
            final boolean firebaseConsent = vendorConsent.getBoolean("googleAndFirebaseAnalytics");
            // True only when both Altetra and Firebase consent are cached as granted.
            return altetraConsent && firebaseConsent;
        } catch (JSONException e) {
        }

        // Reached when either key is missing or not a boolean, because getBoolean then throws
        // JSONException.
        return false;
    }

    public final boolean isTrackingEnabledWithConsent(String trackingKey) {

        // With the GDPR manager enabled, "ivw", "googleAndFirebaseAnalytics" and "alteTra" come
        // from the consent manager; other keys still use the stored preference.
        if (getFlavorConfiguration().useGdprConsentManager()) {

            switch (trackingKey) {

                case "ivw":
                    return consentManagement.isIVWTrackingActivated();
                case "googleAndFirebaseAnalytics":
                    return consentManagement.isFirebaseAnalyticsTrackingActivated();
                case "alteTra":
                    // The "alteTra" key maps onto the Piano consent flag.
                    return consentManagement.isPianoTrackingActivated();
                default:
                    // Under the GDPR manager, keys such as "cleverpush" or "webtrekk" still come
                    // from the preference, which defaults to false when it was never written.
                    return sharedPreferencesModule.getBooleanSynchronously(trackingKey, false);
            }
        }

        // Without the GDPR manager, every key, including the three consent keys, is read from the
        // stored preference with a default of false.
        return sharedPreferencesModule.getBooleanSynchronously(trackingKey, false);
    }


    // RESSORT TRACKINGS

    public void trackMoreButtonClickOfRessort(Ressort ressort) {
        // A null ressort sends nothing. A null id or title is sent as the text "null", and the
        // count is the card list size as text, for example "12" for 12 cards.
        if (ressort != null) {
            Bundle bundle = new Bundle();

            String ressortId = ressort.id != null ? ressort.id : "null";
            bundle.putString("ressort_id", ressortId);

            String ressortTitle = ressort.title != null ? ressort.title : "null";
            bundle.putString("ressort_title", ressortTitle);

            String ressortArticleCount = ressort.articleCards != null ? ressort.articleCards.size() + "" : "null";
            bundle.putString("ressort_articles", ressortArticleCount);

            trackEvent("klick_auf_mehr_knopf_des_ressort", bundle);
        }
    }

    // BOOK MARK TRACKINGS

    public void trackBookMarkOpened(String value, boolean isPaidUser) {
        // The Boolean parameter reaches Firebase and CleverPush only, because the IVW and Altetra
        // conversions in trackEvent keep only String and Integer values.
        Bundle bundle = new Bundle();
        bundle.putString("menüeintrag", value);
        bundle.putBoolean("logged_in_through_paywall", isPaidUser);

        trackEvent("open_bookmarks", bundle);
    }

    public void trackBookmark(BookmarkTrackEvent trackEvent, ArticleCard articleCard, String ressort) {
        // Nothing is sent unless both the card and the ressort name are present; the enum value
        // then picks the event name.
        if (articleCard != null && ressort != null) {
            Bundle bundle = new Bundle();
            String action = "";
            switch (trackEvent) {
                case ADD:
                    action = "add_bookmark";
                    break;
                case DELETE:
                    action = "delete_bookmark";
                    break;
                case OPEN_BOOKMARKED_ARTICLE:
                    action = "open_bookmarked_article";
                    break;
            }

            bundle.putString("artikel_title", articleCard.title);
            bundle.putString("artikel_id", articleCard.articleId);
            bundle.putString("artikel_ressort", ressort);
            // The premium flag is sent as the text "premium" or "not_premium" rather than as a
            // boolean.
            bundle.putString("artikel_type", articleCard.isPremium ? "premium" : "not_premium");

            trackEvent(action, bundle);
        }
    }

    // BOTTOM NAVIGATION

    public void trackBottomNavigationClick(String tabBarItem, String title, String url) {

        // Only non-null, non-empty arguments are added. With all three empty, the event still goes
        // out carrying only the common parameters from addCommonParams.
        Bundle bundle = new Bundle();
        if (title != null && !title.isEmpty()) {
            bundle.putString("title", title);
        }
        if (url != null && !url.isEmpty()) {
            bundle.putString("url", url);
        }
        if (tabBarItem != null && !tabBarItem.isEmpty()) {
            bundle.putString("tabBarItem", tabBarItem);
        }

        trackEvent("klick_auf_tabbar", bundle);
    }

    // RESSORT / MENU LIST

    public void trackRessort(String title) {

        // trackEvent is called only inside this Firebase check, so its CleverPush, IVW and Altetra
        // sends for this event also need Firebase to be enabled.
        if (isTrackingEnabled("googleAndFirebaseAnalytics")) {
            final Bundle bundle = new Bundle();
            bundle.putString("inhalts_id", title);
            bundle.putString("inhaltstyp", "ressort");

            trackEvent("inhalt_auswählen", bundle);
        }

        // Altetra reporting needs both consent and the flavor switch for event reporting.
        if (isTrackingEnabled("alteTra") && FlavorConfigurator.Companion.configuration().trackingRepositoryUseEventReporting()) {
            // This Altetra page view is separate from trackEvent's Altetra path. With both gates
            // open, Altetra receives this page view and also a performance event; that event gets
            // no page link, because "inhalt_auswählen" maps to null.
            disposableSingleObserverUserInfo = getUserInfo()
                    .subscribeOn(threadingModule.getIoScheduler())
                    .observeOn(threadingModule.getMainScheduler())
                    .subscribeWith(new DisposableSingleObserver<Tuple<String, String>>() {
                        @Override
                        public void onSuccess(Tuple<String, String> info) {
                            try {
                                // getUserInfo emits (id, prefix) as (x, y), so the prefix is
                                // passed first and the id second.
                                ExternalUserId id = new ExternalUserId(
                                        info.y,
                                        info.x
                                );

                                PageViewEvent.Builder pageViewEventBuilder = new PageViewEvent.Builder(
                                        getFlavorConfiguration().altetraSiteId()
                                )
                                        .addExternalUserIds(id)
                                        .pageName(title)
                                        .contentId(title);

                                // The ressort title also goes out as a custom user parameter whose
                                // name comes from the flavor configuration.
                                pageViewEventBuilder.addCustomUserParameters(new CustomParameter(
                                        getFlavorConfiguration().altetraRessortTitleEventName(), title)
                                );

                                PageViewEvent event = pageViewEventBuilder.build();
                                AltetraSdk.getInstance().pushEvents(event);
                            } catch (IllegalStateException exception) {
                                // Only IllegalStateException is caught on this path, while the
                                // other Altetra observers here catch every Exception.
                                Timber.e(exception);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        }


    }

    /**
     * A null key returns at once and an empty key logs nothing. The new-library event needs only a
     * live iombSession, while the old-library event also needs the consent string.
     */
    public void trackRessortIvw(String contentPageKey) {
        if (contentPageKey == null) return;

        // IVW new Zensus Library
        if (iombSession != null && !contentPageKey.isEmpty()) {
            // This IOLViewEvent is the iomb class; the old-library path below uses the fully
            // qualified class of the same name.
            final IOLViewEvent saidAPageEvent = new IOLViewEvent(IOLViewEvent.IOLViewEventType.Appeared, contentPageKey, "");
            iombSession.logEvent(saidAPageEvent);
        }

        // IVW (old library)
        final IOLSession iolSession = getIOLSession();

        // Nur wenn eine Einwilligung vorliegt
        if ("FF00810141".equalsIgnoreCase(iolSession.getConsent())) {
            if (!contentPageKey.isEmpty()) {
                iolSession.logEvent(new de.daltalix.lib.IOLViewEvent(de.daltalix.lib.IOLViewEvent.IOLViewEventType.Appeared, contentPageKey, ""));
            }
        }
    }

    public void addIdToTrackingQueue(String articleId) {
        // Duplicates are kept; the list keeps each id in the order it was added.
        trackingQueueIds.add(articleId);
    }

    public void resetTrackingQueue() {
        // Replaces the list rather than clearing it, so a list already returned by
        // getTrackingQueue keeps its ids.
        trackingQueueIds = new ArrayList<>();
    }

    public List<String> getTrackingQueue() {
        return trackingQueueIds;
    }

    //USER

    public void trackLogin(String userId, Bundle bundle) {
        // Stored before any consent check, so getUserInfo can later use it as the Altetra id once
        // "USER_NAME" is also set.
        sharedPreferencesModule.putStringSynchronously("USER_ID", userId);

        if (isTrackingEnabled("googleAndFirebaseAnalytics")) {
            if (firebaseAnalytics == null) {
                // Lazily created in case a login comes in before Firebase initialization
                // finished.
                firebaseAnalytics = FirebaseAnalytics.getInstance(App.getApplication().getApplicationContext());
            }
            // The Firebase user id is set before trackEvent, which checks the same gate again and
            // adds the common parameters into the caller's bundle.
            firebaseAnalytics.setUserId(userId);

            trackEvent("anmeldung", bundle);
        }

        // The old-IVW login event is gated only by the consent string, so it is sent even when
        // Firebase tracking is off.
        final IOLSession iolSession = getIOLSession();
        if ("FF00810141".equalsIgnoreCase(iolSession.getConsent())) {
            final Map<String, String> bonuses = new HashMap<>();
            bonuses.put("userId", userId);
            iolSession.logEvent(new IOLLoginEvent(IOLLoginEvent.IOLLoginEventType.Succeeded, "", "", bonuses));
        }
    }

    public void trackFailedLogin(String email) {
        final IOLSession iolSession = getIOLSession();
        // The email is sent as the only attribute of the failed-login event, and only when the
        // consent string matches.
        if ("FF00810141".equalsIgnoreCase(iolSession.getConsent())) {
            final Map<String, String> bonuses = new HashMap<>();
            bonuses.put("email", email);
            iolSession.logEvent(new IOLLoginEvent(IOLLoginEvent.IOLLoginEventType.Failed, "", "", bonuses));
        }
    }

    //TrackEvent
    public void trackEvent(String event, Bundle bundle) {
        // A non-null bundle is filled in place and returned, so the caller's bundle gains the six
        // common keys; a null bundle is replaced with a new one.
        bundle = addCommonParams(bundle);

        // CLEVERPUSH
        if (App.getComponent().getDataModule().getConsentManagement().isCleverpushTrackingActivated()) {
            trackCleverpushEvent(event, bundle);
        }


        // FIREBASE ANALYTICS
        if (isTrackingEnabled("googleAndFirebaseAnalytics")) {
            if (firebaseAnalytics == null) {
                // Created lazily for events that arrive before maybeInitializeFirebaseTracking has
                // run.
                firebaseAnalytics = FirebaseAnalytics.getInstance(App.getApplication().getApplicationContext());
            }
            firebaseAnalytics.logEvent(event, bundle);
        }

        // ALTETRA
        if (isTrackingEnabled("alteTra") && FlavorConfigurator.Companion.configuration().trackingRepositoryUseEventReporting()) {
            // Copied into an effectively final local so the anonymous observer can use it.
            Bundle finalBundle = bundle;
            disposableSingleObserverUserInfo = getUserInfo()
                    .subscribeOn(threadingModule.getIoScheduler())
                    .observeOn(threadingModule.getMainScheduler())
                    .subscribeWith(new DisposableSingleObserver<Tuple<String, String>>() {
                        @Override
                        public void onSuccess(Tuple<String, String> info) {
                            try {
                                // The page view is built only to link the two events: its rnd
                                // becomes the performance event's prnd. The page view itself is
                                // not pushed here. A null result, as for unmapped events, leaves
                                // the prnd unset.
                                PageViewEvent pageViewEvent = getCorrespondingPageViewEvent(event, finalBundle, info);
                                final PerformanceEvent.Builder builder = new PerformanceEvent.Builder(
                                        getFlavorConfiguration().altetraSiteId(),
                                        getFlavorConfiguration().altetraOrigin(),
                                        "click",
                                        getUserIdentity(info))
                                        ;
                                if (pageViewEvent != null) {
                                    builder.setPrnd(pageViewEvent.getRnd());
                                }
                                // The bundle is non-null after addCommonParams, so this list holds
                                // its String and Integer values plus the siteId and platform
                                // entries.
                                final LinkedList<CustomParameter> customParameter = getCustomParameters(finalBundle);
                                if (customParameter.size() > 0) {
                                    builder.setCustomParameters(customParameter);
                                }
                                // The event name becomes the Altetra event id, and "click" is the
                                // event type.
                                PerformanceEvent performanceEvent = builder.eventId(event).build();
                                AltetraSdk.getInstance().pushEvents(performanceEvent);
                                // Disposes this observer only, not whatever the field holds now.
                                dispose();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        }

        // IVW custom event
        IOLSession iolSession = getIOLSession();
        // The old-IVW custom event copies only String and Integer values as text. For example, the
        // int 14 from trackUserTrialStatus becomes "14", and Boolean values are left out.
        if ("FF00810141".equalsIgnoreCase(iolSession.getConsent())) {
            final Map<String, String> bonuses = new HashMap<>();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if (value != null) {
                        if (value instanceof String) {
                            bonuses.put(key, (String) value);
                        } else if (value instanceof Integer) {
                            bonuses.put(key, ((Integer) value).toString());
                        }
                    }
                }
            }
            iolSession.logEvent(new IOLCustomEvent(event, "", "", bonuses));
        }
    }

    /**
     * Returns the same bundle when one is given, so callers may ignore the return value if they
     * pass a non-null bundle.
     */
    public final Bundle addCommonParams(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Reads the configuration singleton and the user repository from the App component on each
        // call, so the values reflect the state at the time of the event.
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        UserRepository userRepository = App.getComponent().getDataModule().getUserRepository();
        setParams(bundle, userRepository, configurationManager);

        return bundle;
    }

    public final void trackCleverpushEvent(String event, Bundle bundle) {
        // Unlike the IVW and Altetra conversions, every non-null value is passed through as an
        // Object, including Booleans.
        CleverPush cleverPush = CleverPush.getInstance(App.getApplication().getApplicationContext());
        Map<String, Object> params = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    params.put(key, value);
                }
            }
        }
        cleverPush.trackEvent(event, params);
    }

    /**
     * Starts from "none" and uses the current user's bundle text when it is non-empty; an in-app
     * purchase title then overrides that. If both the year and month keys are present, the year
     * wins, giving "InAppSubscription1year".
     */
    public final String getSubscriptionType(UserRepository userRepository, Map<String, String> iapTitles) {
        String subscriptionType = "none";
        if (userRepository != null && userRepository.getCurrentUser() != null && !userRepository.getCurrentUser().bundleText.isEmpty()) {
            subscriptionType = userRepository.getCurrentUser().bundleText;
        }

        if (iapTitles != null) {
            if (iapTitles.containsKey("vrmnews.1_year")) {
                subscriptionType = "InAppSubscription1year";
            } else if (iapTitles.containsKey("vrmnews.1_month")) {
                subscriptionType = "InAppSubscription1month";
            }
        }

        return subscriptionType;
    }

    /**
     * The local edition's name is preferred over its id. With no edition, or neither field set,
     * the result is an empty string.
     */
    public final String getAppRegion(ConfigurationManager configurationManager) {
        String region = "";
        FirebaseConfigLocalEdition currentLocalEdition = configurationManager.getCurrentLocalEdition();

        if (currentLocalEdition != null) {
            if (currentLocalEdition.name != null) {
                region = currentLocalEdition.name;
            } else if (currentLocalEdition.id != null) {
                region = currentLocalEdition.id;
            }
        }

        return region;
    }

    public final boolean isUserLoggedIn(SharedPreferencesModule sharedPreferencesModule) {
        // Only the presence of an access token counts; its value is not checked.
        return sharedPreferencesModule.getStringSynchronously("USER_ACCESS_TOKEN", null) != null;
    }

    /**
     * Returns text, not a boolean. A subscribed user or any in-app purchase gives "true",
     * otherwise a positive trial count gives "trial". For example, 3 days left gives "trial", 0
     * gives "false", and a null repository gives "false" even when purchases exist.
     */
    public final String isUserPaid(UserRepository userRepository, ConfigurationManager configurationManager) {
        if (userRepository != null) {
            if ((userRepository.getCurrentUser() != null && userRepository.getCurrentUser().isSubscribed) ||
                    (configurationManager.getUserInAppPurchaseList() != null && !configurationManager.getUserInAppPurchaseList().isEmpty())) {
                return "true";
            } else {
                if (userRepository.getCurrentUser() != null && userRepository.getCurrentUser().getDaysUntilTrialEnd() > 0) {
                    return "trial";
                }

                return "false";
            }
        }

        return "false";
    }

    public final boolean isBookmarkFeatureUsed(BookmarkService bookmarkService) {
        // Each caller passes a new BookmarkService, and one or more stored bookmarks count as use.
        return !bookmarkService.getBookmarks().isEmpty();
    }

    /**
     * Counts the placed headline widgets of this app; a null or empty id array means none is
     * installed.
     */
    public static boolean isWidgetInstalled(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, HeadlineWidgetProvider.class));
        return appWidgetIds != null && appWidgetIds.length > 0;
    }

    /**
     * All six values are stored as text and are recomputed for every event. They overwrite any
     * caller-supplied value under the same keys, because they are written after the caller filled
     * the bundle.
     */
    public final void setParams(Bundle bundle, UserRepository userRepository, ConfigurationManager configurationManager) {
        bundle.putString("appRegion", getAppRegion(configurationManager));
        bundle.putString("subscriptionType", getSubscriptionType(userRepository, configurationManager.getUserInAppPurchaseTitles()));
        bundle.putString("loginStatus", String.valueOf(isUserLoggedIn(sharedPreferencesModule)));
        bundle.putString("paidStatus", isUserPaid(userRepository, configurationManager));
        bundle.putString("widgetInstalled", String.valueOf(isWidgetInstalled(App.getApplication().getApplicationContext())));
        bundle.putString("usesBookmarks", String.valueOf(isBookmarkFeatureUsed(new BookmarkService())));
    }

    /**
     * Sends the same six values that setParams computes as CleverPush subscription attributes;
     * this method does not check CleverPush consent itself.
     */
    public void setCleverPushAttributes() {
        CleverPush cleverPush = CleverPush.getInstance(App.getApplication().getApplicationContext());
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        UserRepository userRepository = App.getComponent().getDataModule().getUserRepository();

        cleverPush.setSubscriptionAttribute("loginStatus", String.valueOf(isUserLoggedIn(sharedPreferencesModule)));
        cleverPush.setSubscriptionAttribute("paidStatus", isUserPaid(userRepository, configurationManager));
        cleverPush.setSubscriptionAttribute("subscriptionType", getSubscriptionType(userRepository, configurationManager.getUserInAppPurchaseTitles()));
        cleverPush.setSubscriptionAttribute("appRegion", getAppRegion(configurationManager));
        cleverPush.setSubscriptionAttribute("widgetInstalled", String.valueOf(isWidgetInstalled(App.getApplication().getApplicationContext())));
        cleverPush.setSubscriptionAttribute("usesBookmarks", String.valueOf(isBookmarkFeatureUsed(new BookmarkService())));
    }

    /**
     * A null bundle yields an empty list without siteId or platform. Values other than String or
     * Integer are logged and skipped. If the bundle already holds "siteId" or "platform", both
     * entries end up in the list.
     */
    public final LinkedList<CustomParameter> getCustomParameters(Bundle bundle) {
        final LinkedList<CustomParameter> customParameter = new LinkedList<>();

        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    if (value instanceof String) {
                        customParameter.add(new CustomParameter(key, (String) value));
                    } else if (value instanceof Integer) {
                        customParameter.add(new CustomParameter(key, ((Integer) value).toString()));
                    } else {
                        Timber.e("Cannot add parmater " + key + " because Class " + value.getClass().getSimpleName() + " is not handled");
                    }
                }
            }
            // Special cases for id and platform
            customParameter.add(new CustomParameter("siteId", getFlavorConfiguration().altetraSiteId()));
            customParameter.add(new CustomParameter("platform", "app"));
        }

        return customParameter;
    }

    /**
     * Wraps the Altetra user info as a one-element list, passing the prefix first and the id
     * second, the same order as the ExternalUserId calls.
     */
    public final List<UserIdentity> getUserIdentity(Tuple<String, String> info) {
        final List<UserIdentity> userIdentity = new ArrayList<>();
        userIdentity.add(new UserIdentity(
                info.y,
                info.x
        ));
        return userIdentity;
    }

    public void trackShare(String data, String articleCategory) {

        // The share target goes under "item_id" and the article category under the same
        // "inhaltstyp" key that ressort events use.
        Bundle bundle = new Bundle();
        bundle.putString("item_id", data);
        bundle.putString("inhaltstyp", articleCategory);

        trackEvent("teilen", bundle);
    }

    public void trackHeadlineWidgetAction(TrackingRepository.HeadlineWidgetTrackEvent headlineWidgetTrackEvent, String articleId, String articleUrl, Boolean articleType) {
        Bundle bundle = new Bundle();
        // ADD and DELETE send only the common parameters. ARTICLE_CLICK adds the article fields,
        // and its Boolean type reaches only Firebase and CleverPush.
        switch (headlineWidgetTrackEvent) {
            case ADD:
                trackEvent("schlagzeilen_widget_hinzufügen", bundle);
                break;
            case DELETE:
                trackEvent("schlagzeilen_widget_löschen", bundle);
                break;
            case ARTICLE_CLICK:
                bundle.putString("artikel_id", articleId);
                bundle.putString("artikel_url", articleUrl);
                bundle.putBoolean("artikel_type", articleType);

                trackEvent("schlagzeilen_widget_artikel_click", bundle);
                break;
            case ALL_HEADLINES_CLICK:
                // the first argument carries the ressort here
                bundle.putString("artikel_ressort", articleId);

                trackEvent("schlagzeilen_widget_alle_schlagzeilen_click", bundle);
                break;
        }
    }

    public void trackUserTrialStatus(int daysUntilTrialEnd) {
        // Firebase gets the trial days as an Integer through trackEvent. trackEvent may also send
        // an Altetra click event; "gekaufte_produkt_ids" falls through to the "Artikelseite" page
        // link.
        if (isTrackingEnabled("googleAndFirebaseAnalytics")) {
            Bundle bundle = new Bundle();
            bundle.putString("status", "trial");
            bundle.putInt("trialperiode_tage_uebrig", daysUntilTrialEnd);

            trackEvent("gekaufte_produkt_ids", bundle);
        }

        if (isTrackingEnabled("alteTra") && FlavorConfigurator.Companion.configuration().trackingRepositoryUseEventReporting()) {
            // A separate Altetra performance event uses the flavor's trial-period name both as the
            // event type and as the name of the custom parameter that holds the day count.
            disposableSingleObserverUserInfo = getUserInfo()
                    .subscribeOn(threadingModule.getIoScheduler())
                    .observeOn(threadingModule.getMainScheduler())
                    .subscribeWith(new DisposableSingleObserver<Tuple<String, String>>() {
                        @Override
                        public void onSuccess(Tuple<String, String> info) {
                            try {
                                final LinkedList<CustomParameter> customParameter = new LinkedList<>();
                                customParameter.add(new CustomParameter(getFlavorConfiguration().altetraTrialPeriodEventName(), Integer.toString(daysUntilTrialEnd)));

                                final PerformanceEvent.Builder builder = new PerformanceEvent.Builder(
                                        getFlavorConfiguration().altetraSiteId(),
                                        getFlavorConfiguration().altetraOrigin(),
                                        getFlavorConfiguration().altetraTrialPeriodEventName(),
                                        getUserIdentity(info));
                                builder.setCustomParameters(customParameter);

                                PerformanceEvent performanceEvent = builder.build();
                                AltetraSdk.getInstance().pushEvents(performanceEvent);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after the try block, so this observer is disposed even when
                            // building or pushing the event failed.
                            dispose();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        }

    }

    public void trackUserPaymentStatus(String plan) {

        // Firebase gets the plan through trackEvent, which may also pass it to CleverPush, Altetra
        // and IVW under their own gates.
        if (isTrackingEnabled("googleAndFirebaseAnalytics")) {
            Bundle bundle = new Bundle();
            bundle.putString("status", plan);
            trackEvent("gekaufte_produkt_ids", bundle);
        }

        if (isTrackingEnabled("alteTra") && FlavorConfigurator.Companion.configuration().trackingRepositoryUseEventReporting()) {

            // Sent at once without user identity, unlike the other Altetra paths that wait for
            // getUserInfo.
            try {
                // The plan serves as the content id and as the value of a custom user parameter
                // named by the flavor's event name.
                final PageViewEvent.Builder pageViewEventBuilder = new PageViewEvent
                        .Builder(
                        getFlavorConfiguration().altetraSiteId())
                        .contentId(plan);
                pageViewEventBuilder.addCustomUserParameters(new CustomParameter(getFlavorConfiguration().altetraEventName(), plan));
                PageViewEvent event = pageViewEventBuilder.build();
                AltetraSdk.getInstance().pushEvents(event);
            } catch (Exception e) {
                Timber.e(e, "Error while tracking user payment status - Altetra");
            }
        }
    }

    public void trackPageViewForCleverpush(String screenName) {
        // Sends a CleverPush page view only when the consent manager reports CleverPush consent.
        if (App.getComponent().getDataModule().getConsentManagement().isCleverpushTrackingActivated()) {
            CleverPush.getInstance(App.getApplication().getApplicationContext()).trackPageView(screenName);
        }
    }

    public void trackScreenViewForIvw(String screenName) {
        // IVW BASIC
        IOLSession iolSession = getIOLSession();
        // The old-library view needs the consent string and a non-empty ivwTrackingId. The
        // new-library view below needs a live iombSession and a non-null, non-empty id.
        if ("FF00810141".equalsIgnoreCase(iolSession.getConsent())) {
            if (!ivwTrackingId.isEmpty()) {
                iolSession.logEvent(new de.daltalix.lib.IOLViewEvent(de.daltalix.lib.IOLViewEvent.IOLViewEventType.Appeared, screenName, ""));
            }
        }

        // IVW ZENSUS LIBRARY
        if (iombSession != null && ivwTrackingId != null && !ivwTrackingId.isEmpty()) {
            final IOLViewEvent event = new IOLViewEvent(IOLViewEvent.IOLViewEventType.Appeared, screenName, "");
            iombSession.logEvent(event);
        }
    }

    // GOOGLE ANALYTICS
    public void trackScreenView(String screenName) {
        // Logs straight to Firebase rather than through trackEvent, so no common parameters are
        // added and the screen name fills both the name and the class fields.
        if (isTrackingEnabled("googleAndFirebaseAnalytics")) {
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
                bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenName);
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            }
        }
    }

    public void trackInAppPurchaseCleverPush(final String purchaseIdentifier) {
        if (App.getComponent().getDataModule().getConsentManagement().isCleverpushTrackingActivated()) {
            String event = "";
            // Substring matching is used, and the year product is checked first. An identifier
            // that matches neither leaves the event name empty.
            if (purchaseIdentifier.contains("vrmnews.1_year")) {
                event = "1_year_in_app_subscription_purchased";
            } else if (purchaseIdentifier.contains("vrmnews.1_month")) {
                event = "1_month_in_app_subscription_purchased";
            }

            Bundle bundle = new Bundle();
            // The result is ignored because the bundle passed in is non-null and is filled in
            // place.
            addCommonParams(bundle);
            trackCleverpushEvent(event, bundle);
        }
    }

    /**
     * Sends an Altetra conversion event and an old-IVW purchase event; Firebase and CleverPush are
     * not involved here.
     */
    public void trackInAppPurchase(final String purchaseIdentifier) {

        if (isTrackingEnabled("alteTra") && FlavorConfigurator.Companion.configuration().trackingRepositoryUseEventReporting()) {
            disposableSingleObserverUserInfo = getUserInfo()
                    .subscribeOn(threadingModule.getIoScheduler())
                    .observeOn(threadingModule.getMainScheduler())
                    .subscribeWith(new DisposableSingleObserver<Tuple<String, String>>() {
                        @Override
                        public void onSuccess(Tuple<String, String> info) {
                            try {
                                // Uses "conversion" as the event type, with the same site id,
                                // origin and user identity as the other performance events.
                                PerformanceEvent.Builder builder = new PerformanceEvent.Builder(
                                        getFlavorConfiguration().altetraSiteId(),
                                        getFlavorConfiguration().altetraOrigin(),
                                        "conversion",
                                        getUserIdentity(info));

                                // The store product id becomes the Altetra event id for this
                                // conversion.
                                builder.setEventId(purchaseIdentifier);

                                PerformanceEvent performanceEvent = builder.build();
                                AltetraSdk.getInstance().pushEvents(performanceEvent);
                                dispose();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        }

        final IOLSession iolSession = getIOLSession();

        // Nur wenn eine Einwilligung vorliegt
        if ("FF00810141".equalsIgnoreCase(iolSession.getConsent())) {
            // The product identifier is the only attribute of the purchase event, which is logged
            // with the Finished type.
            final Map<String, String> attributes = new HashMap<>();
            attributes.put("productId", purchaseIdentifier);
            iolSession.logEvent(new IOLIAPEvent(IOLIAPEvent.IOLIAPEventType.Finished, "", "", attributes));
        }
    }

    /***
     * Get user info
     */
    public final Single<Tuple<String, String>> getUserInfo() {

        // The body runs on the subscribing thread, which the callers set to IO; this matters
        // because fetching the advertising id must not happen on the main thread. Emits (id,
        // prefix). If an exception reaches the outer catch, it is only logged and nothing is
        // emitted, so the subscriber gets neither a success nor an error.
        return Single.create(emitter -> {
            try {
                String uniqueID = UUID.randomUUID().toString();
                String prefix;
                prefix = getFlavorConfiguration().altetraPrefix();

                // With a stored user name, the stored user id is used when present; otherwise the
                // random UUID stays. Without a user name, the advertising id is used instead.
                if (sharedPreferencesModule.getStringSynchronously("USER_NAME", null) != null) {
                    if (sharedPreferencesModule.getStringSynchronously("USER_ID", null) != null) {
                        uniqueID = sharedPreferencesModule.getStringSynchronously("USER_ID");
                    }
                } else {
                    try {
                        uniqueID = AdvertisingIdClient.getAdvertisingIdInfo(App.getApplication().getApplicationContext()).getId();
                    } catch (IOException | GooglePlayServicesNotAvailableException ioException) {
                        // If the advertising id cannot be read, the random UUID from the start of
                        // the block stays the id.
                        ioException.printStackTrace();
                    }
                }

                emitter.onSuccess(new Tuple<>(uniqueID, prefix));

            } catch (Exception exception) {
                Timber.e(exception, "Error while getting user info - Altetra");
            }
        });

    }

    /**
     * Example mappings: "logout" gives "Menu_Einstellungen"; "teilen" breaks out to
     * "Artikelseite"; "open_bookmarks" hits default and gives null.
     */
    public final PageViewEvent getCorrespondingPageViewEvent(String event, Bundle bundle, Tuple<String, String> info) {
        // Maps an event name to the Altetra page it is linked to; unknown events get null and no
        // link.
        switch (event) {
            case "deaktivierung_tracking":
            case "aktivierung_tracking":
                return createPageViewEvent("Tracking Seite", bundle, info);
            case "weiterleitung_abo_shop":
            case "logout":
                return createPageViewEvent("Menu_Einstellungen", bundle, info);
            case "teilen":
            case "gekaufte_produkt_ids":
            case "artikel_lesen":
                break;
            case "region_auswahl":
                return createPageViewEvent("Regionenauswahl_Overlay", bundle, info);
            case "öffnen_hh_menü":
            case "suche":
            case "klick_auf_menüeintrag":
                return createPageViewEvent("Menu_Ressorts", bundle, info);
            case "klick_auf_kaufenbutton":
                return createPageViewEvent("Paywall_Plus_Artikel", bundle, info);
            case "klick_auf_registrierung":
            case "anmeldung":
                return createPageViewEvent("anmeldung", bundle, info);
            case "swipe":
                // A "swipe" value of "articlePager" links to "Artikelpager", and any other value
                // links to "Ressortpager". A missing or null value breaks out to "Artikelseite".
                // The bundle is non-null here because trackEvent filled it first.
                if (bundle.containsKey("swipe") && bundle.get("swipe") != null) {
                    if (bundle.getString("swipe").equals("articlePager")) {
                        return createPageViewEvent("Artikelpager", bundle, info);
                    } else {
                        return createPageViewEvent("Ressortpager", bundle, info);
                    }
                }
                break;
            default:
                return null;
        }

        return createPageViewEvent("Artikelseite", bundle, info);
    }

    /**
     * The page name serves as the page name, event id and content id, and is also added as a
     * custom parameter under the flavor's page-event name. An IllegalStateException gives null,
     * which trackEvent treats as no page link.
     */
    public final PageViewEvent createPageViewEvent(String pageName, Bundle bundle, Tuple<String, String> info) {
        try {
            final PageViewEvent.Builder pageViewEventBuilder = new PageViewEvent.Builder(
                    getFlavorConfiguration().altetraSiteId())
                    .addExternalUserIds(new ExternalUserId(
                            info.y,
                            info.x
                    ))
                    .pageName(pageName)
                    .eventId(pageName)
                    .contentId(pageName);

            // Passing the bundle gives its String and Integer values plus siteId and platform, so
            // the page view carries the same custom parameters as the performance event it links
            // to.
            LinkedList<CustomParameter> customParameters = getCustomParameters(bundle);
            customParameters.add(new CustomParameter(getFlavorConfiguration().altetraPageEventName(), pageName));
            pageViewEventBuilder.setCustomParameters(customParameters);
            return pageViewEventBuilder.build();
        } catch (IllegalStateException e) {
            Timber.e(e);
        }

        return null;
    }

    public final void maybeInitializeWebtrekkTracking(Context applicationContext, boolean isActivated) {
        // Intentionally empty.
    }

    public final FlavorConfiguration getFlavorConfiguration() {
        // Reads the flavor configuration on each call, so every Altetra site id, origin, event
        // name and credential used here comes from it.
        return FlavorConfigurator.Companion.configuration();
    }

    /**
     * Each value selects one event name in trackBookmark: "add_bookmark", "delete_bookmark" or
     * "open_bookmarked_article".
     */
    public enum BookmarkTrackEvent {
        ADD,
        DELETE,
        OPEN_BOOKMARKED_ARTICLE,
    }

    /**
     * Each value selects one headline-widget event name in trackHeadlineWidgetAction and decides
     * which article fields are added to its bundle.
     */
    public enum HeadlineWidgetTrackEvent {
        ADD,
        DELETE,
        ARTICLE_CLICK,
        ALL_HEADLINES_CLICK
    }
}
