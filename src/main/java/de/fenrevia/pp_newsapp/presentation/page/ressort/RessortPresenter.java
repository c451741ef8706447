/*
 * Connects a RessortView to three view models and the ad module. attach stores the view, whose
 * cast to LifecycleOwner is used for every observer, re-registers the font-size receiver and calls
 * load. load configures the view and view model, starts a cloud reload and subscribes the
 * observers, which detach later removes. Each RessortModel that arrives is checked for IVW
 * tracking, stored through setData and drawn. setData computes the ad slots and starts loading
 * banners one at a time; as AdListener, this presenter gets each success or failure callback, and
 * each one advances that queue.
 */
package de.fenrevia.pp_newsapp.presentation.page.ressort;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.AdModule;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigRessortFloatingScrollToTopBtn;
import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard;
import de.fenrevia.pp_newsapp.presentation.lib.ui.TeaserAdapter;
import de.fenrevia.pp_newsapp.presentation.model.ressort.RessortModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.RessortViewModel;
import de.fenrevia.pp_newsapp.presentation.page.viewholder.models.CellModel;
import de.fenrevia.pp_newsapp.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class RessortPresenter extends AdListener {

    public RessortView view;
    /**
     * Preference key under which the selected regions for this ressort are stored, read by
     * getUserSelectedRegion; a null ressortId falls back to the fixed key.
     */
    public final String key;
    public final String ressortId;
    /**
     * Read once from the remote config at construction; each floating-button getter below treats
     * null as disabled.
     */
    public FirebaseConfigRessortFloatingScrollToTopBtn floatingBtnConfig;
    public LifecycleOwner lifecycleOwner;
    public final AdModule adModule;

    /**
     * Items of the last model passed to setData; null until then, so getArticleCardAtPosition and
     * ad loading need a model to have arrived first.
     */
    public ArrayList<TeaserAdapter.BaseModel> baseModels;

    public BroadcastReceiver fontChangeBroadcastReceiver;

    public final RessortPagerViewModel pagerViewModel;
    public final RessortViewModel ressortViewModel;
    public final MainViewModel mainViewModel;
    public final SharedPreferencesModule sharedPreferencesModule;

    public RessortPresenter(MainViewModel mainViewModel, RessortPagerViewModel pagerViewModel, RessortViewModel ressortViewModel, SharedPreferencesModule sharedPreferencesModule, String ressortId) {
        this.mainViewModel = mainViewModel;
        this.pagerViewModel = pagerViewModel;
        this.ressortViewModel = ressortViewModel;
        this.sharedPreferencesModule = sharedPreferencesModule;
        adModule = App.getComponent().getAdModule();

        if (ressortId != null) {
            this.key = Util.getRessortIdKey(ressortId.toLowerCase());
        } else {
            this.key = "de.ressort.selection";
        }
        this.ressortId = ressortId;
        floatingBtnConfig = App.getFirebaseDataHolder().config.ressortFloatingScrollToTopBtn;
    }

    public void attach(RessortView view) {
        this.view = view;
        // The view must also be a LifecycleOwner, or this cast throws ClassCastException.
        lifecycleOwner = (LifecycleOwner) view;
        if (App.getFirebaseDataHolder() != null) {
            view.onRessortConfigAvailable();
        }

        // Unregistering first means a repeated attach does not overwrite the field while the
        // earlier receiver is still registered, which would leave it registered with no way to
        // remove it.
        unregisterBroadcastReceivers();
        registerBroadcastReceivers();

        load(true);
    }

    public final void registerBroadcastReceivers() {
        //register broadcast receivers
        //register the pp font change broadcast
        fontChangeBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Calls whichever view was attached most recently.
                view.onArticleFontSizeChange();
            }
        };
        // The three-argument register call exists from API 33; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            App.getApplication().registerReceiver(fontChangeBroadcastReceiver, new IntentFilter("pp_article_change_font_size"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            App.getApplication().registerReceiver(fontChangeBroadcastReceiver, new IntentFilter("pp_article_change_font_size"));
        }
    }

    public final void unregisterBroadcastReceivers() {
        if (fontChangeBroadcastReceiver != null) {
            try {
                App.getApplication().unregisterReceiver(fontChangeBroadcastReceiver);
                // Cleared only when unregistering succeeds, so after an exception the next call
                // tries again with the same receiver.
                fontChangeBroadcastReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasLifecycleOwner() {
        return view != null && lifecycleOwner != null;
    }

    public void detach() {
        // removeObservers(owner) removes every observer tied to that owner on these LiveData, so
        // detach needs the same lifecycleOwner that load used.
        pagerViewModel.currentAppStructureLiveData.removeObservers(lifecycleOwner);
        mainViewModel.refreshPageActionLiveData.removeObservers(lifecycleOwner);
        mainViewModel.userRessortSelectionActionLiveData.removeObservers(lifecycleOwner);
        ressortViewModel.ressortModelLiveData.removeObservers(lifecycleOwner);
        mainViewModel.reloadRessortActionLiveData.removeObservers(lifecycleOwner);

        unregisterBroadcastReceivers();
    }

    //Ads
    public LinkedList<Integer> adPositions = new LinkedList<>();
    /**
     * adPositions is a queue of indices into baseModels whose CellModel carries an ad view, and
     * its head is the slot currently loading. deletedAds records slots whose ad failed and whose
     * row was removed from the view.
     */
    public ArrayList<Integer> deletedAds = new ArrayList<>();

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // A successful load drops the finished slot and starts the next one.
        loadNextAd();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        Timber.d("onAdFailedToLoad %s", adError.getMessage());
        if (adPositions.size() > 0) {
            // Each earlier removal moves later rows up by one, so the index is shifted by the
            // number of removed ads. For slots 3 and 8 that both fail: removeAd(3), then
            // deletedAds is [3], then removeAd(8 - 1 = 7).
            view.removeAd(calculatePositionOffset(adPositions.get(0)));
            // The contains check keeps a slot from being counted twice in the offset.
            if (!deletedAds.contains(adPositions.get(0))) {
                deletedAds.add(adPositions.get(0));
            }
            loadNextAd();
        }
    }

    public final void setData(RessortModel ressortModel) {
        baseModels = (ArrayList<TeaserAdapter.BaseModel>) ressortModel.baseModels;
        calculateAdPositionsForRessortBlock(ressortModel);
        // Reset after the positions are recalculated, so offsets for the new list start at zero.
        deletedAds = new ArrayList<>();

        // Only the first slot is requested here; the listener callbacks carry the chain on through
        // loadNextAd.
        if (adPositions != null && !adPositions.isEmpty())
            adModule.loadBannerAd(adPositions.get(0), baseModels, RessortPresenter.this);
    }

    /**
     * Counts only CellModels that have a card, not adapter rows. For [header, cell(card A),
     * cell(no card), cell(card B)], position 1 returns B, and position 2 returns null.
     */
    public ArticleCard getArticleCardAtPosition(int position) {
        LinkedList<ArticleCard> articleCards = new LinkedList<>();
        for (TeaserAdapter.BaseModel baseModel : baseModels) {
            if (baseModel instanceof CellModel) {
                if (((CellModel) baseModel).getCard() != null) {
                    articleCards.add(((CellModel) baseModel).getCard());
                }
            }
        }
        if (articleCards.size() > position) {
            return articleCards.get(position);
        }
        return null;
    }

    /**
     * Indices count every item in the list. For [cell(ad), cell, cell(ad)], the result is [0, 2].
     * The field is replaced whole, so a callback still in flight acts on the new queue.
     */
    public final void calculateAdPositionsForRessortBlock(RessortModel ressortModel) {
        LinkedList<Integer> adPositions = new LinkedList<>();
        int cur = 0;
        for (TeaserAdapter.BaseModel baseModel : ressortModel.baseModels) {
            if (baseModel instanceof CellModel && ((CellModel) baseModel).getAdView() != null) {
                adPositions.add(cur);
            }
            cur++;
        }
        this.adPositions = adPositions;
    }

    public final void setViewModelConfig(boolean showLabel) {
        ressortViewModel.setConfig(view.getBundleTitle(), ressortId, showLabel, view.getRessortHeaderFooterVisibility(), view.areRessortsForStartPage());
    }

    public void load(boolean withProgressBar) {
        if(withProgressBar) {
            view.showProgress();
        }

        // The mark depends on how many regions are stored; a value without commas counts as one
        // region.
        boolean showLabel = calculateRessortMarkVisibility(getUserSelectedRegion().size());

        view.setRessortMark(showLabel);
        view.setConfigOnAdapter();

        // The view always gets the computed mark, but the view model gets it only when Util
        // permits a mark for this bundle id, and false otherwise.
        setViewModelConfig(Util.mayShowRessortMark(view.getRessortBundleId()) ? showLabel : false);

        view.drawRefreshLayout(true);
        ressortViewModel.reloadFromCloud(false);

        // Observers are bound to lifecycleOwner; detach removes them.
        initLiveDataObservers();
    }

    public void initLiveDataObservers() {
        // Read once here; the reload-action observer compares incoming values against this title,
        // not against ressortId.
        final String title = view.getRessortTitle();

        pagerViewModel.currentAppStructureLiveData.observe(lifecycleOwner, ressortViewModel::setStructure);

        mainViewModel.refreshPageActionLiveData.observe(lifecycleOwner, refreshStatus -> {
            // Only the "DONE" status hides the refresh indicator; other statuses leave it as it
            // is.
            if (refreshStatus.equals("DONE")) {
                view.drawRefreshLayout(false);
            }
        });

        mainViewModel.userRessortSelectionActionLiveData.observe(lifecycleOwner, action -> {
            // Reacts only to selection changes for this ressort, and takes the region count from
            // the action instead of re-reading preferences.
            if (action.getRessortId().equalsIgnoreCase(ressortId)) {
                Timber.d("mainViewModel.userRessortSelectionAction.observe " + action.getRessortId() + ":" + title);
                boolean showLabel = calculateRessortMarkVisibility(action.getValueCount());
                view.setRessortMark(showLabel);
                setViewModelConfig(Util.mayShowRessortMark(ressortId) ? showLabel : false);
                view.drawRefreshLayout(true);
                ressortViewModel.reload();
            }
        });

        ressortViewModel.ressortModelLiveData.observe(lifecycleOwner, ressortModel -> {
            if (ressortModel != null) {
                String rootRessortId = ressortModel.parentId;
                // Tracking happens only when both the ressort id and the IVW id are non-empty, but
                // the model is stored and drawn either way.
                if (ressortModel.ressortId != null && !ressortModel.ressortId.isEmpty() && ressortModel.ivwId != null && !ressortModel.ivwId.isEmpty()) {
                    boolean trackWithoutQueue = false;
                    if (sharedPreferencesModule != null) {
                        trackWithoutQueue = sharedPreferencesModule.getBooleanSynchronously("TRACK_IVW_WITHOUT_QUEUE_MODE");
                        // The flag is consumed: it is read and then reset, so direct tracking
                        // applies only to the next model received.
                        sharedPreferencesModule.putBooleanSynchronously("TRACK_IVW_WITHOUT_QUEUE_MODE", false);
                    }
                    if (trackWithoutQueue) {
                        //track ressort IVW directly, without the queue
                        if (!ressortModel.rootRessortIvwId.isEmpty() && App.getFirebaseDataHolder().config.trackParentRessortIVWIdForRessortBlockAndroid) {
                            App.getComponent().getDataModule().getTrackingRepository().trackRessortIvw(ressortModel.rootRessortIvwId);
                        } else {
                            App.getComponent().getDataModule().getTrackingRepository().trackRessortIvw(ressortModel.ivwId);
                        }
                    } else {
                        //normal behaviour: store ressortIvwId and track queue
                        if (!ressortModel.rootRessortIvwId.isEmpty() && App.getFirebaseDataHolder().config.trackParentRessortIVWIdForRessortBlockAndroid) {
                            // Stored under the model's parentId; the view decides when the queued
                            // entries are tracked.
                            pagerViewModel.ressortIvwMap.put(rootRessortId, ressortModel.rootRessortIvwId);
                        } else {
                            pagerViewModel.ressortIvwMap.put(rootRessortId, ressortModel.ivwId);
                        }
                        view.maybeTrackQueuedRessort(pagerViewModel);
                    }
                }
                // setData runs before draw, so the ad queue and offsets belong to the model being
                // drawn.
                setData(ressortModel);
                view.draw(ressortModel);
            }
        });

        mainViewModel.reloadRessortActionLiveData.observe(lifecycleOwner, ressortId -> {
            if (title.equals(ressortId)) {
                view.drawRefreshLayout(true);
                ressortViewModel.reload();
            }
        });
    }

    public final void loadNextAd() {
        if (!adPositions.isEmpty()) {
            // The head is the slot whose callback just fired. For a queue [0, 5, 9], one callback
            // leaves [5, 9] and requests slot 5.
            adPositions.remove(0);
        }
        if (!adPositions.isEmpty()) {
            adModule.loadBannerAd(adPositions.get(0), baseModels, RessortPresenter.this);
        }
    }

    public final int calculatePositionOffset(int position) {
        // Subtracts every removed ad, whether it came before or after this position.
        return position - deletedAds.size();
    }

    public void reloadFromCloud() {
        ressortViewModel.reloadFromCloud(true);
    }


    //Next up: region management
    public final List<String> getUserSelectedRegion() {
        List<String> result = new ArrayList<>();
        if (sharedPreferencesModule != null) {
            String valueList = sharedPreferencesModule.getStringSynchronously(key);
            if (valueList.contains(",")) {
                // Arrays.asList gives a fixed-size list, and split drops trailing empty parts, so
                // "a,b," has size 2.
                result = Arrays.asList(valueList.split(","));
            } else {
                result.add(valueList);
            }
        }
        return result;
    }

    /**
     * The "start" ressort follows showRessortMarksOnStartRessort alone, or false when it is
     * missing. For other ressorts, a true flag shows the mark everywhere, and the configured start
     * ressort otherwise gets no mark. In all remaining cases, ressorts that Util permits show the
     * mark only when isLabelActive is set and more than one region is selected (isLabelActive with
     * 1 region gives false), and the rest follow isLabelActive alone.
     */
    public final boolean calculateRessortMarkVisibility(int userValueCount) {
        FirebaseDataHolder dataHolder = App.getFirebaseDataHolder();
        if (ressortId != null && ressortId.equalsIgnoreCase("start")) {
            if (dataHolder != null && dataHolder.config.showRessortMarksOnStartRessort != null) {
                return dataHolder.config.showRessortMarksOnStartRessort;
            } else {
                return false;
            }
        } else if (ressortId != null && dataHolder != null) {
            //check if global config is set and if the ressort is the startRessort
            FirebaseConfig config = dataHolder.config;
            String startRessortId = config.startRessortId;
            Boolean showRessortMarkOnStartRessort = config.showRessortMarksOnStartRessort;

            if (showRessortMarkOnStartRessort != null && showRessortMarkOnStartRessort) {
                //show ressort mark on all ressort blocks
                return true;
            } else {
                //ressort block is the start ressort block and showRessortMarkOnStartRessort is NOT true
                if (startRessortId != null && !startRessortId.isEmpty() && ressortId.equalsIgnoreCase(startRessortId)) {
                    //do not show ressort mark for start ressort block
                    return false;
                }
            }
        }

        //all other ressort blocks than start ressort and showRessortMarkOnStartRessort is not set in config
        return (ressortId != null && Util.mayShowRessortMark(ressortId)) ?
                (App.getFirebaseDataHolder().config.isLabelActive && userValueCount > 1) :
                App.getFirebaseDataHolder().config.isLabelActive;
    }

    public boolean isFloatingPushButtonEnabled(){
        return floatingBtnConfig != null && floatingBtnConfig.isEnabled();
    }

    public boolean isFloatingPushButtonSmoothScroll() {
        return floatingBtnConfig != null && floatingBtnConfig.isSmoothScroll();
    }

    public int getFirstAllowedPositionForShowingFab() {
        // A missing or non-positive threshold gives 0, so any position allows the button.
        return floatingBtnConfig != null && floatingBtnConfig.getAfterWhatPositionBtnIsVisible() > 0
                ? floatingBtnConfig.getAfterWhatPositionBtnIsVisible() : 0;
    }

    public void handleOnScrollChange(int position, int dy) {
        // Scrolling up anywhere except the top shows the button; otherwise it shows once the
        // position reaches the threshold and hides below it. With threshold 5: position 3 and dy
        // 10 hides it, while position 3 and dy -4 shows it. Each view call is posted through
        // uiHandler instead of running inside the scroll callback.
        if (dy < 0 && position != 0) {
            App.getApplication().uiHandler.post(() -> {
                view.showFloatingActionButton();
            });
        } else if (position >= getFirstAllowedPositionForShowingFab()) {
            App.getApplication().uiHandler.post(() -> {
                view.showFloatingActionButton();
            });
        } else {
            App.getApplication().uiHandler.post(() -> {
                view.hideFloatingActionButton();
            });
        }
    }

}
