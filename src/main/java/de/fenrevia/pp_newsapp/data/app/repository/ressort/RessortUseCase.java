/*
 * Loads ressort lists. It first resolves the endpoint URL for the stored local edition. Then it
 * tries the preference-backed preload cache, unless the load is silent, and otherwise falls back
 * to the repository with the given strategy. After each successful load it may start a one-time
 * background preload of every top-menu ressort, which needs structure set beforehand. On tablets
 * it also marks which cards are shown big or small. The preload calls doGetResorts itself in
 * silent mode, so preloading never reads its own cache.
 */
package de.fenrevia.pp_newsapp.data.app.repository.ressort;

import android.annotation.SuppressLint;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.pp_newsapp.data.app.model.structure.Structure;
import de.fenrevia.pp_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.pp_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.pp_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.pp_newsapp.util.NetUtils;
import de.fenrevia.pp_newsapp.util.Util;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Executors;

public class RessortUseCase {
    public final RessortRepository repository;
    public final FirebaseRepository firebaseRepository;
    public final SharedPreferencesModule sharedPreferencesModule;
    /**
     * Stays null until setStructure is called; while it is null, renewCacheIfNeeded does nothing.
     */
    public Structure structure;

    public RessortUseCase(RessortRepository repository, FirebaseRepository firebaseRepository, SharedPreferencesModule sharedPreferencesModule) {
        this.repository = repository;
        this.firebaseRepository = firebaseRepository;
        this.sharedPreferencesModule = sharedPreferencesModule;

    }

    /**
     * Get [Ressort] data for given [ressortId]. It determines the URL for the server and calls
     * [repository.getRessort] which then loads data from cache or cloud, depending on the given
     * [DataSourceStrategy]
     */
    public Single<List<Ressort>> getResorts(DataSourceStrategy strategy, String originalRessortId, boolean isSilentLoading) {

        return firebaseRepository
                .getFirebaseDataHolder()

                .flatMap(firebaseDataHolder -> {
                    // The Firebase data holder is resolved first, so the config flags read below
                    // come from it.
                    return doGetResorts(strategy, originalRessortId, firebaseDataHolder, isSilentLoading)
                            .flatMap(ressorts -> {
                                        {
                                            RessortCacheController controller = App.getComponent().getDataModule().provideRessortCacheController();
                                            // This runs on every successful load, but only does
                                            // work while the controller's renew flag is still
                                            // true.
                                            renewCacheIfNeeded(controller,firebaseDataHolder);
                                            // The loop changes card view types in place. Example:
                                            // cards of type BANNER, X and Y become BANNER,
                                            // TABLET_BIG and TABLET_SMALL. A card with a null view
                                            // type is left alone and does not count toward the big
                                            // card.
                                            if (Util.isTablet()) {
                                                //the first non-banner card of each ressort is shown big, the following ones small
                                                for (Ressort ressort : ressorts) {
                                                    boolean bigCardSet = false;
                                                    for (ArticleCard card : ressort.articleCards) {
                                                        String viewType = card.viewType;
                                                        if (viewType != null && !viewType.equalsIgnoreCase("BANNER")) {
                                                            if (bigCardSet) {
                                                                card.viewType = "TABLET_SMALL";
                                                            } else {
                                                                card.viewType = "TABLET_BIG";
                                                                bigCardSet = true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            return Single.just(ressorts);
                                        }

                                    }
                            );
                });

    }


    public final Single<List<Ressort>> doGetResorts(DataSourceStrategy strategy, String originalRessortId, FirebaseDataHolder firebaseDataHolder, boolean isSilentLoading) {
        // The not-found marker fragments are removed from the id. The cleaned id is used both as
        // the preference key and as the id passed on to the repository.
        String cacheIdentifier = RessortCache.ressortCacheIdentifier(originalRessortId);
        // Falls back to the edition "sta" when no local edition has been stored.
        String localEditionId = sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID", "sta");

        return firebaseRepository

                .getEndpointUrl(FirebaseRepository.ENDPOINT.RESSORT, localEditionId)
                .flatMap(url -> {
                    RessortCacheController controller = App.getComponent().getDataModule().provideRessortCacheController();

                    //use the preloaded cache unless this is a silent load
                    if (!isSilentLoading && firebaseDataHolder.config.ressortPreloadingEnabled) {
                        // ressortCachingTime is treated as the maximum age in seconds. A null
                        // result means the entry is missing, expired or unreadable.
                        List<Ressort> ressorts = controller.getCachedRessort(cacheIdentifier, firebaseDataHolder.config.ressortCachingTime);
                        if (ressorts != null) {
                            return Single.just(ressorts);
                        }
                    }

                    // On the cloud path, RessortCache.save writes the result back to the preload
                    // cache when preloading is enabled.
                    return repository.getResorts(strategy, url, cacheIdentifier);
                });
    }

    public void setStructure(Structure structure) {
        this.structure = structure;
    }


    //fills the preloading cache once for all ressorts of the top menu
    @SuppressLint("CheckResult")
    public final void renewCacheIfNeeded(RessortCacheController controller, FirebaseDataHolder firebaseDataHolder) {
        // Returning here leaves the renew flag unchanged, so a later call can still preload once
        // structure is set.
        if (null== structure) return;
        if (controller.isShouldRenewCache() && firebaseDataHolder.config.ressortPreloadingEnabled) {
            // When offline it returns before clearing the flag, so the next successful load tries
            // again.
            if (!NetUtils.isNetworkAvailable(App.getApplication())) return;
            controller.setShouldRenewCache(false);//dont start renewing the cache further if its already renewing or it has been renewed
        } else {
            //renewing already started or preloading is disabled
            return;
        }

        // The preload requests run on a pool of two threads.
        Scheduler scheduler = Schedulers.from(Executors.newFixedThreadPool(2));
        for (StructureRessort ressort : structure.topmenu) {
            // Each top-menu entry may have a stored comma-separated id list. Marker fragments are
            // removed, and if nothing remains the entry's own id is used. For example,
            // "a,shared.preferences.keyNotFound" becomes "a".
            String ressortIdKey = Util.getRessortIdKey(ressort.id);
            String ressortIds = sharedPreferencesModule.getStringSynchronously(ressortIdKey);
            ressortIds = ressortIds.replace("shared.preferences.keyNotFound,", "").replace(",shared.preferences.keyNotFound", "").replace("shared.preferences.keyNotFound", "");
            if (ressortIds.equals("shared.preferences.keyNotFound"))
                ressortIds = "";
            if (ressortIds.isEmpty()) ressortIds = ressort.id;
            // A silent CLOUD_ONLY load skips the cache read and fetches fresh data. The results
            // are discarded, because saving to the preload cache already happens inside the
            // repository chain.
            doGetResorts(DataSourceStrategy.CLOUD_ONLY, ressortIds, firebaseDataHolder, true).subscribeOn(scheduler).subscribeWith(new SingleObserver<List<Ressort>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(List<Ressort> ressorts) {

                }

                @Override
                public void onError(Throwable e) {

                }
            });

        }
    }
}
