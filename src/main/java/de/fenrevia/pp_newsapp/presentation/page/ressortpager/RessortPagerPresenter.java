/*
 * Drives the ressort pager through LiveData from the activity-scoped main and ressort view models.
 * attach stores the view and uses it as lifecycle owner, then registers the observers, starts data
 * loading and sets the user-data cookie. detach removes those observers, detaches the ressort view
 * model and disposes the subscriptions, so attach and detach must alternate. Menu emissions are
 * drawn through drawAdapter, together with two flags this class keeps. One marks the first draw
 * and one marks a change in the user's ressort selection; each menu draw resets both.
 */
package de.fenrevia.pp_newsapp.presentation.page.ressortpager;

import android.annotation.SuppressLint;

import androidx.lifecycle.LifecycleOwner;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.presentation.lib.ui.PagerHorizontalTabStrip;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.presentation.page.livedata.RessortPagerViewModel;
import de.fenrevia.pp_newsapp.util.CookieHelper;
import de.fenrevia.pp_newsapp.util.DebugLogger;

import io.reactivex.disposables.CompositeDisposable;

public class RessortPagerPresenter implements PagerHorizontalTabStrip.OnTabClickedListener {

    public final MainViewModel mainViewModel;
    public final RessortPagerViewModel ressortPagerViewModel;
    public final SharedPreferencesModule sharedPreferencesModule;
    public RessortPagerView view;
    /**
     * This stays true until the first menu emission is drawn. That first draw builds the adapter,
     * and later draws only update it, unless the view was created anew.
     */
    public boolean isFirstStart = true;
    /**
     * Set by a user ressort selection event and read by the next menu draw, which then rebuilds
     * the pager's pages for the new selection.
     */
    public boolean hasUserRessortSelectionChangeed = false;
    public LifecycleOwner lifecycleOwner;
    public CompositeDisposable compositeDisposable;

    public RessortPagerPresenter(MainViewModel mainViewModel, RessortPagerViewModel ressortPagerViewModel, SharedPreferencesModule sharedPreferencesModule) {
        this.mainViewModel = mainViewModel;
        this.ressortPagerViewModel = ressortPagerViewModel;
        this.sharedPreferencesModule = sharedPreferencesModule;
    }

    public void attach(RessortPagerView view) {
        this.view = view;
        // The view must also be a LifecycleOwner, and every observer registered below is bound to
        // its lifecycle.
        lifecycleOwner = (LifecycleOwner) this.view;

        App.getComponent().getDataModule().getTrackingRepository().trackRessort("Ressortpager");
        // A new container is needed on each attach because detach disposes the previous one, and a
        // disposed container cannot take new subscriptions.
        compositeDisposable = new CompositeDisposable();
        // A selection change from before this attach is not carried into the first draw after it.
        hasUserRessortSelectionChangeed = false;
        observingViewModels();
        setUserDataCookie();
    }

    public void detach() {
        // showAlert is removed here as well, so each attach registers exactly one observer.
        mainViewModel.showAlert.removeObservers(lifecycleOwner);
        mainViewModel.refreshPageActionLiveData.removeObservers(lifecycleOwner);
        ressortPagerViewModel.topMenuLiveData.removeObservers(lifecycleOwner);
        mainViewModel.userRessortSelectionActionLiveData.removeObservers(lifecycleOwner);
        mainViewModel.onAppReady.removeObservers(lifecycleOwner);
        mainViewModel.reloadRessortActionLiveData.removeObservers(lifecycleOwner);
        // The ressort view model is detached here and attached again only through
        // onDatamoduleInitEvent.
        ressortPagerViewModel.detach();
        compositeDisposable.dispose();
    }

