/*
 * Drives a selection screen where the user picks sub-sections of one top-menu ressort identified
 * by parentId, or, when parentId is "PaperSelection", one of the local editions from the remote
 * config. attach copies config values into fields, builds the list and subscribes to the structure
 * and selection LiveData. Each structure update re-applies the choice limits and rebuilds the list
 * for the view to draw. Taps go through onClick and onClickWithBaseModel, which edit
 * selectedViewModel; confirming persists it to shared preferences in saveModel and posts it on the
 * main view model, whose observer here then reloads either the pager or this list. detach drops
 * the view and the observers, and the late CleverPush callback checks for that.
 */
package de.fenrevia.pp_newsapp.presentation.page.configurations;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.cleverpush.ChannelTopic;
import com.cleverpush.CleverPush;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigCleverPush;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.pp_newsapp.data.app.model.structure.Structure;
import de.fenrevia.pp_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.pp_newsapp.data.app.model.structure.StructureRessortChild;
import de.fenrevia.pp_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.pp_newsapp.presentation.lib.Tuple;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.nolivedata.ConfigurationRessortViewModel;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.ConfigurationRecyclerModel;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ConfigurationRessortPresenter {

    public ConfigurationRessortView view;
    /**
     * Upper bound on selected values, checked in onClickWithBaseModel. It stays 1 unless
     * setStructureSelectionLimits finds a positive maxChoices on the matching top-menu ressort
     * while multiple selection is enabled in config.
     */
    public int maxChoices = 1;
    /**
     * Working selection, edited by clicks and written by saveModel. It is null until one of three
     * things happens: it is prefilled from the stored value, it is seeded from a default child or
     * edition when nothing is stored, or it is created empty on the first click.
     */
    public MainViewModel.UserRessortSelectionData selectedViewModel;
    public final LifecycleOwner lifecycleOwner;
    public final MainViewModel mainViewModel;
    public final RessortPagerViewModel pagerViewModel;
    public final String parentId;
    public Boolean isOpenedFromBottomNav;
    public final SharedPreferencesModule sharedPreferencesModule;
    public final TrackingRepository trackingRepository;
    /**
     * Preference key for this screen's stored selection, derived once from the lower-cased
     * parentId; loadModel, prefillSelectedViewModel and saveModel all read or write it.
     */
    public final String key;
    /**
     * Set by saveModel when the posted selection carries meta; the next selection event then
     * reloads the pager instead of this list and clears the flag.
     */
    public boolean shouldReloadPager = false;
    public Structure structure;
    public boolean multipleRessortSelectionEnabled = false;
    public boolean multipleChoicesEnabled = false;
    public String multipleChoiceText;
    public FirebaseConfigCleverPush firebaseCleverPushSettings;
    public final ConfigurationManager configmodel;
    /**
     * Editions from config, kept for maybeSaveDefaultLocalEdition. Assigned only in the
     * PaperSelection branch of showNormalData, so it stays null for other screens.
     */
    public List<FirebaseConfigLocalEdition> localEditions;

    public String myRegionId = null;
    public String myRegionIdPrefix = null;
    public String mainScreenTitle = null;

    /**
     * Chosen by onClick: RESUME_ONBOARDING when nothing was stored for the paper selection yet,
     * CLOSE otherwise. saveModel maps them to view.resumeOnboarding and view.close.
     */
    public enum PostOperationType {
        CLOSE,
        RESUME_ONBOARDING,
    }

    public ConfigurationRessortPresenter(@NonNull LifecycleOwner lifecycleOwner,
                                         @NonNull MainViewModel mainViewModel,
                                         @NonNull RessortPagerViewModel pagerViewModel,
                                         @NonNull String parentId,
                                         @Nullable Boolean isOpenedFromBottomNav,
                                         @NonNull ConfigurationManager configmodel,
                                         @NonNull SharedPreferencesModule sharedPreferencesModule,
                                         @NonNull TrackingRepository trackingRepository) {
        this.lifecycleOwner = lifecycleOwner;
        this.mainViewModel = mainViewModel;
        this.pagerViewModel = pagerViewModel;
        this.parentId = parentId;
        this.isOpenedFromBottomNav = isOpenedFromBottomNav;
        this.sharedPreferencesModule = sharedPreferencesModule;
        this.trackingRepository = trackingRepository;
        this.key = Util.getRessortIdKey(parentId.toLowerCase());
        this.configmodel = configmodel;
    }

    public void attach(@NonNull ConfigurationRessortView view) {
        this.view = view;
        final FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
        // Config fields are filled before the observers are registered, because a structure
        // delivered on observe runs setStructureSelectionLimits, which reads
        // multipleRessortSelectionEnabled and multipleChoiceText. For non-paper screens this first
        // load draws nothing, since structure is still null.
        setConfigDataAndLoad(firebaseDataHolder);

        // Each selection posted by saveModel comes back here, so confirming triggers either a
        // pager reload or a redraw of this list.
        mainViewModel.userRessortSelectionActionLiveData.observe(lifecycleOwner,
                this::onLocalEditionSelected
        );
        pagerViewModel.currentAppStructureLiveData.observe(lifecycleOwner, this::onStructureLoaded);

        trackingRepository.trackRessort("Regionenauswahl_Overlay");
    }

    public final void onStructureLoaded(Structure structure) {
        this.structure = structure;
        setStructureSelectionLimits();
        load();
    }

    /**
     * Runs only once both the structure and the config flag are present. Example: a ressort with
     * maxChoices 3 turns "Choose NUMBER_OF_CHOICES" into "Choose 3", while a maxChoices of 0 keeps
     * the current limit. Because the placeholder is replaced in place, later structure updates
     * leave the text as it is even if the limit changes.
     */
    public final void setStructureSelectionLimits() {
        if (structure == null || !multipleRessortSelectionEnabled) {
            return;
        }
        for (StructureRessort ressort : structure.topmenu) {
            if (ressort.id.equals(parentId)) {
                maxChoices = ressort.maxChoices > 0 ? ressort.maxChoices : maxChoices;
                multipleChoiceText = multipleChoiceText.replace("NUMBER_OF_CHOICES", Integer.toString(maxChoices));
                multipleChoicesEnabled = ressort.multipleChoiceEnabled;
            }
        }
    }

    public final void onLocalEditionSelected(MainViewModel.UserRessortSelectionData userRessortSelectionData) {
        // The flag is consumed once: after a reload it is false, so a later event without meta
        // rebuilds the list through load.
        if (shouldReloadPager) {
            pagerViewModel.reload();
            shouldReloadPager = false;
        } else {
            load();
        }
    }

    public final void setConfigDataAndLoad(FirebaseDataHolder firebaseDataHolder) {
        final FirebaseConfig config = firebaseDataHolder.config;
        multipleChoiceText = config.multipleChoiceText;
        multipleRessortSelectionEnabled = config.multipleRessortSelectionEnabled;
        myRegionId = config.myRegionId;
        myRegionIdPrefix = config.myRegionRessortPrefix;
        mainScreenTitle = config.textSelectEdition;
        firebaseCleverPushSettings = config.firebaseCleverPushSettings;

        load();
    }

    /**
     * removeObservers drops every observer this lifecycle owner has on these two LiveData, not
     * only the ones attach added.
     */
    public void detach() {
        view = null;
        mainViewModel.userRessortSelectionActionLiveData.removeObservers(lifecycleOwner);
        pagerViewModel.currentAppStructureLiveData.removeObservers(lifecycleOwner);
    }

    public boolean shouldShowDatascreenDuringOnboarding() {
        return FlavorConfigurator.Companion.configuration().shouldShowDataScreenDuringOnboarding();
    }

    public void onClick(@NonNull final Clickable clickable) {
        switch (clickable.id) {
            case R.id.config_confirm:
                // For the paper selection, a stored "shared.preferences.keyNotFound" value means
                // no edition was saved yet, and that case takes the onboarding path. Tracking and
                // the region key are written after saveModel has already asked the view to close
                // or resume; they only read selectedViewModel, which saveModel leaves in place.
                if ("PaperSelection".contentEquals(parentId)) {
                    final List<String> prevSelectedRessortIdList = loadModel();
                    if (prevSelectedRessortIdList.size() == 1 && prevSelectedRessortIdList.get(0).contentEquals("shared.preferences.keyNotFound")) {
                        saveModel(PostOperationType.RESUME_ONBOARDING, false);
                    } else {
                        saveModel(PostOperationType.CLOSE, false);
                    }
                    trackRegionSelection();
                    saveToMyRegionId();

                } else {
                    // Other sections always count as a user choice, and a selection made in the
                    // region section is also mirrored to the paper-selection key.
                    saveModel(PostOperationType.CLOSE, true);
                    maybeSaveToGeneralRegionSettings();
                }
                break;
            case R.id.closeButton:
            case R.id.config_cancel:
                // Cancel and close leave the stored selection as it is, but make sure a default
                // local edition is set before leaving.
                maybeSaveDefaultLocalEdition();
                break;
            default:
                // Any other id is a list row whose tag is its model; the view decides how to apply
                // the click.
                final ConfigurationRecyclerModel selectedModel = (ConfigurationRecyclerModel) clickable.tag;
                view.clickedModel(selectedModel);
                break;
        }

    }

    /**
     * Subscribes to every CleverPush topic not marked default-unchecked. For example, topics a, b
     * (unchecked) and c give a subscription to a and c. When no topics are left, no subscription
     * call is made, but the view is still notified.
     */
    public void performInitialCleverpushSubscribe() {
        final CleverPush instance = CleverPush.getInstance(App.getApplication());
        instance.getAvailableTopics(topicList -> {
            Set<ChannelTopic> topics = topicList;
            List<String> topicIdString = new LinkedList<>();
            for (ChannelTopic topic : topics) {
                final boolean defaultUnchecked = topic.getDefaultUnchecked();
                if (!defaultUnchecked) {
                    topicIdString.add(topic.getId());
                }
            }
            int selectedTopicCount = topicIdString.size();
            String[] topicStringArray = new String[selectedTopicCount];
            topicIdString.toArray(topicStringArray);
            if (selectedTopicCount > 0)
                instance.setSubscriptionTopics(topicStringArray); //subscribe to all default-checked topics (initial onboarding screen)

            //do the operation on the UI thread
            new Handler(Looper.getMainLooper()).post(() -> {
                // view is null after detach, so a callback arriving late is dropped here.
                if (view != null) {
                    view.onInitialCleverpushSubscribeFinished(firebaseCleverPushSettings);
                }
            });

        });
    }

    /**
     * Writes the selection under the key built from myRegionId, with myRegionIdPrefix in front
     * when one is set. Example: myRegionId "Region" and prefix "r_" with value "north" store
     * "r_north" under "de.ressort.selectionregion". Nothing is written when no region id is
     * configured or nothing is selected.
     */
    public final void saveToMyRegionId() {
        if (myRegionId == null || myRegionId.isEmpty()) {
            return;
        }

        if (selectedViewModel == null) {
            return;
        }

        String myRegionIdPreferenceKey = "de.ressort.selection" + myRegionId.toLowerCase();
        String myRegionIdPreferenceValue;
        if (myRegionIdPrefix != null && !myRegionIdPrefix.isEmpty()) {
            myRegionIdPreferenceValue = myRegionIdPrefix + selectedViewModel.getValue();
        } else {
            myRegionIdPreferenceValue = selectedViewModel.getValue();
        }

        // A value equal to the not-found marker is never written, so the stored region keeps its
        // previous value.
        if (myRegionIdPreferenceValue.equalsIgnoreCase("shared.preferences.keyNotFound")) {
            return;
        }
        sharedPreferencesModule.putStringSynchronously(myRegionIdPreferenceKey, myRegionIdPreferenceValue);
        // a chosen region, so the next structure load keeps it instead of the default edition's
        sharedPreferencesModule.putBooleanSynchronously("ressortSelectedByUserAction", true);
    }

    /**
     * Inverse of saveToMyRegionId. Only when this screen is the region section (parentId and
     * myRegionId match ignoring case) is the selected value, with the prefix removed, stored under
     * the paper-selection key. Example: "r_north" with prefix "r_" becomes "north". replace
     * removes every occurrence of the prefix, not only a leading one.
     */
    public final void maybeSaveToGeneralRegionSettings() {
        boolean selectedViewModelExists = selectedViewModel != null;
        String currentParentId = parentId != null ? parentId.toLowerCase() : "";
        boolean parentIdEqualsMyRegionId = myRegionId != null && !myRegionId.isEmpty() && myRegionId.toLowerCase().equals(currentParentId);
        if (!parentIdEqualsMyRegionId || !selectedViewModelExists) {
            return;
        }

        String prefix = "de.ressort.selection";
        String myRegionIdPreferenceKey = prefix + "PaperSelection".toLowerCase();
        String myRegionIdPreferenceValue;
        if (myRegionIdPrefix != null && !myRegionIdPrefix.isEmpty()) {
            myRegionIdPreferenceValue = selectedViewModel.getValue().replace(myRegionIdPrefix, "");
        } else {
            myRegionIdPreferenceValue = selectedViewModel.getValue();
        }

        if (myRegionIdPreferenceValue.equalsIgnoreCase("shared.preferences.keyNotFound")) {
            return;
        }
        sharedPreferencesModule.putStringSynchronously(myRegionIdPreferenceKey, myRegionIdPreferenceValue);
    }

    /**
     * Every load goes through showNormalData. It is called on attach, on each structure update and
     * on selection events that do not reload the pager.
     */
    public final void load() {
        showNormalData();
    }

    public void onClickWithBaseModel(@NonNull final ConfigurationRecyclerModel baseModel, final boolean userAction) {
        if (selectedViewModel == null) {
            // prefillSelectedViewModel leaves selectedViewModel null when nothing was stored under
            // key, so an empty selection is started in that case.
            prefillSelectedViewModel();
            if (selectedViewModel == null) {
                selectedViewModel = new MainViewModel.UserRessortSelectionData(parentId, new ArrayList<>());
            }
        }

        // Traced with maxChoices 3: from [a,b], clicking b removes it; from [a], clicking c adds
        // it and takes c's title and meta; from [a,b,c], clicking d does nothing. With maxChoices
        // 1, clicking b on [a] falls to the last branch and replaces a. A single remaining value
        // cannot be removed, since clicking it replaces it with itself.
        if (selectedViewModel.getValueCount() > 1 && selectedViewModel.includesValue(baseModel.getId())) {
            selectedViewModel.removeValue(baseModel.getId());
        } else if (!selectedViewModel.includesValue(baseModel.getId()) && selectedViewModel.getValueCount() < maxChoices) {
            selectedViewModel.addValue(baseModel.getId());
            selectedViewModel.setName(baseModel.getTitle());
            selectedViewModel.setMeta(baseModel.getMeta());
        } else if (parentId.equals("PaperSelection") || parentId.equals("PaperOnboardingSelection") || selectedViewModel.getValueCount() < 2) {
            selectedViewModel.clearValues();
            selectedViewModel.addValue(baseModel.getId());
            selectedViewModel.setName(baseModel.getTitle());
            selectedViewModel.setMeta(baseModel.getMeta());
        }
        // The view is redrawn after every click, even when no branch changed the selection.
        view.drawMainViewModel(selectedViewModel);
    }

    /**
     * Persists the selection under key, publishes it as a fresh UserRessortSelectionData, then
     * runs the post operation. A not-found marker value returns at once, before the post
     * operation, so the view is neither closed nor resumed. With no selection at all, nothing is
     * saved but the post operation still runs.
     */
    public final void saveModel(@NonNull final PostOperationType postOperationType, final boolean userAction) {
        if (selectedViewModel != null) {
            final String value = selectedViewModel.getValue();
            if (value.equalsIgnoreCase("shared.preferences.keyNotFound")) {
                return;
            }
            sharedPreferencesModule.putStringSynchronously(key, value);
            if (userAction) {
                sharedPreferencesModule.putBooleanSynchronously("ressortSelectedByUserAction", true);
            }
            List<String> selectedValues = new ArrayList<>();
            // Stored values are comma-joined, so "a,b" is split back into [a, b] for the posted
            // event; Arrays.asList gives a fixed-size list.
            if (selectedViewModel.getValue().contains(",")) {
                selectedValues = Arrays.asList(selectedViewModel.getValue().split(","));
            } else {
                selectedValues.add(selectedViewModel.getValue());
            }
            if ("PaperSelection".contentEquals(parentId)) {
                Util.resetSubressortsIdsFromSharedPreference();
            }
            final MainViewModel.UserRessortSelectionData userRessortSelectionData = new MainViewModel.UserRessortSelectionData(parentId, selectedValues);
            userRessortSelectionData.setMeta(selectedViewModel.getMeta());

            // Meta comes from a clicked row or from a default child or edition. A selection only
            // prefilled from preferences has none, so saving it redraws the list instead of
            // reloading the pager.
            shouldReloadPager = userRessortSelectionData.getMeta() != null;

            sharedPreferencesModule.putBooleanSynchronously("TRACK_IVW_WITHOUT_QUEUE_MODE", true);

            // postValue delivers later on the main thread, so onLocalEditionSelected runs after
            // this method returns and sees the flag set above.
            mainViewModel.userRessortSelectionActionLiveData.postValue(userRessortSelectionData);
            // Only local editions update the current edition and its stored id; a structure child
            // held as meta skips this.
            if (selectedViewModel.getMeta() instanceof FirebaseConfigLocalEdition) {
                FirebaseConfigLocalEdition meta = (FirebaseConfigLocalEdition) selectedViewModel.getMeta();
                configmodel.setCurrentLocalEdition(meta);
                sharedPreferencesModule.putStringSynchronously("CURRENT_LOCAL_EDITION_ID", meta.id);
                view.onLocalEditionChanged();
            }
        }

        if (postOperationType == PostOperationType.CLOSE) {
            view.close();
        } else if (postOperationType == PostOperationType.RESUME_ONBOARDING) {
            view.resumeOnboarding();
        }
    }

    /**
     * Falls back to default local editions only when no edition id is stored yet and editions were
     * loaded. Every edition flagged default is applied in turn, so with several the last one ends
     * up stored. The view is closed and resumed in all cases.
     */
    public final void maybeSaveDefaultLocalEdition() {
        String localEditionId = sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID");
        // local editions are only loaded for the paper selection
        if (localEditionId.equals("shared.preferences.keyNotFound") && localEditions != null) {
            for (FirebaseConfigLocalEdition localEdition : localEditions) {
                if (localEdition.isDefault) {
                    configmodel.setCurrentLocalEdition(localEdition);
                    sharedPreferencesModule.putStringSynchronously("CURRENT_LOCAL_EDITION_ID", localEdition.id);
                    view.onLocalEditionChanged();
                }
            }
        }
        view.closeAndResume();
    }

    /**
     * Tracks the chosen region by its display name, falling back to the raw value when no name was
     * set, as after prefillSelectedViewModel.
     */
    public final void trackRegionSelection() {
        if (selectedViewModel == null) {
            return;
        }
        String region = null;
        if (selectedViewModel.getName() != null) {
            region = selectedViewModel.getName();
        } else {
            region = selectedViewModel.getValue();
        }

        if (region != null) {
            final Bundle bundle = new Bundle();
            bundle.putString("region", region);
            trackingRepository.trackEvent("region_auswahl", bundle);
        }
    }

    /**
     * Returns the stored selection split on commas. When nothing is stored, the list holds the
     * single not-found marker, which callers use to choose defaults. A list built by split is
     * fixed-size.
     */
    @NonNull
    public final List<String> loadModel() {
        List<String> previousSelection = new ArrayList<>();

        if (sharedPreferencesModule != null) {
            final String previousSelectionValue = sharedPreferencesModule.getStringSynchronously(key);
            if (previousSelectionValue.contains(",")) {
                previousSelection = Arrays.asList(previousSelectionValue.split(","));
            } else {
                previousSelection.add(previousSelectionValue);
            }
        }
        return previousSelection;
    }

    /**
     * Paper screens list the config's local editions and close at once when there are none. Other
     * screens need the structure and list the children of the top-menu ressort whose id equals
     * parentId.
     */
    public final void showNormalData() {
        if ("PaperSelection".contentEquals(parentId)) {
            final FirebaseDataHolder firebaseDataHolder = App.getFirebaseDataHolder();
            final List<FirebaseConfigLocalEdition> firebaseEditions = firebaseDataHolder.config.localEditions;
            if (firebaseEditions.size() < 1) {
                view.closeAndResume();
                return;
            }
            localEditions = firebaseEditions;
            final Tuple<List<ConfigurationRecyclerModel>, Integer> selectedEditions = gatherLocalEditions(firebaseEditions);
            if (view != null) {
                view.draw(new ConfigurationRessortViewModel(selectedEditions.x, multipleChoiceText, multipleChoicesEnabled, mainScreenTitle), selectedEditions.y);
            }
            return;
        }

        if (structure == null) {
            return;
        }
        final List<String> previousSelectedRessortIds = loadModel();
        final List<ConfigurationRecyclerModel> models = new ArrayList<>();
        for (StructureRessort ressort : structure.topmenu) {
            if (ressort.id.contentEquals(parentId)) {
                for (StructureRessortChild child : ressort.children) {
                    final ConfigurationRecyclerModel model = new ConfigurationRecyclerModel(child.title, child.id);
                    // With nothing stored, each child's default flag decides its selection, and a
                    // default child seeds selectedViewModel with itself as meta; the last default
                    // wins. Otherwise, child ids are matched against the stored values ignoring
                    // case.
                    for (String previousSelectedId : previousSelectedRessortIds) {
                        if (previousSelectedId.contentEquals("shared.preferences.keyNotFound")) {
                            model.setUserSelection(child.isDefault);
                            if (child.isDefault) {
                                final List<String> values = new ArrayList<>();
                                values.add(child.id);
                                selectedViewModel = new MainViewModel.UserRessortSelectionData(parentId, values);
                                selectedViewModel.setMeta(child);
                            }
                            continue;
                        }
                        final String modelId = model.getId();
                        if (modelId.equalsIgnoreCase(previousSelectedId)) {
                            model.setUserSelection(true);
                        }
                    }
                    models.add(model);
                }
            }
        }
        // Selected children are moved to the top, so the draw call always passes index 0.
        final List<ConfigurationRecyclerModel> sortedModelList = getSortedModelList(models);
        if (view != null) {
            view.draw(new ConfigurationRessortViewModel(sortedModelList, multipleChoiceText, multipleChoicesEnabled, mainScreenTitle), 0);
        }
    }

    /**
     * Builds one row per edition, marks stored or default ones, and returns the rows with the
     * index of the last selected one. Example: editions [A, B default, C] with nothing stored
     * select B and return index 1 with selectedViewModel [B]. A stored match selects the row but
     * seeds selectedViewModel only if that edition is also the default. Matching here is
     * case-sensitive.
     */
    @NonNull
    public final Tuple<List<ConfigurationRecyclerModel>, Integer> gatherLocalEditions(@NonNull final List<FirebaseConfigLocalEdition> editions) {
        final List<ConfigurationRecyclerModel> models = new ArrayList<>();
        final List<String> previousSelectedRessortIds = loadModel();
        int i = 0;
        Integer selectedIndex = 0;
        for (FirebaseConfigLocalEdition localEdition : editions) {
            final ConfigurationRecyclerModel model = new ConfigurationRecyclerModel(localEdition.name, localEdition.id);
            model.setMeta(localEdition);
            for (String previousSelectedId : previousSelectedRessortIds) {
                if (previousSelectedId.contentEquals("shared.preferences.keyNotFound")) {
                    model.setUserSelection(localEdition.isDefault);
                    if (localEdition.isDefault) {
                        final List<String> values = new ArrayList<>();
                        values.add(localEdition.id);
                        selectedViewModel = new MainViewModel.UserRessortSelectionData(parentId, values);
                        selectedViewModel.setMeta(localEdition);
                    }
                    continue;
                }
                final String modelId = model.getId();
                if (modelId.contentEquals(previousSelectedId)) {
                    model.setUserSelection(true);
                    if (localEdition.isDefault) {
                        final List<String> values = new ArrayList<>();
                        values.add(localEdition.id);
                        selectedViewModel = new MainViewModel.UserRessortSelectionData(parentId, values);
                        selectedViewModel.setMeta(localEdition);
                    }
                }
            }
            models.add(model);
            if (model.isUserSelection()) {
                selectedIndex = i;
            }
            i++;
        }

        return new Tuple<>(models, selectedIndex);
    }

    /**
     * Rebuilds the selection from the stored comma-joined value without name or meta.
     * selectedViewModel is left untouched when the not-found marker is stored.
     */
    public final void prefillSelectedViewModel() {
        final String previousSelectedRessortId = sharedPreferencesModule.getStringSynchronously(key);
        if (!previousSelectedRessortId.equals("shared.preferences.keyNotFound")) {
            List<String> selectedValues = new ArrayList<>();
            if (previousSelectedRessortId.contains(",")) {
                selectedValues = Arrays.asList(previousSelectedRessortId.split(","));
            } else {
                selectedValues.add(previousSelectedRessortId);
            }
            selectedViewModel = new MainViewModel.UserRessortSelectionData(parentId, selectedValues);
        }
    }

    /**
     * Stable partition: selected rows first, then the rest, each group keeping its order. Example:
     * [a, b*, c, d*] becomes [b, d, a, c].
     */
    @NonNull
    public final List<ConfigurationRecyclerModel> getSortedModelList(@NonNull final List<ConfigurationRecyclerModel> models) {
        final List<ConfigurationRecyclerModel> userSelection = new ArrayList<>();
        final List<ConfigurationRecyclerModel> defaultList = new ArrayList<>(models);
        for (final ConfigurationRecyclerModel model : models) {
            if (model.isUserSelection()) {
                userSelection.add(model);
                defaultList.remove(model);
            }
        }
        userSelection.addAll(defaultList);

        return userSelection;
    }
}
