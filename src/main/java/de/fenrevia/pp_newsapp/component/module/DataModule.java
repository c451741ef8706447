/*
 * Builds and holds the app's data layer in two stages. The constructor wires everything that works
 * without a backend address: preferences, consent, the Remote Config repository, tracking, a user
 * use case still without its repository, and an empty ressort cache. init() then reads the parsed
 * config and the stored local edition, and builds or replaces the network module and the user and
 * ressort repositories that depend on it. The repository getters call init() lazily, so they
 * return null until a config and a local edition with a base URL exist.
 */
package de.fenrevia.pp_newsapp.component.module;

import android.content.Context;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesWrapper;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.pp_newsapp.data.app.repository.firebase.FirebaseDisk;
import de.fenrevia.pp_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.pp_newsapp.data.app.repository.ressort.RessortCache;
import de.fenrevia.pp_newsapp.data.app.repository.ressort.RessortCacheController;
import de.fenrevia.pp_newsapp.data.app.repository.ressort.RessortCloud;
import de.fenrevia.pp_newsapp.data.app.repository.ressort.RessortRepository;
import de.fenrevia.pp_newsapp.data.app.repository.ressort.RessortUseCase;
import de.fenrevia.pp_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.pp_newsapp.data.app.repository.user.UserCache;
import de.fenrevia.pp_newsapp.data.app.repository.user.UserCloud;
import de.fenrevia.pp_newsapp.data.app.repository.user.UserDisk;
import de.fenrevia.pp_newsapp.data.app.repository.user.UserRepository;
import de.fenrevia.pp_newsapp.data.app.repository.user.UserUseCase;
import de.fenrevia.pp_newsapp.flavor.ConsentManagement;
import de.fenrevia.pp_newsapp.flavor.GdprConsentManagement;

/**
 * Owns the data layer. Everything that needs no backend address is built with the module; the
 * network module and the user and ressort repositories that use its services are built by init()
 * once a config and a local edition are available.
 */
public class DataModule {

    public final JsonModule jsonModule;
    public final ThreadingModule threadingModule;
    public final SharedPreferencesModule sharedPreferencesModule;
    public final ConsentManagement consentManagement;
    public final FirebaseRepository firebaseRepository;
    public final TrackingRepository trackingRepository;
    public final UserUseCase userUseCase;
    /**
     * Outlives every rebuild: each new RessortRepository gets this same instance, so init()
     * empties it in place instead of replacing it.
     */
    public final RessortCache ressortCache;

    /**
     * Replaced by init() whenever the base URL changes; a caller that kept an older reference
     * keeps using the old edition's services.
     */
    public NetworkModule networkModule;
    public UserRepository userRepository;
    public RessortRepository ressortRepository;
    public RessortUseCase ressortUseCase;
    public RessortCacheController ressortCacheController;

    public DataModule(Context context, JsonModule jsonModule, ThreadingModule threadingModule) {
        this.jsonModule = jsonModule;
        this.threadingModule = threadingModule;
        // The name packageName + "_preferences" in private mode is the file Android's default
        // shared preferences use, so both read the same store.
        sharedPreferencesModule = new SharedPreferencesModule(new SharedPreferencesWrapper(
                context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)));
        consentManagement = new GdprConsentManagement(sharedPreferencesModule);
        firebaseRepository = new FirebaseRepository(jsonModule, new FirebaseDisk(context, jsonModule), sharedPreferencesModule);
        trackingRepository = new TrackingRepository(sharedPreferencesModule, firebaseRepository, threadingModule, consentManagement);
        // The user repository needs the network module; init() hands it to the use case.
        userUseCase = new UserUseCase(firebaseRepository, null, sharedPreferencesModule);
        ressortCache = new RessortCache();
    }

    /**
     * Returns false while there is no config or no stored local edition. Otherwise it builds the
     * network part once, rebuilds it with its repositories and drops the old edition's cached ressorts
     * when the edition's base URL changed, and stores that URL as "lastBaseUrl".
     */
    public boolean init() {
        FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        // Without the parsed config no local edition can be looked up, so nothing is built.
        if (firebaseDataHolder == null || firebaseDataHolder.config == null) {
            return false;
        }
        String localEditionId = sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID");
        FirebaseConfigLocalEdition localEdition = firebaseRepository.getFirebaseConfigLocalEdition(localEditionId, firebaseDataHolder);
        // An edition without a base URL cannot address the backend, so init() fails and keeps
        // whatever was built before.
        if (localEdition == null || localEdition.baseUrl == null || localEdition.baseUrl.isEmpty()) {
            return false;
        }

        String baseUrl = localEdition.baseUrl;
        // The stored default "" never equals baseUrl, which is non-empty here, so a missing entry
        // forces a rebuild. Example: stored "A" and edition now "B" gives a new network module, an
        // empty cache and "B" stored; the next init() with "B" skips this block.
        if (networkModule == null || !baseUrl.equals(sharedPreferencesModule.getStringSynchronously("lastBaseUrl", ""))) {
            networkModule = new NetworkModule(baseUrl);
            // Nulling this makes the block below rebuild the user repository and both ressort
            // objects against the new network module.
            userRepository = null;
            ressortCache.map.clear();
            sharedPreferencesModule.putStringSynchronously("lastBaseUrl", baseUrl);
        }

        if (userRepository == null) {
            UserCloud userCloud = new UserCloud(jsonModule, networkModule.getLoginService(), networkModule.getUserService());
            String deviceId = sharedPreferencesModule.getStringSynchronously("de.fenrevia.pp_newsapp.deviceId");
            userRepository = new UserRepository(userCloud, new UserDisk(jsonModule, sharedPreferencesModule), new UserCache(), deviceId);
            // Fills the repository the constructor left null.
            userUseCase.userRepository = userRepository;

            // The ressort repository and use case are rebuilt only together with the user
            // repository.
            ressortRepository = new RessortRepository(ressortCache, new RessortCloud(jsonModule, networkModule.getRessortService()));
            ressortUseCase = new RessortUseCase(ressortRepository, firebaseRepository, sharedPreferencesModule);
        }
        // True also when nothing needed rebuilding.
        return true;
    }

    public SharedPreferencesModule getSharedPreferencesModule() {
        return sharedPreferencesModule;
    }

    public NetworkModule getNetworkModule() {
        return networkModule;
    }

    public ConsentManagement getConsentManagement() {
        return consentManagement;
    }

    public FirebaseRepository getFirebaseRepository() {
        return firebaseRepository;
    }

    public TrackingRepository getTrackingRepository() {
        return trackingRepository;
    }

    public UserUseCase getUserUseCase() {
        return userUseCase;
    }

    /**
     * Null while init() cannot succeed yet.
     */
    public UserRepository getUserRepository() {
        if (userRepository == null) {
            init();
        }
        return userRepository;
    }

    public RessortRepository getRessortRepository() {
        // A successful init() builds this together with userRepository, so it stays null exactly
        // until init() first succeeds.
        if (ressortRepository == null) {
            init();
        }
        return ressortRepository;
    }

    public RessortUseCase getRessortUseCase() {
        // Same lazy path; the use case reads preferences and Remote Config next to the ressort
        // repository.
        if (ressortUseCase == null) {
            init();
        }
        return ressortUseCase;
    }

    /**
     * One controller per module, so its renew flag holds for the whole process.
     */
    public RessortCacheController provideRessortCacheController() {
        if (ressortCacheController == null) {
            ressortCacheController = new RessortCacheController();
        }
        return ressortCacheController;
    }
}
