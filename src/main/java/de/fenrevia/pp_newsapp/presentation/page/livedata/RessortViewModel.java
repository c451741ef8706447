/*
 * Loads the article list for one top-menu ressort, or for the sub-ressort the user picked under
 * it, and turns it into list cells published through ressortModelLiveData. setConfig stores the
 * ressort id and display flags and starts a fresh subscription container; setStructure stores the
 * menu structure and loads at once, so setConfig has to come first, because the lookup compares
 * menu ids with ressortId. load and loadFromCloud find the current sub-ressort from shared
 * preferences, fetch ressorts through RessortUseCase on the IO scheduler, and call handleRessort
 * on the main scheduler. handleRessort builds headers, cards, ads and footers per block, re-sorts
 * when several sub-ressorts are selected, and posts one RessortModel.
 */
package de.fenrevia.pp_newsapp.presentation.page.livedata;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.AdModule;
import de.fenrevia.pp_newsapp.component.module.ThreadingModule;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigAdScheme;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigRessortBlockAdScheme;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.data.app.model.ressort.Ressort;
import de.fenrevia.pp_newsapp.data.app.model.structure.Structure;
import de.fenrevia.pp_newsapp.data.app.model.structure.StructureRessort;
import de.fenrevia.pp_newsapp.data.app.model.structure.StructureRessortChild;
import de.fenrevia.pp_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.pp_newsapp.data.app.repository.ressort.RessortUseCase;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.model.ressort.RessortModel;
import de.fenrevia.pp_newsapp.presentation.page.ressort.RessortComparator;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.BannerCellModel;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.CellModel;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.ResortBlockFooterCell;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.ResortBlockHeaderCell;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.Util;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

import timber.log.Timber;

public class RessortViewModel extends ViewModel {
    /**
     * Top-menu id this page shows; getParentTitle also handles it as a comma-separated list of
     * ids.
     */
    public String ressortId;
    public String ressortTitle;
    /**
     * Holds the running load subscriptions; setConfig and setStructure dispose the old one and
     * create a new one, and onCleared leaves it null.
     */
    public CompositeDisposable compositeDisposable;
    /**
     * Filled lazily from the App component by getThreadingModule and then reused.
     */
    public ThreadingModule threadingModule;
    public RessortUseCase ressortUseCase;
    /**
     * When set and labels are active in the config, doHandleRessort gives cards without a label
     * the ressort title.
     */
    public boolean overrideLabel = false;
    /**
     * Enables block headers and footers, and decides which re-sorting path handleRessort uses for
     * a multiple selection.
     */
    public boolean showHeadersFooters = false;
    /**
     * Chooses the start-page ad schemes, footer rules and in-block sorting instead of the plain
     * page behaviour.
     */
    public boolean showRessortsForStartPage = false;
    /**
     * Menu tree used to resolve sub-ressorts; while null, getCurrentSubRessort returns null and
     * loads use ressortId directly.
     */
    public Structure structure;
    /**
     * Written with postValue, so handleRessort could publish from any thread; it is left unchanged
     * when a load brings no ressorts or fails.
     */
    public MutableLiveData<RessortModel> ressortModelLiveData = new MutableLiveData<>();

    public RessortViewModel() {
    }

