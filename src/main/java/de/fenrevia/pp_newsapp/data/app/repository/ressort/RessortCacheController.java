/*
 * Keeps ressort lists in shared preferences as JSON, each stored with the time it was written, and
 * hands a list back only while it is younger than a maximum age the caller gives. Callers write
 * with add and read with getCachedRessort under the same identifier string. The shouldRenewCache
 * flag starts true and lets callers run a one-time preload: they clear it once the preload starts.
 */
package de.fenrevia.pp_newsapp.data.app.repository.ressort;

import com.google.gson.Gson;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.ressort.LocalResort;
import de.fenrevia.pp_newsapp.data.app.model.ressort.Ressort;

import java.util.List;

public class RessortCacheController {

    public final SharedPreferencesModule prefs;
    /**
     * Starts true in the constructor; it only changes through setShouldRenewCache.
     */
    public boolean shouldRenewCache;

    public RessortCacheController() {
        prefs = App.getComponent().getDataModule().getSharedPreferencesModule();
        shouldRenewCache = true;
    }

    public void add(String cacheIdentifier, List<Ressort> ressorts) {
        // A null or empty list writes nothing, so any older entry under the same identifier stays
        // in place.
        if (ressorts != null && !ressorts.isEmpty()) {
            try {
                // The timestamp is in milliseconds; getCachedRessort converts it to seconds before
                // comparing.
                LocalResort resort = new LocalResort(ressorts, System.currentTimeMillis());
                Gson gson = new Gson();
                String json = gson.toJson(resort);
                // Serialization or write errors are printed and swallowed, so add never throws to
                // the caller.
                prefs.putStringSynchronously(cacheIdentifier, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * @param durationInSeconds maximum age of the cached entry in seconds
     */
    public List<Ressort> getCachedRessort(String cacheIdentifier, long durationInSeconds) {
        String resortString = prefs.getStringSynchronously(cacheIdentifier);
        // A missing key comes back as empty or as the not-found marker string; both count as a
        // cache miss and return null.
        if ((resortString == null) || resortString.isEmpty() || resortString.equalsIgnoreCase("shared.preferences.keyNotFound")) {
            return null;
        }
        try {
            Gson gson = new Gson();
            LocalResort rootRessort = gson.fromJson(resortString, LocalResort.class);
            // Both times are cut to whole seconds before subtracting. Example: stored at 1,000,500
            // ms gives 1000 s, and now at 1,300,900 ms gives 1300 s, so the difference is 300.
            // With durationInSeconds 300 the list is returned; with 299 the result is null.
            long cacheTime = rootRessort.getCacheTime() / 1000;
            long currentTime = System.currentTimeMillis() / 1000;
            long difference = currentTime - cacheTime;
            if (difference > durationInSeconds) return null;// return null if the cache value was expired

            return rootRessort.getRessorts();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isShouldRenewCache() {
        return shouldRenewCache;
    }

    public void setShouldRenewCache(boolean shouldRenewCache) {
        this.shouldRenewCache = shouldRenewCache;
    }
}
