/*
 * Loads the app's remote configuration from Firebase Remote Config and builds backend endpoint
 * URLs from it. The constructor applies fetch settings and then registers local defaults.
 * getFirebaseDataHolder runs a network fetch until one succeeds; after that it reads the already
 * active values. Every read picks the "config" or "config_staging" key from the "isStaging"
 * preference and stores the configured User-Agent. Endpoint methods find a local edition by id in
 * the parsed config and join its base URL, the flavor's backend version and an endpoint path.
 */
package de.fenrevia.pp_newsapp.data.app.repository.firebase;

import com.google.firebase.FirebaseException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.JsonModule;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.pp_newsapp.data.app.transformer.FirebaseTransformer;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.LogUtils;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseRepository {

    /**
     * Selects which path constructEndpointUrl and getLoginEndpointUrl append to the base URL.
     */
    public enum ENDPOINT {STRUCTURE, SEARCH, RESSORT, LOGIN, USER}

    public final JsonModule jsonModule;
    public final FirebaseDisk disk;
    public final SharedPreferencesModule sharedPreferencesModule;
    /**
     * Assigned in setupFirebaseConfig, which the constructor calls before setDefaults dereferences
     * it.
     */
    public FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Set only after a fetch and activation parse successfully. A failed or canceled fetch leaves
     * it false, so the next getFirebaseDataHolder call fetches again.
     */
    public boolean fetchedDataBefore = false;

    public FirebaseRepository(JsonModule jsonModule, 
            FirebaseDisk disk, SharedPreferencesModule sharedPreferencesModule) {
        this.jsonModule = jsonModule;
        this.disk = disk;
        this.sharedPreferencesModule = sharedPreferencesModule;
        // Order matters: setDefaults uses firebaseRemoteConfig, which is null until this call
        // assigns it.
        setupFirebaseConfig();
        setDefaults();
    }

    /**
     * Registers the bundled config as the default for only the key matching the staging flag read
     * now. If staging is switched later, the other key has no default until this runs again. No
     * default is set for the style keys, and nothing is registered when the bundled config is
     * null.
     */
    public final void setDefaults() {
        boolean isStaging = sharedPreferencesModule.getBooleanSynchronously("isStaging");
        FirebaseDataHolder defaultFirebaseDataHolder = disk.getFirebaseDefaults(isStaging);
        Map<String, Object> remoteConfigDefaults = new HashMap<>();
        FirebaseConfig config = defaultFirebaseDataHolder.config;
        if(config != null) {
            remoteConfigDefaults.put(
                    isStaging ? "config_staging" : "config",
                    jsonModule.toJson(defaultFirebaseDataHolder.config)
            );
            firebaseRemoteConfig.setDefaultsAsync(remoteConfigDefaults);
        }
    }

    public final void setupFirebaseConfig() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The 120-second minimum applies to fetches that rely on these settings; fetchUpdates
        // passes its own interval of 0.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(120)
                .setFetchTimeoutInSeconds(100000)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
    }

    public Single<FirebaseDataHolder> getFirebaseDataHolder() {
        // The first call, and any call after an unsuccessful fetch, goes to the network. Later
        // calls only parse the active values.
        if (!fetchedDataBefore) {
            return fetchUpdates();
        } else {
            // fromCallable defers reading and parsing until subscription, so each subscriber sees
            // the values active at that moment.
            return Single.fromCallable(this::getFirebaseDataHolderValue);
        }
    }

    /**
     * Reads the active values synchronously without fetching, then parses them with
     * FirebaseTransformer and saves the User-Agent. When reading "style_v2" throws, an empty JSON
     * object is parsed in its place.
     */
    public final FirebaseDataHolder getFirebaseDataHolderValue() {
        boolean isStaging = sharedPreferencesModule.getBooleanSynchronously("isStaging");
        String configJson = firebaseRemoteConfig.getString(isStaging ? "config_staging" : "config");
        String styleJson = firebaseRemoteConfig.getString("style");
        String extensionJson;
        try{
            extensionJson = firebaseRemoteConfig.getString("style_v2");
        } catch (Exception e) {
            e.printStackTrace();
            extensionJson = "{}";
        }
        final FirebaseDataHolder result = FirebaseTransformer.transform(jsonModule, configJson, styleJson, extensionJson);
        saveUserAgentSuffix(result);
        return result;
    }

    /**
     * Single.create starts the fetch only on subscription, and each subscription starts a new one.
     * Exactly one of three paths signals the result: activation on success, the cached values on
     * failure, or an error on cancellation.
     */
    public Single<FirebaseDataHolder> fetchUpdates() {
        LogUtils.log("Fetching FirebaseConfig Update");
        final boolean isStaging = sharedPreferencesModule.getBooleanSynchronously("isStaging");

        return Single.create(emitter -> {
            // An interval of 0 fetches from the server even if the last fetch was under 120
            // seconds ago.
            firebaseRemoteConfig.fetch(0)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            LogUtils.log("FirebaseConfig Update completed");
                            // Reading happens inside the activation callback so the newly fetched
                            // values, not the previous ones, are parsed.
                            firebaseRemoteConfig.activate().addOnCompleteListener(taskActivate -> {
                                String configJson = firebaseRemoteConfig.getString(
                                        isStaging ? "config_staging" : "config"
                                );
                                String styleJson = firebaseRemoteConfig.getString("style");
                                String extensionJson = firebaseRemoteConfig.getString("style_v2");
                                FirebaseDataHolder firebaseDataHolder;
                                try {
                                    firebaseDataHolder = FirebaseTransformer.transform(jsonModule, configJson, styleJson, extensionJson);
                                    saveUserAgentSuffix(firebaseDataHolder);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    emitter.onError(new FirebaseException("not able to parse FirebaseConfig"));
                                    return;
                                }
                                // Set before onSuccess so that a subscriber calling
                                // getFirebaseDataHolder from the success callback already takes
                                // the cached path.
                                fetchedDataBefore = true;
                                emitter.onSuccess(firebaseDataHolder);
                            });
                        } else {
                            // The complete listener also runs on failure and cancellation; the
                            // failure and canceled listeners below emit the result for those cases.
                            LogUtils.log("FirebaseConfig Update not successful");
                        }
                    })
                    .addOnFailureListener(exception -> {
                        LogUtils.log( "FirebaseConfig Update failed");
                        LogUtils.log(exception);
                        // On failure it falls back to whatever values are active or defaulted. A
                        // parsed result still counts as success, but fetchedDataBefore stays
                        // false.
                        String configJson = firebaseRemoteConfig.getString(
                                isStaging ? "config_staging" : "config"
                        );
                        String styleJson = firebaseRemoteConfig.getString("style");
                        String extensionJSon = firebaseRemoteConfig.getString("style_v2");

                        FirebaseDataHolder firebaseDataHolder;
                        try{
                            firebaseDataHolder = FirebaseTransformer.transform(jsonModule, configJson, styleJson, extensionJSon);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            emitter.onError(new FirebaseException("not able to parse FirebaseConfig"));
                            return;
                        }
                        saveUserAgentSuffix(firebaseDataHolder);
                        emitter.onSuccess(firebaseDataHolder);
                    })
                    .addOnCanceledListener(() -> {
                        emitter.onError(new FirebaseException("FirebaseConfig Update canceled"));
                    });
        });
    }

    /**
     * Blocking variant: parses the active values directly instead of going through
     * getFirebaseDataHolder, so it never triggers a fetch.
     */
    public String getEndpointUrlSync(ENDPOINT endpoint, String editionId) {
        FirebaseConfigLocalEdition localEdition = getFirebaseConfigLocalEditionVal(editionId);
        return constructEndpointUrl(endpoint, localEdition);
    }

    /**
     * getSelectedLocalEdition's mapper returns null when no edition matches, and RxJava 2 signals
     * a null from map as a NullPointerException error rather than emitting it.
     */
    public Single<String> getEndpointUrl(ENDPOINT endpoint, String editionId) {
        return getSelectedLocalEdition(editionId)
                .map(localEdition -> constructEndpointUrl(endpoint, localEdition));
    }

    /**
     * Returns null when no edition was found. Any other endpoint value would leave the URL as base
     * plus version.
     */
    public final String constructEndpointUrl(ENDPOINT endpoint, FirebaseConfigLocalEdition localEdition) {
        if(localEdition == null) {
            return null;
        }

        // Example: base "B", version "/v1" and contentConfigPath "/c" give "B/v1/c" for STRUCTURE.
        String url = localEdition.baseUrl + FlavorConfigurator.Companion.configuration().backendVersion();
        if (endpoint == ENDPOINT.STRUCTURE) {
            url = url + localEdition.contentConfigPath;
        } else if (endpoint == ENDPOINT.SEARCH) {
            String searchPath;
            if (localEdition.searchPath != null && !localEdition.searchPath.isEmpty()) {
                searchPath = localEdition.searchPath;
            } else {
                searchPath = "/search";
            }
            // The URL ends in "?term=", so callers append the search term directly.
            url = url + searchPath + "?term=";
        } else if (endpoint == ENDPOINT.RESSORT) {
            // A non-empty resortBaseUrl replaces the whole prefix, so the backend version is not
            // added for RESSORT in this case.
            if (localEdition.resortBaseUrl != null && !localEdition.resortBaseUrl.isEmpty()) {
                url = localEdition.resortBaseUrl + localEdition.ressortPath;
            } else {
                url = url + localEdition.ressortPath;
            }
        } else if (endpoint == ENDPOINT.LOGIN) {
            url = url + localEdition.loginPath;
        } else if (endpoint == ENDPOINT.USER) {
            url = url + localEdition.userPath;
        }
        return LayoutUtils.removeUnwantedDoubleSlashes(url);
    }

    /**
     * Unlike constructEndpointUrl, it prefers loginBaseUrl for every endpoint, may skip the
     * version, and ignores resortBaseUrl.
     */
    public Single<String> getLoginEndpointUrl(ENDPOINT endpoint, String editionId) {
        return getSelectedLocalEdition(editionId)
                .map(localEdition -> {

                    // Full login or user URLs win only when the flavor enables custom endpoints
                    // and the matching full path is non-empty. Otherwise the URL is built below.
                    if (FlavorConfigurator.Companion.configuration().useCustomLoginAndUserEndpoint()) {
                        if (ENDPOINT.LOGIN.equals(endpoint)) {
                            if (localEdition.loginPathFull != null && !localEdition.loginPathFull.isEmpty()) {
                                return localEdition.loginPathFull;
                            }
                        } else if (ENDPOINT.USER.equals(endpoint)) {
                            if (localEdition.userPathFull != null && !localEdition.userPathFull.isEmpty()) {
                                return localEdition.userPathFull;
                            }
                        }
                    }

                    // Version handling
                    String baseUrl =
                            localEdition.loginBaseUrl != null && !localEdition.loginBaseUrl.isEmpty()
                                    ? localEdition.loginBaseUrl // special base url for endpoint
                                    : localEdition.baseUrl; // default base url

                    // Example: loginBaseUrl "L" with versioning gives "L/v1" + loginPath. With
                    // versioning excluded it gives "L" + loginPath.
                    if (!shouldExcludeVersioning()) {
                        baseUrl = baseUrl + FlavorConfigurator.Companion.configuration().backendVersion();
                    }

                    // Add path to base url
                    if (endpoint == ENDPOINT.STRUCTURE) {
                        baseUrl = baseUrl + localEdition.contentConfigPath;
                    } else if (endpoint == ENDPOINT.SEARCH) {
                        String searchPath =
                                localEdition.searchPath != null && !localEdition.searchPath.isEmpty()
                                        ? localEdition.searchPath
                                        : "/search";
                        baseUrl = baseUrl + searchPath + "?term=";
                    } else if (endpoint == ENDPOINT.RESSORT) {
                        baseUrl = baseUrl + localEdition.ressortPath;
                    } else if (endpoint == ENDPOINT.LOGIN) {
                        baseUrl = baseUrl + localEdition.loginPath;
                    } else if (endpoint == ENDPOINT.USER) {
                        baseUrl = baseUrl + localEdition.userPath;
                    }

                    return LayoutUtils.removeUnwantedDoubleSlashes(baseUrl);
                });
    }

    /**
     * Delegates to the flavor configuration, so each build flavor decides whether login URLs carry
     * the backend version.
     */
    public final boolean shouldExcludeVersioning() {
        return FlavorConfigurator.Companion.configuration().shouldExcludeVersioning();
    }

    /**
     * Fetches first when needed, then resolves the edition from the resulting config.
     */
    public Single<FirebaseConfigLocalEdition> getSelectedLocalEdition(String editionId) {
        return getFirebaseDataHolder().map(firebaseDataHolder -> {
            return getFirebaseConfigLocalEdition(editionId, firebaseDataHolder);
        });
    }

    /**
     * Uses the active values without fetching; throws if they cannot be parsed.
     */
    public FirebaseConfigLocalEdition getFirebaseConfigLocalEditionVal(String editionId) {
        return getFirebaseConfigLocalEdition(editionId, getFirebaseDataHolderValue());
    }

    /**
     * Returns the first edition whose id equals editionId, or null when there is no list or no
     * match. A null editionId never matches, and a null config makes this throw.
     */
    public final FirebaseConfigLocalEdition getFirebaseConfigLocalEdition(String editionId, FirebaseDataHolder firebaseDataHolder) {
        List<FirebaseConfigLocalEdition> firebaseConfigLocalEditions = firebaseDataHolder.config.localEditions;
        if (firebaseConfigLocalEditions != null) {
            for (FirebaseConfigLocalEdition localEdition : firebaseConfigLocalEditions) {
                if (localEdition.id.equals(editionId)) {
                    return localEdition;
                }
            }
        }
        return null;
    }

    /**
     * Writes config.userAgent under "User-Agent" through the App component's preferences module
     * rather than the injected one. It throws if config is null.
     */
    public final void saveUserAgentSuffix(FirebaseDataHolder firebaseDataHolder) {
        App.getComponent().getDataModule().getSharedPreferencesModule().putStringSynchronously("User-Agent", firebaseDataHolder.config.userAgent);
    }

}