    /**
     * Disposes pending loads so no result reaches this ViewModel after it is cleared. load must
     * not run afterwards unless setConfig or setStructure creates a new container, while
     * loadFromCloud creates its own.
     */
    @Override
    public void onCleared() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        Timber.d("onCleared %s", this);
        super.onCleared();
    }

    /**
     * Looked up once from the App component and cached, so every stream in this class uses the
     * same schedulers.
     */
    public final ThreadingModule getThreadingModule() {
        if (threadingModule == null) {
            threadingModule = App.getComponent().getThreadingModule();
        }
        return threadingModule;
    }

    /**
     * Same lazy caching as getThreadingModule, for the use case that serves the ressort lists.
     */
    public final RessortUseCase getRessortUseCase() {
        if (ressortUseCase == null) {
            ressortUseCase = App.getComponent().getDataModule().getRessortUseCase();
        }
        return ressortUseCase;
    }

    /**
     * Disposing first drops results of an earlier request, so they cannot overwrite the list for
     * the new structure. reload runs before the use case receives the structure.
     */
    public void setStructure(Structure structure) {
        this.structure = structure;
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();
        reload();
        App.getComponent().getDataModule().getRessortUseCase().setStructure(structure);
    }

    /**
     * Only stores settings and resets subscriptions; nothing loads until setStructure, reload or
     * reloadFromCloud is called.
     */
    public void setConfig(String ressortTitle, String ressortId, boolean overrideLabel, boolean showHeadersFooters, boolean showRessortsForStartPage) {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();
        this.ressortTitle = ressortTitle;
        this.ressortId = ressortId;
        this.overrideLabel = overrideLabel;
        this.showHeadersFooters = showHeadersFooters;
        this.showRessortsForStartPage = showRessortsForStartPage;
    }

    /**
     * Returns the stored sub-ressort id, or a comma-separated list of ids, for ressortId. It
     * returns null when structure is null, when no top-menu entry has this id, or when the
     * matching entries have no children. On first use it picks and stores a default, then cleans
     * the stored value and writes it back.
     */
    public final String getCurrentSubRessort() {
        String isSubRessortId = null;
        if (structure == null) {
            return isSubRessortId;
        }
        for (StructureRessort res : structure.topmenu) {
            if (res.id.contentEquals(ressortId)) {
                if (res.children != null && res.children.size() > 0) {
                    //check if sub ressort was selected to either show the selected sub ressort or the sub ressort that is set as default
                    //finally the sub ressort id is stored in shared pref
                    SharedPreferencesModule sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
                    // The preference key is built from the lowercased ressortId, so ids that
                    // differ only in case share one stored selection.
                    String subRessortId = sharedPreferencesModule.getStringSynchronously(Util.getRessortIdKey(ressortId.toLowerCase()));
                    // Equality with this marker string is treated as "nothing stored yet", which
                    // triggers choosing a default child.
                    if (subRessortId.equals("shared.preferences.keyNotFound")) {
                        subRessortId = null;
                        // The loop does not break, so when several children are flagged default
                        // the last one wins.
                        for (StructureRessortChild child : res.children) {
                            // Resort is default
                            if (child.isDefault) {
                                subRessortId = child.id.toLowerCase();
                            }
                        }
                        // No default children? Do it like always and take the first child.
                        if (subRessortId == null) {
                            // Without any default child the first child is used; children is known
                            // to be non-empty here.
                            subRessortId = res.children.get(0).id.toLowerCase();
                        }
                        if (!subRessortId.equalsIgnoreCase("shared.preferences.keyNotFound")) {
                            sharedPreferencesModule.putStringSynchronously(Util.getRessortIdKey(ressortId.toLowerCase()), subRessortId);
                        }
                    }
                    // Read again even right after a write, so a freshly chosen default and an
                    // older stored value both go through the same cleanup.
                    subRessortId = sharedPreferencesModule.getStringSynchronously(Util.getRessortIdKey(ressortId.toLowerCase()));
                    // Cleanup removes the marker text and one level of doubled commas, then one
                    // leading and one trailing comma. Example: "a,,b," becomes "a,b," and then
                    // "a,b", which is written back.
                    if (subRessortId.contains("shared.preferences.keyNotFound") || subRessortId.startsWith(",") || subRessortId.endsWith(",")) {
                        subRessortId = subRessortId.replace("shared.preferences.keyNotFound", "").replace(",,", ",");
                        if (subRessortId.startsWith(",")) {
                            subRessortId = subRessortId.substring(1);
                        }

                        if (subRessortId.endsWith(",")) {
                            subRessortId = subRessortId.substring(0, subRessortId.length() - 1);
                        }
                        sharedPreferencesModule.putStringSynchronously(Util.getRessortIdKey(ressortId.toLowerCase()), subRessortId);
                    }
                    isSubRessortId = subRessortId;
                    // Stops at the first matching entry that has children; a matching entry
                    // without children lets the search go on.
                    break;
                }
            }
        }
        return isSubRessortId;
    }

    /**
     * Turns the stored selection into a child object. A comma list gives a synthetic child whose
     * id is the whole list, parented to ressortId and not default. A single id returns the menu
     * child that matches it ignoring case, or null when no child matches, which makes loads fall
     * back to ressortId.
     */
    public StructureRessortChild getCurrentSubId() {
        StructureRessortChild currentSubRessort = null;
        String subRessortId = getCurrentSubRessort();
        if (subRessortId != null) {
            if (subRessortId.contains(",")) {
                //return multiple selection marker
                currentSubRessort = new StructureRessortChild(subRessortId, "Ihre Auswahl", ressortId, false);
            } else {
                // structure is non-null here, because getCurrentSubRessort returns null whenever
                // it is null.
                for (StructureRessort res : structure.topmenu) {
                    if (res.id.contentEquals(ressortId)) {
                        for (StructureRessortChild child : res.children) {
                            if (child.id.equalsIgnoreCase(subRessortId)) {
                                return child;
                            }
                        }
                    }
                }
            }
        }
        return currentSubRessort;
    }

    /**
     * Entry point used by setStructure; loads from any data source without forcing a refresh.
     */
    public void reload() {
        load();
    }

    public void reloadFromCloud(boolean forceRefresh) {
        loadFromCloud(forceRefresh);
    }

    /**
     * Requests the selected sub-ressort id when one exists, else ressortId. The requested id is
     * kept in the holder, so handleRessort and the ad module see which id was asked for. Errors
     * are only logged.
     */
    public void load() {
        StructureRessortChild currentSubRessort = getCurrentSubId();
        if (currentSubRessort == null) {
            compositeDisposable.add(getRessortUseCase()
                            .getResorts(DataSourceStrategy.ANY, ressortId, false)
                            .map(ressorts -> new TemporaryRessortDataHolder(ressorts, App.getFirebaseDataHolder(), ressortId))
                            .subscribeOn(getThreadingModule().getIoScheduler())
                            .observeOn(getThreadingModule().getMainScheduler())
                            .subscribe(
                                    this::handleRessort,
                                    Timber::e
                            )
            );
        } else {
            compositeDisposable.add(getRessortUseCase()
                    .getResorts(DataSourceStrategy.ANY, currentSubRessort.id, false)
                    .map(ressorts -> new TemporaryRessortDataHolder(ressorts, App.getFirebaseDataHolder(), currentSubRessort.id))
                    .subscribeOn(getThreadingModule().getIoScheduler())
                    .observeOn(getThreadingModule().getMainScheduler())
                    .subscribe(
                            this::handleRessort,
                            Timber::e
                    )
            );
        }
    }

    /**
     * Cloud-only variant of load: forceRefresh is passed on to the use case and errors go to
     * handleError. Unlike load, it creates the subscription container if it is missing.
     */
    public final void loadFromCloud(boolean forceRefresh) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        StructureRessortChild currentSubRessort = getCurrentSubId();
        if (currentSubRessort == null) {
            compositeDisposable.add(getRessortUseCase()
                            .getResorts(DataSourceStrategy.CLOUD_ONLY, ressortId, forceRefresh)
                            .map(ressorts -> new TemporaryRessortDataHolder(ressorts, App.getFirebaseDataHolder(), ressortId))
                            .subscribeOn(getThreadingModule().getIoScheduler())
                            .observeOn(getThreadingModule().getMainScheduler())
                            .subscribe(
                                    this::handleRessort,
                                    this::handleError
                            )
            );
        } else {
            compositeDisposable.add(getRessortUseCase()
                    .getResorts(DataSourceStrategy.CLOUD_ONLY, currentSubRessort.id, forceRefresh)
                    .map(ressorts -> new TemporaryRessortDataHolder(ressorts, App.getFirebaseDataHolder(), currentSubRessort.id))
                    .subscribeOn(getThreadingModule().getIoScheduler())
                    .observeOn(getThreadingModule().getMainScheduler())
                    .subscribe(
                            this::handleRessort,
                            this::handleError
                    )
            );
        }
    }

    /**
     * Carries one result from the IO stream to handleRessort: the ressort blocks, the Firebase
     * config snapshot and the id that was requested. handleRessort also passes it on to
     * AdModule.getAdvertisementBanners.
     */
    public static class TemporaryRessortDataHolder{
        public List<Ressort> ressorts;
        public FirebaseDataHolder firebaseDataHolder;
        public String requestRessortId;
        public TemporaryRessortDataHolder(List<Ressort> ressorts, FirebaseDataHolder firebaseDataHolder, String requestRessortId){
            this.ressorts = ressorts;
            this.firebaseDataHolder = firebaseDataHolder;
            this.requestRessortId = requestRessortId;
        }
    }

    /**
     * Decides whether a block may show its more button, which isAllowedToShowFooter uses on the
     * layout branch. Blocks are hidden only when the flavor marks the first item as a welcome
     * article. Then block 0 never shows it, and block 1 does not when block 0 held a single card.
     * Example: flavor on, flag true, blockCount 1 gives false; blockCount 2 gives true.
     */
    public final boolean checkIfAllowedToShowMoreButton(int blockCount, boolean isFirstItemInBlockWelcomeArticle) {
        boolean showMoreButton = true;
        boolean isFirstItemIsWelcomeArticle = FlavorConfigurator.Companion.configuration().resortBlockFirstItemIsWelcomeArticle();
        if (isFirstItemIsWelcomeArticle) {
            if (blockCount == 0) {
                // First banner ressort block - don't show more button
                showMoreButton = false;
            } else if (isFirstItemInBlockWelcomeArticle && blockCount == 1) {
                // First resort block in the newspaper - don't show more button
                showMoreButton = false;
            }
        }

        return showMoreButton;
    }

    /**
     * A single-banner block gets a header only when it has a non-empty title. Other blocks need
     * ressort blocks enabled, showHeadersFooters, and not being the first block. They then show a
     * header unless the config's hidden-header list contains the ressort id, compared ignoring
     * case.
     */
    public final boolean isAllowedToShowHeader(String ressortId, boolean isFirstBlock, FirebaseDataHolder firebaseDataHolder, List<ArticleCard> articleCards, String ressortTitle) {
        boolean isAllowedToShowHeader = false;

        // A banner ressort shows a header only with a title; other blocks never on the first block
        if (isThisBannerRessort(articleCards)) {
            isAllowedToShowHeader = ressortTitle != null && !ressortTitle.isEmpty();
        } else if (Util.isRessortsBlockEnabled() && showHeadersFooters && !isFirstBlock) {
            FirebaseConfig firebaseConfig = firebaseDataHolder.config;
            isAllowedToShowHeader = true;
            // The null check is on getHideHeaderForRessortIds, while the list actually compared
            // comes from getRessortListWhereHeaderHidden; an empty list keeps the header.
            if (firebaseConfig.ressortBlocksSettings != null && firebaseConfig.ressortBlocksSettings.getHideHeaderForRessortIds() != null) {
                List<String> headerHiddenRessortIdsList = firebaseConfig.ressortBlocksSettings.getRessortListWhereHeaderHidden();
                if (headerHiddenRessortIdsList != null && headerHiddenRessortIdsList.size() > 0) {
                    // If current ressort header is in the hidden list
                    // return false
                    // else
                    // return true
                    isAllowedToShowHeader = !isListContainString(headerHiddenRessortIdsList, ressortId);
                }
            }
        }

        return isAllowedToShowHeader;
    }

    /**
     * Banner blocks never get a footer. When the start layout names this ressort title and gives a
     * footer flag, the result is that flag combined with allowedToShowFooter. Otherwise the footer
     * shows unless the ressort id is on the hidden-footer list, compared ignoring case. Example:
     * layout ("Start", true), title "Start", more button refused gives false.
     */
    public final boolean isAllowedToShowFooter(boolean allowedToShowFooter, String ressortId, String ressortTitle, FirebaseDataHolder firebaseDataHolder, List<ArticleCard> articleCards) {
        boolean isAllowedToShowFooter = false;

        if (isThisBannerRessort(articleCards)) {
            return false;
        }

        Pair<String, Boolean> layoutData = Util.getStartRessortTitleAndFooterEnabled();

        // Both a null layout title and a title that differs from ressortTitle skip this branch, so
        // allowedToShowFooter is ignored there.
        boolean isAllowedInLayout = layoutData.getFirst() != null && layoutData.getFirst().equals(ressortTitle);
        if (isAllowedInLayout && layoutData.getSecond() != null) {
            return layoutData.getSecond() && allowedToShowFooter;
        }

        FirebaseConfig firebaseConfig = firebaseDataHolder.config;
        isAllowedToShowFooter = true;

        if (firebaseConfig.ressortBlocksSettings != null && firebaseConfig.ressortBlocksSettings.getHideFooterForRessortIds() != null) {
            List<String> footerHiddenRessortIdsList = firebaseConfig.ressortBlocksSettings.getRessortListWhereFooterHidden();
            if (footerHiddenRessortIdsList != null && footerHiddenRessortIdsList.size() > 0) {
                // If current ressort footer is in the hidden list
                // return false
                // else
                // return true
                isAllowedToShowFooter = !isListContainString(footerHiddenRessortIdsList, ressortId);
            }
        }

        return isAllowedToShowFooter;
    }

    /**
     * True only for a block of exactly one card whose viewType is "BANNER", compared
     * case-sensitively here, unlike the ignore-case check in doHandleRessort.
     */
    public boolean isThisBannerRessort(List<ArticleCard> articleCards) {
        return articleCards != null && articleCards.size() > 0 && articleCards.size() == 1 && articleCards.get(0).viewType.equals("BANNER");
    }

    /**
     * Runs on the main scheduler with each load result. It builds the cells block by block in
     * ressort order, applies the multiple-selection sort, and posts one RessortModel titled from
     * the first ressort. A null or empty ressort list returns early, so observers keep the
     * previous model.
     */
    public final void handleRessort(TemporaryRessortDataHolder data) {
        FirebaseDataHolder firebaseDataHolder = data.firebaseDataHolder;
        ArrayList<TeaserAdapter.BaseModel> ressortPagerCells = new ArrayList<>();
        if(data.ressorts == null || data.ressorts.isEmpty()){
            return;
        }

        FirebaseConfig firebaseConfig = data.firebaseDataHolder.config;
        List<FirebaseConfigRessortBlockAdScheme> ressortBlockAdScheme = firebaseConfig.ressortBlockAdScheme;
        List<FirebaseConfigAdScheme> startpageAdScheme = firebaseConfig.startpageAdScheme;
        List<FirebaseConfigAdScheme> normalAdScheme = firebaseConfig.adScheme;

        boolean isRessortsBlockEnabled = Util.isRessortsBlockEnabled();

        int blockCount = 0;
        boolean isFirstItemInBlockWelcomeArticle = false;
        boolean isFirstBlock = true;
        boolean multipleSelection = false;
        AdModule adModule = App.getComponent().getAdModule();

        for (Ressort ressort : data.ressorts) {
            // Only block 0 with exactly one card sets this flag, and it stays set for all later
            // blocks of the same result.
            if (blockCount == 0 && ressort.articleCards.size() == 1)
                isFirstItemInBlockWelcomeArticle = true;
            boolean allowedToShowFooter = checkIfAllowedToShowMoreButton(blockCount, isFirstItemInBlockWelcomeArticle);

            if (isAllowedToShowHeader(ressort.id, isFirstBlock, firebaseDataHolder, ressort.articleCards, ressort.title)) {
                ResortBlockHeaderCell header = new ResortBlockHeaderCell(ressort);
                ressortPagerCells.add(header);
            }

            // Resolved again for every block from shared preferences; any block whose current id
            // contains a comma sets multipleSelection for the sort after the loop.
            StructureRessortChild currentSub = getCurrentSubId();
            String currentSubRessortId = "";
            if (currentSub == null) {
                // User doesn't choose any new configuration
                currentSubRessortId = "";
            } else {
                currentSubRessortId = currentSub.id;
            }

            if (currentSubRessortId.contains(",")) {
                multipleSelection = true;
            }

            // Each block is built in a fresh list, so ads and the staging card can be placed
            // around this block's cells only.
            ArrayList<TeaserAdapter.BaseModel> tempList = doHandleRessort(ressort, firebaseDataHolder, new ArrayList<>(), isFirstBlock, currentSub);

            boolean isTrackingAllowed = App.getComponent().getDataModule().getTrackingRepository().isTrackingEnabledCached();

            // Ads need cached tracking consent and a non-empty ad zone on the ressort; without
            // either, the block stays ad-free whatever the schemes say.
            boolean isAdzoneAvailable = ressort.adzone != null && !ressort.adzone.isEmpty();
            boolean allowedToShowAds = isTrackingAllowed && isAdzoneAvailable;

            // The scheme only decides whether the ad module is called; the call is the same. With
            // blocks enabled, start pages use ressortBlockAdScheme and other pages adScheme. With
            // blocks disabled only the first block gets ads, from startpageAdScheme or adScheme.
            if (isRessortsBlockEnabled) {
                // When ressort blocks enabled
                if (showRessortsForStartPage) {
                    // New configuration
                    if (ressortBlockAdScheme != null && ressortBlockAdScheme.size() > 0 && allowedToShowAds) {
                        tempList = adModule.getAdvertisementBanners(tempList, data, blockCount, ressort, showRessortsForStartPage);
                    }
                } else {
                    // Old configuration
                    if (normalAdScheme != null && normalAdScheme.size() > 0 && allowedToShowAds) {
                        tempList = adModule.getAdvertisementBanners(tempList, data, blockCount, ressort, showRessortsForStartPage);
                    }
                }
            } else {
                // When ressort blocks disabled
                if (isFirstBlock) {
                    if (showRessortsForStartPage) {
                        // New configuration
                        if (startpageAdScheme != null && startpageAdScheme.size() > 0 && allowedToShowAds) {
                            tempList = adModule.getAdvertisementBanners(tempList, data, blockCount, ressort, showRessortsForStartPage);
                        }
                    } else {
                        // Old configuration
                        if (normalAdScheme != null && normalAdScheme.size() > 0 && allowedToShowAds) {
                            tempList = adModule.getAdvertisementBanners(tempList, data, blockCount, ressort, showRessortsForStartPage);
                        }
                    }
                }
            }

            // In staging a web test card goes before each block's cells; a failing preference read
            // is logged and the block goes on without it.
            try {
                boolean isStaging = App.getComponent().getDataModule().getSharedPreferencesModule().getBooleanSynchronously("isStaging");
                if (isStaging) {
                    CellModel webArticle = new CellModel(ArticleCard.getCardFor("WEB"));
                    ressortPagerCells.add(webArticle);
                }
            } catch (Exception e) {
                Timber.e(e);
            }

            ressortPagerCells.addAll(tempList);

            // When ressort blocks enabled and it's allowed to show footers, add the footers
            if (isRessortsBlockEnabled && showHeadersFooters) {
                if (showRessortsForStartPage) {
                    if (isAllowedToShowFooter(allowedToShowFooter, ressort.id, ressort.title, firebaseDataHolder, ressort.articleCards)) {
                        ResortBlockFooterCell footer = new ResortBlockFooterCell(ressort);
                        ressortPagerCells.add(footer);
                    }
                } else {
                    ResortBlockFooterCell footer = new ResortBlockFooterCell(ressort);
                    ressortPagerCells.add(footer);
                }
            }

            // Moving past the first block changes the header rule and the more-button rule for all
            // following blocks.
            blockCount++;
            isFirstBlock = false;
        }

        // Without headers and footers only card cells are sorted, while ad cells keep their index.
        // Ad positions are recorded, cards are sorted with RessortComparator, a first cell whose
        // id has a comma is put back at index 0, and ads are reinserted in ascending index order.
        // Example: [c1, ad, c2] sorted so c2 comes first gives [c2, ad, c1].
        if (!showHeadersFooters && multipleSelection) {
            try {
                ArrayList<TeaserAdapter.BaseModel> afterSortList = new ArrayList<>();
                List<TeaserAdapter.BaseModel> enhancedRessortPagerCells = new ArrayList<>();
                List<Integer> indexList = new ArrayList<>();
                int i = 0;
                // Cells that are not CellModel, or carry neither an ad view nor a card, are not
                // collected into either list.
                for (TeaserAdapter.BaseModel cellModel: ressortPagerCells) {
                    if (cellModel instanceof CellModel) {
                        if (((CellModel) cellModel).getAdView() != null) {
                            indexList.add(i);
                        } else if (((CellModel) cellModel).getCard() != null) {
                            enhancedRessortPagerCells.add(cellModel);
                        }
                    }
                    i++;
                }

                Collections.sort(enhancedRessortPagerCells, new RessortComparator());

                if (ressortPagerCells.size() > 0 && ((CellModel) ressortPagerCells.get(0)).getCellId().contains(",")) {
                     enhancedRessortPagerCells.add(0, ressortPagerCells.get(0));
                }

                for (Integer index: indexList) {
                    TeaserAdapter.BaseModel adModel = ressortPagerCells.get(index);
                    enhancedRessortPagerCells.add(index, adModel);
                }
                afterSortList.addAll(enhancedRessortPagerCells);
                ressortPagerCells = afterSortList;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (multipleSelection) {
            try {
                Collections.sort(ressortPagerCells, new RessortComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        String parentRessortTitle = getParentTitle();

        RessortModel ressortModel = null;
        Ressort ressort;
        // When ressort blocks enabled
        if (isRessortsBlockEnabled) {
            // Select the first ressort
            ressort = data.ressorts.get(0);
            // Parse ivw information
            String[] socialTrackingStructArray = ressort.ivw.split(";");
            // The ivw string holds a prefix and a value split by ";". With two or more parts the
            // first is the prefix and the second the value, so "p;v" gives prefix "p" and ivw "v".
            // With fewer parts the prefix is empty and the whole string is used.
            String prefix = "", ivw = ressort.ivw;
            if (socialTrackingStructArray.length >= 2) {
                prefix = socialTrackingStructArray[0];
                ivw = socialTrackingStructArray[1];
            }
            ressortModel = new RessortModel(ressort.title, ressortId, parentRessortTitle, ressort.id, ivw, ressortPagerCells, true, prefix);
        } else {
            // Without blocks the model reuses ressortId where the block id would go and passes the
            // ivw string unsplit with an empty prefix.
            ressortModel = new RessortModel(data.ressorts.get(0).title, ressortId, parentRessortTitle, ressortId, data.ressorts.get(0).ivw, ressortPagerCells, false, "");
        }
        // Posting a new model replaces the whole list shown by observers.
        this.ressortModelLiveData.postValue(ressortModel);
    }

    /**
     * Returns a title only when ressortId is a comma list. It is the title of the first top-menu
     * entry with a child whose id occurs inside ressortId, so child "ab" matches "xab,y". Any
     * exception, for example a null structure, is logged and gives null.
     */
    public final String getParentTitle() {
        try {
            for (StructureRessort res : structure.topmenu) {
                List<StructureRessortChild> children = res.children;
                if (children == null || children.isEmpty()){
                    continue;
                }
                for (StructureRessortChild child : res.children) {
                    if (ressortId.contains(",")) {
                        if (ressortId.contains(child.id)) {
                            return res.title;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Appends to full and returns that same list. For a single sub-ressort a tag cell is added
     * before the cards, and for a comma selection only before the first block's cards. Banner
     * cards, matched ignoring case, become BannerCellModel and all others CellModel. A null
     * ressort or card list returns full unchanged.
     */
    public final ArrayList<TeaserAdapter.BaseModel> doHandleRessort(Ressort ressort, FirebaseDataHolder firebaseDataHolder, ArrayList<TeaserAdapter.BaseModel> full, boolean isFirstBlock, StructureRessortChild currentSub) {
        if (ressort != null && ressort.articleCards != null) {

            if (currentSub != null) {
                CellModel currentSubCellModelTag = new CellModel(currentSub.id, currentSub.title, null, 3, TeaserAdapter.articleMeta.NORMAL, TeaserAdapter.extraTypes.NO, false, null, null, "", CellModel.LABELSTYLE.DEFAULT);
                currentSubCellModelTag.setRessortId(ressortId);
                if (currentSub.id.contains(",")) {
                    if (isFirstBlock) {
                        full.add(currentSubCellModelTag);
                    }
                } else {
                    full.add(currentSubCellModelTag);
                }
            }

            for (ArticleCard card : ressort.articleCards) {
                if (card.viewType.equalsIgnoreCase("BANNER")) {
                    full.add(new BannerCellModel(card));
                } else {
                    full.add(new CellModel(card));
                }
            }

            // Sorting covers all of full, including the sub-ressort tag cell, and only applies on
            // start pages with blocks enabled and a flavor that allows it.
            if (showRessortsForStartPage && Util.isRessortsBlockEnabled() && FlavorConfigurator.Companion.configuration().allowSortingWithinResortBlocks()) {
                Collections.sort(full, new RessortComparator());
            }

            // Edits the card objects in place after their cells are created. Empty labels take the
            // ressort title, then labels not on the config's marks list are cleared. Example:
            // marks ["X"], title "X": an empty label becomes "X" and stays, while a label "Y"
            // becomes "".
            if (overrideLabel && firebaseDataHolder.config.isLabelActive) {
                // add ressort name as article card label, if label is empty
                for (ArticleCard card : ressort.articleCards) {
                    if (card.label == null || card.label.isEmpty()) {
                        card.label = ressort.title;
                    }
                }
                List<String> showLabelList = firebaseDataHolder.config.startRessortMarksList;
                if (showLabelList != null && showLabelList.size() > 0) {
                    // remove label from article card, if this is not contained in startRessortMarksList from FRC
                    for (ArticleCard card : ressort.articleCards) {
                        if (!isListContainString(showLabelList, card.label)) {
                            card.label = "";
                        }
                    }
                }
            }
        }
        return full;
    }

    /**
     * Linear search ignoring case; an empty list or a null ressortId gives false.
     */
    public final boolean isListContainString(List<String> headerHiddenRessortIdsList, String ressortId) {
        for (String idStr: headerHiddenRessortIdsList
             ) {
            if (idStr.equalsIgnoreCase(ressortId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Cloud-load errors are only logged; the LiveData keeps its last value.
     */
    public final void handleError(Throwable throwable) {
        Timber.e(throwable);
    }

}