    public final void observingViewModels() {
        view.setUpTabStyle();

        mainViewModel.refreshPageActionLiveData.observe(lifecycleOwner, s -> {
            // Any value except "DONE" asks for a reload: the current page's title is posted on
            // reloadRessortActionLiveData, and it may be null when no page is showing.
            if (!s.equals("DONE")) {
                String item = view.getViewPagersCurrentItem();
                mainViewModel.reloadRessortActionLiveData.postValue(item);
            }
        });

        ressortPagerViewModel.topMenuLiveData.observe(lifecycleOwner, ressortItems -> {
            // The flags are cleared only after the draw, so a selection change applies to exactly
            // the next menu emission.
            view.drawAdapter(ressortItems, isFirstStart, hasUserRessortSelectionChangeed);
            isFirstStart = false;
            hasUserRessortSelectionChangeed = false;
        });

        mainViewModel.userRessortSelectionActionLiveData.observe(lifecycleOwner,
                data -> hasUserRessortSelectionChangeed = true);

        boolean init = App.getComponent().getDataModule().init();
        // The data-module init runs synchronously here, and its result decides whether data
        // loading starts.
        onDatamoduleInitEvent(init);

        mainViewModel.showAlert.observe(lifecycleOwner, state -> {
            if(state) {
                // The rating dialog is considered only when no alert banner was shown, so the two
                // never appear together.
                boolean isLivePageAlertShown = view.maybeShowAlertBanner();
                //do not show application rate on top of a pushed notification
                if(!isLivePageAlertShown) {
                    ConfigurationManager.AppRatingConfig firebaseConfigAppRate = ConfigurationManager.createAppRatingConfig();
                    // Without a rating configuration no dialog is offered.
                    if (firebaseConfigAppRate.getFirebaseConfigAppRate() != null) {
                        view.maybeShowRatingDialog(firebaseConfigAppRate);
                    }
                }
            }
        });
    }

    public void onDatamoduleInitEvent(boolean inited) {
        if (!inited) {
            return;
        }
        //loading data
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();

        // The first-start flag is cleared at once, so loading is started here only once per
        // ConfigurationManager instance, not on every attach.
        if (configurationManager.isFirstStart()) {
            configurationManager.setFirstStart(false);
            long updateInterval = App.getFirebaseDataHolder().config.updateInterval;

            long backgroundTimestampKey = sharedPreferencesModule.getLongSynchronously("backgroundTimestampKey");

            // The millisecond difference is divided by 1000 and compared with updateInterval as
            // seconds: with an interval of 300 and a stored time 600000 ms ago, 600 > 300 loads
            // fresh; a stored 0 always takes the cache-first path.
            if( ((System.currentTimeMillis()-backgroundTimestampKey)/1000) > updateInterval && backgroundTimestampKey != 0){
                ressortPagerViewModel.attach();
            }else{
                ressortPagerViewModel.attachAndLoadFromCacheFirst();
            }
        }
    }

    @Override
    public void onTabItemClicked(int position) {
        view.handleTabClicked(position);
    }

    @SuppressLint("CheckResult")
    public final void setUserDataCookie() {
        try {
            App.getComponent().getDataModule().getUserUseCase().setUserData()
                    .subscribeOn(App.getComponent().getThreadingModule().getIoScheduler())
                    .observeOn(App.getComponent().getThreadingModule().getMainScheduler())
                    .subscribe(cookie -> {
                                // The "pp_no_data" result is skipped, so the auth cookie is set
                                // only when real user data comes back.
                                if (!cookie.equalsIgnoreCase("pp_no_data")) {
                                    DebugLogger.Companion.getInstance().addRecord("[RessortPagerPresenter] setUserDataCookie cookie set");
                                    CookieHelper.getInstance().setAuthCookie(cookie);
                                }
                            }, throwable ->
                                    DebugLogger.Companion.getInstance().addRecord("[RessortPagerPresenter] setUserDataCookie error=" + throwable.getMessage())
                    );
        } catch (Exception e) {
            // Exceptions thrown while building the chain are printed; errors emitted during the
            // fetch go to the DebugLogger handler above.
            e.printStackTrace();
        }
    }
}
