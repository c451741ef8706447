/*
 * Fetches the app structure from StructureCloud and publishes its top-menu items and the structure
 * itself through LiveData. When the Firebase config names a my-region id, the matching ressort is
 * first replaced by a copy whose children are the configured local editions. Before publishing,
 * saved subressort id lists in shared preferences lose the not-found marker. After publishing,
 * saved local-edition selections are checked against each ressort's children, with a fallback to
 * default children. attach, attachAndLoadFromCacheFirst and reload all go through load into
 * handleStructure, while preload only fetches and hands the result to the caller's callback.
 */
package de.fenrevia.pp_newsapp.presentation.page.livedata;

import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.pp_newsapp.data.app.model.structure.Structure;
import de.fenrevia.pp_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.pp_newsapp.data.app.model.structure.StructureRessortChild;
import de.fenrevia.pp_newsapp.data.app.repository.structure.StructureCloud;
import de.fenrevia.pp_newsapp.presentation.model.ressort.RessortItemViewModel;
import de.fenrevia.pp_newsapp.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RessortPagerViewModel extends ViewModel {

    /**
     * Holds the structure after any my-region rewrite; postValue lets it be set from whatever
     * thread the StructureCloud callback runs on.
     */
    public MutableLiveData<Structure> currentAppStructureLiveData = new MutableLiveData<>();

    /**
     * One item per top-menu ressort, built from its title and id in top-menu order.
     */
    public MutableLiveData<List<RessortItemViewModel>> topMenuLiveData = new MutableLiveData<>();

    /**
     * Read by getIvwId, which returns null for any ressort id that has no entry here.
     */
    public Map<String, String> ressortIvwMap = new HashMap<>();

    //region LIFECYCLE
    /* ----------------------------------------------------------------------------------------- */

    @Override
    public void onCleared() {
        detach();
        super.onCleared();
    }

    public void detach() {
    }

    public void attach() {
        load();
    }

    public void attachAndLoadFromCacheFirst() {
        load();
    }

    public void reload() {
        load();
    }

    /**
     * Unlike load, the fetched structure is not passed through handleStructure, so nothing is
     * posted and no preferences are touched.
     */
    public void preload(final StructureCloud.StructureCloudCallback callback) {
        StructureCloud.instance.get(callback);
    }

    /**
     * Pairs the fetched structure with the Firebase data so both can be handed to handleStructure
     * and its helpers as one argument.
     */
    public static class IntermediateDataHolder {

        public final Structure structure;
        public final FirebaseDataHolder firebaseDataHolder;

        public IntermediateDataHolder(Structure structure, FirebaseDataHolder firebaseDataHolder) {
            this.structure = structure;
            this.firebaseDataHolder = firebaseDataHolder;
        }

    }

    public final void load() {
        // App.getFirebaseDataHolder() is read when the callback fires, not when load is called, so
        // config changes made before the fetch completes are picked up.
        StructureCloud.instance.get(structure -> handleStructure(new IntermediateDataHolder(
                structure,
                App.getFirebaseDataHolder()
        )));
    }

    public final void handleStructure(IntermediateDataHolder data) {

        // On a null structure both LiveData fields keep their previous values.
        if (data.structure == null) {
            // nothing loaded, nothing to publish
            return;
        }

        Structure currentStructure;
        // A null or empty myRegionId skips the rewrite; the Firebase holder and its config are
        // dereferenced without null checks, so both must be present.
        if (data.firebaseDataHolder.config.myRegionId != null && !data.firebaseDataHolder.config.myRegionId.isEmpty()) {
            // handle my homeregion
            currentStructure = maybeAddMyRegionRessort(data);

        } else {
            // no need to do anything
            currentStructure = data.structure;
        }

        List<StructureRessort> hierarchy = currentStructure.topmenu;


        // A null topmenu can survive the rewrite, because maybeAddMyRegionRessort returns the
        // input unchanged in that case; it is logged and nothing is posted.
        if (hierarchy == null) {
            // report the invalid structure and stop
            logStructureError("missing_topmenu");
            return;
        }

        List<RessortItemViewModel> viewModels = new ArrayList<>();

        for (StructureRessort ressort : hierarchy) {
            viewModels.add(new RessortItemViewModel(ressort.title, ressort.id));
        }
        // The saved id lists are tidied before the posts, and maybeResetLocalEditionSelections
        // runs only after them.
        cleanSavedSubressortIds(currentStructure);
        topMenuLiveData.postValue(viewModels);

        currentAppStructureLiveData.postValue(currentStructure);

        maybeResetLocalEditionSelections(currentStructure);
    }

    public final void cleanSavedSubressortIds(Structure currentStructure) {

        List<RessortItemViewModel> subressourts = new ArrayList<>();

        for (StructureRessort ressort : currentStructure.topmenu) {
            subressourts.add(new RessortItemViewModel(ressort.title, ressort.id));
        }

        for (RessortItemViewModel n : subressourts) {
            // Keys here are derived from each ressort's lowercased title, whereas
            // maybeResetLocalEditionSelections derives keys from the lowercased id.
            filterNotFoundIdsAndSave(Util.getRessortIdKey(n.ressortTitle.toLowerCase()));
        }
    }

    // strips the not-found marker from the saved id list and tidies up the commas
    public final void filterNotFoundIdsAndSave(String ressortIdKey) {
        SharedPreferencesModule sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
        String oldIds = sharedPreferencesModule.getStringSynchronously(ressortIdKey);
        // The marker string is what the code treats as a missing entry. For example,
        // "shared.preferences.keyNotFound,a,b" becomes ",a,b", loses its leading comma, and is
        // saved as "a,b".
        if (oldIds.contains("shared.preferences.keyNotFound")) {
            String newIds = oldIds.replace("shared.preferences.keyNotFound", "");
            // If the stored value was only the marker, nothing is written and the marker stays.
            if (!newIds.isEmpty()) {
                // Closes the gap the marker left between two ids, for example "a,,b" becomes
                // "a,b"; a single pass collapses only pairs of commas.
                newIds = newIds.replace(",,", ",");
                String firstSymbol = Character.toString(newIds.charAt(0));
                if (firstSymbol.equals(",")) {
                    newIds = newIds.substring(1);
                }
                // Checked again because removing the leading comma from "," leaves an empty
                // string, and charAt would then throw.
                if (!newIds.isEmpty()) {
                    String lastSymbol = Character.toString(newIds.charAt(newIds.length() - 1));
                    if (lastSymbol.equals(",")) {
                        newIds = newIds.substring(0, newIds.length() - 1);
                    }
                }
                sharedPreferencesModule.putStringSynchronously(ressortIdKey, newIds);
            }
        }
    }

    public final void logStructureError(String s) {
        // Any failure while logging the event is caught and printed, so a bad structure never
        // crashes the load path.
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(App.getApplication().getApplicationContext());
            Bundle bundle = new Bundle();
            bundle.putString("issueDetails", s);
            firebaseAnalytics.logEvent("StructureInvalid", bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // replaces the my-region ressort with a copy whose children are the local editions
    public final Structure maybeAddMyRegionRessort(IntermediateDataHolder data) {
        if (data.structure.topmenu == null) {
            return data.structure;
        }
        // The rewrite goes into a copy while the loop walks the original list, so the loop is
        // never modified during iteration and the original topmenu is left untouched.
        List<StructureRessort> hierarchy = new ArrayList<>(data.structure.topmenu);
        for (StructureRessort ressort : data.structure.topmenu) {
            if (ressort.id.equals(data.firebaseDataHolder.config.myRegionId)) {
                // Taking the position from the original list keeps the replacement in place. For
                // example, a match at index 2 is removed and its rewritten copy is inserted back
                // at 2.
                int index = data.structure.topmenu.indexOf(ressort);
                hierarchy.remove(ressort);
                hierarchy.add(index,
                        setChildrenArtificially(ressort, data)
                );
            }
        }
        // Version and menu are carried over unchanged; only the top-menu list is new.
        return new Structure(
                data.structure.version,
                data.structure.menu,
                hierarchy
        );
    }

    public final StructureRessort setChildrenArtificially(StructureRessort ressort, IntermediateDataHolder data) {

        String ressortPrefix = data.firebaseDataHolder.config.myRegionRessortPrefix;
        List<StructureRessortChild> children = new ArrayList<>();

        for (FirebaseConfigLocalEdition local : data.firebaseDataHolder.config.localEditions) {

            String id;
            // Without a prefix, the edition id is used as is; with prefix "lr_" and edition id
            // "42", the child id becomes "lr_42".
            if (ressortPrefix == null || ressortPrefix.isEmpty()) {
                id = local.id;
            } else {
                id = String.format("%s%s", data.firebaseDataHolder.config.myRegionRessortPrefix, local.id);

            }

            // Each child also gets the edition name, the my-region id and the edition's default
            // flag from the config.
            children.add(new StructureRessortChild(
                    id,
                    local.name,
                    data.firebaseDataHolder.config.myRegionId,
                    local.isDefault
            ));
        }

        // The ressort's original children are dropped; only the generated local-edition children
        // remain.
        return new StructureRessort(
                ressort.id,
                ressort.title,
                false,
                1,
                children
        );
    }

    public final void maybeResetLocalEditionSelections(Structure currentStructure) {

        // topmenu is not null-checked here; handleStructure has already returned when it is null.
        if (currentStructure == null) {
            return;
        }

        SharedPreferencesModule sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();

        // checking for invalid local edition ids and local edition without selected choice so those have to be selected by default
        for (StructureRessort ressort : currentStructure.topmenu) {

            // Only ressorts with children carry a local-edition selection, so all others are
            // skipped.
            if (ressort.children == null || ressort.children.isEmpty()) {
                continue;
            }

            String ressortIdKey = Util.getRessortIdKey(ressort.id.toLowerCase());

            boolean selectedByUserAction = App.getComponent().getDataModule().getSharedPreferencesModule().getBooleanSynchronously("ressortSelectedByUserAction", false);
            // When the flag is false, every ressort with children has its saved value overwritten
            // by its default child.
            if (selectedByUserAction) {

                String localEditionIds = sharedPreferencesModule.getStringSynchronously(ressortIdKey);
                if (localEditionIds != null && !localEditionIds.isEmpty() && !localEditionIds.equalsIgnoreCase("shared.preferences.keyNotFound")) {

                    // filtering ids to prepare a valid clean list
                    String[] ids = localEditionIds.split(",");
                    List<String> idsToRemove = new LinkedList<>();
                    List<String> array = new LinkedList<String>(Arrays.asList(ids));

                    // Matching ignores case. For example, a saved "a,x,b" with children a and b is
                    // rewritten as "a,b".
                    for (String id : array) {
                        boolean found = false;
                        for (StructureRessortChild child : ressort.children) {
                            if (child.id.equalsIgnoreCase(id)) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            idsToRemove.add(id);
                        }

                    }

                    for (String id : idsToRemove) {
                        // LinkedList.remove deletes one occurrence per call, and an unknown id
                        // repeated in the saved list is queued once per repeat, so every copy is
                        // removed.
                        array.remove(id);
                    }


                    StringBuilder sb = new StringBuilder();
                    for (String s : array) {
                        if (sb.toString().isEmpty()) {
                            sb.append(s);
                        } else {
                            sb.append(",");
                            sb.append(s);
                        }
                    }
                    // If no id survives, an empty string is saved, and the check below then
                    // applies the default.
                    sharedPreferencesModule.putStringSynchronously(ressortIdKey, sb.toString());

                }


                // nothing valid left: fall back to the default child
                localEditionIds = sharedPreferencesModule.getStringSynchronously(ressortIdKey);
                // Reads the value again so the check covers both the filtered list and a value
                // that was already empty or the marker.
                if (localEditionIds == null || localEditionIds.isEmpty() || localEditionIds.equalsIgnoreCase("shared.preferences.keyNotFound")) {
                    setDefaultRessort(sharedPreferencesModule, ressort, ressortIdKey);
                }

            } else {
                setDefaultRessort(sharedPreferencesModule, ressort, ressortIdKey);
            }

        }
    }

    public final void setDefaultRessort(SharedPreferencesModule sharedPreferencesModule, StructureRessort ressort, String ressortIdKey) {
        // The loop does not stop at the first match, so with several default children the last one
        // wins; with none, the key is left unchanged.
        for (StructureRessortChild ld : ressort.children) {

            if (ld.isDefault && !ld.id.equalsIgnoreCase("shared.preferences.keyNotFound")) {

                sharedPreferencesModule.putStringSynchronously(ressortIdKey, ld.id);
            }

        }
    }

    /* ----------------------------------------------------------------------------------------- */
    //endregion

    //region LIVEDATA
    /* ----------------------------------------------------------------------------------------- */

    public String getIvwId(String ressortId) {
        // Returns null when the ressort id has no entry.
        return ressortIvwMap.get(ressortId);
    }

    /* ----------------------------------------------------------------------------------------- */
    //endregion

}
