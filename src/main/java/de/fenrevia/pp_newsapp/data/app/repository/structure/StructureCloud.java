/*
 * Fetches the section structure for the current local edition over the network and hands the
 * result to every caller waiting for it, with at most one request pending at a time. Each get call
 * adds its callback to a shared list. Only a call made while no request is pending starts a fetch,
 * as a task on the threading module's executor. On success the transformed Structure is delivered
 * and the first top-menu ressort id is stored as the start ressort; on error null is delivered.
 * Queued callbacks run on the main thread, and the list is cleared after each delivery.
 */
package de.fenrevia.pp_newsapp.data.app.repository.structure;

import android.os.Handler;
import android.os.Looper;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.ApplicationComponent;
import de.fenrevia.pp_newsapp.component.module.DataModule;
import de.fenrevia.pp_newsapp.component.module.JsonModule;
import de.fenrevia.pp_newsapp.component.module.NetworkModule;
import de.fenrevia.pp_newsapp.data.api.model.structure.ApiRootStructure;
import de.fenrevia.pp_newsapp.data.app.model.structure.Structure;
import de.fenrevia.pp_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.pp_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.pp_newsapp.data.app.transformer.StructureTransformer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.LinkedList;
import java.util.List;

public class StructureCloud {
    /**
     * Single shared instance that owns the callback list and the in-progress flag, so every caller
     * shares one pending request.
     */
    public static final StructureCloud instance = new StructureCloud();
    /**
     * Callbacks waiting for the pending request; get adds to it, and the posted delivery task
     * drains and clears it on the main thread.
     */
    public List<StructureCloudCallback> callbacks = new LinkedList<>();
    /**
     * Set when a fetch starts and reset in onNext or onError; while it is true, get only enqueues
     * its callback.
     */
    public boolean isRequestInProgress = false;

    public void get(StructureCloudCallback structureCloudCallback) {
        ApplicationComponent applicationComponent = App.getComponent();
        DataModule dataModule = applicationComponent.getDataModule();
        // Runs on every call, before the module's preferences, repositories and network module are
        // read.
        dataModule.init();

        // The empty default means no edition is stored; that case takes the else branch, so the
        // callback gets null at once.
        String localEditionId = dataModule.getSharedPreferencesModule().getStringSynchronously("CURRENT_LOCAL_EDITION_ID", "");

        String endpoint = dataModule.getFirebaseRepository().getEndpointUrlSync(FirebaseRepository.ENDPOINT.STRUCTURE, localEditionId);
        NetworkModule networkModule = dataModule.getNetworkModule();

        // All three values are required; otherwise nothing is enqueued and the callback is
        // answered synchronously with null on the calling thread.
        if (networkModule != null && !localEditionId.isEmpty() && endpoint != null) {
            callbacks.add(structureCloudCallback);
            // avoid multiple requests
            if (!isRequestInProgress) {
                isRequestInProgress = true;
                // Handler on the main looper, so the callbacks run on the main thread whichever
                // thread emits the response.
                Handler handler = new Handler(Looper.getMainLooper());
                applicationComponent.getThreadingModule().getExecutorService().execute(() ->
                        networkModule.getStructureService()
                                .getStructure(endpoint)
                                .subscribe(new Observer<ApiRootStructure>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onNext(ApiRootStructure apiRootStructure) {
                                        Structure structure = StructureTransformer.transform(new JsonModule(), apiRootStructure);
                                        List<StructureRessort> structureRessortList = structure.topmenu;
                                        if (structureRessortList != null &&
                                                !structureRessortList.isEmpty()) {
                                            // Example: with topmenu [home, sport], the id of home
                                            // is stored under startResortId; a null or empty list,
                                            // or an empty id, leaves the stored value unchanged.
                                            String startRessortId = structureRessortList.get(0).id;
                                            if (startRessortId != null && !startRessortId.isEmpty()) {
                                                dataModule.getSharedPreferencesModule().putStringSynchronously("startResortId", startRessortId);
                                            }
                                        }
                                        // Delivery and clearing happen in one posted task, so
                                        // callbacks added before that task runs also receive this
                                        // structure.
                                        handler.post(() -> {
                                            for (StructureCloudCallback cb : callbacks) {
                                                cb.onResult(structure);
                                            }
                                            callbacks.clear();
                                        });
                                        // The flag is reset on the emitting thread right after
                                        // posting, not inside the main-thread task.
                                        isRequestInProgress = false;
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // On any error every waiting callback receives null, the
                                        // same result as when no endpoint is available.
                                        handler.post(() -> {
                                            for (StructureCloudCallback cb : callbacks) {
                                                cb.onResult(null);
                                            }
                                            callbacks.clear();
                                        });
                                        isRequestInProgress = false;
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                }));
            }
        } else {
            structureCloudCallback.onResult(null);
        }
    }

    /**
     * Receives the structure, or null when the request failed or could not be made.
     */
    public interface StructureCloudCallback {
        void onResult(Structure structure);
    }
}
