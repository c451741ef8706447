package de.fenrevia.pp_newsapp.data.app.repository.ressort;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.pp_newsapp.data.app.model.ressort.RootRessort;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RessortCache {

    public final ConcurrentHashMap<String, Ressort> map = new ConcurrentHashMap<>();
    public String defaultAdZone;
    public String defaultIvwId;

    public RessortCache() {
    }

    /**
     * Method used to get the [Ressort] from the cache, if one is stored for the given id
     */
    public Maybe<List<Ressort>> get(String id) {
        // Emits a one-element list when the id is in the map, otherwise completes empty so callers
        // can fall back with switchIfEmpty.
        return Maybe.create(emitter -> {
            if (map.containsKey(id)) {
                List<Ressort> list = new ArrayList<>();
                list.add(map.get(id));
                emitter.onSuccess(list);
            }
            emitter.onComplete();
        });
    }

    /**
     * inserts a new ressorts to the cache
     */
    public Single<RootRessort> save(RootRessort ressort, String originalRessortId) {
        return Single.fromCallable(() -> {
            //ressorts listed in the remote config are never saved in the in-memory cache
            if (ressort != null && isAllowedToSaveRessortInCache(originalRessortId)) {
                // The defaults are overwritten by every allowed save, so they reflect the most
                // recently saved root ressort.
                defaultAdZone = ressort.adzone;
                defaultIvwId = ressort.ivw;
                List<Ressort> ressorts = ressort.ressorts;
                if (ressorts != null && !ressorts.isEmpty()) {
                    for (Ressort ressort1 : ressort.ressorts) {
                        // Entries are keyed by sub ressort id, and a later save with the same id
                        // replaces the earlier one.
                        map.put(ressort1.id, ressort1);
                    }
                }
            }

            // Runs even when the id is excluded from the in-memory map, so excluded ressorts can
            // still reach the persistent preloading cache.
            if (App.getFirebaseDataHolder().config.ressortPreloadingEnabled && null != ressort) {
                // This method adds all values of a specific ressort within a single object to the cache;
                RessortCacheController ressortCacheController = App.getComponent().getDataModule().provideRessortCacheController();
                String cacheIdentifier = ressortCacheIdentifier(originalRessortId);

                ressortCacheController.add(cacheIdentifier, ressort.ressorts);
            }
            return ressort;
        });
    }

    ///removes "shared.preferences.keyNotFound" string from a cacheIdentifier
    public static String ressortCacheIdentifier(String originalRessortId) {
        // Strips the not-found marker whether it stands first, last or alone in a comma separated
        // id list, e.g. "shared.preferences.keyNotFound,12" becomes "12".
        return originalRessortId.replace("shared.preferences.keyNotFound,", "").replace(",shared.preferences.keyNotFound", "").replace("shared.preferences.keyNotFound", "");
    }

    //checks the comma separated list of ressort ids from the remote config
    public final boolean isAllowedToSaveRessortInCache(String originalRessortId) {
        String ressortIdsNotSavedInCacheAndroid = App.getFirebaseDataHolder().config.ressortIdsNotSavedInCacheAndroid;
        if (ressortIdsNotSavedInCacheAndroid != null && originalRessortId != null) {
            List<String> ressortIds = Arrays.asList(ressortIdsNotSavedInCacheAndroid.split(","));
            // Matches whole ids only, so "12" is not excluded by a config entry of "123"; spaces
            // around commas are not trimmed.
            return !ressortIds.contains(originalRessortId);
        }
        // Without a config value or an id, everything is cached.
        return true;
    }

}
