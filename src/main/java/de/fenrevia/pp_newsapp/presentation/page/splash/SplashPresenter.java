/*
 * Loads remote config once per presenter, turns it on the IO scheduler into a SplashViewModel
 * holding the duration in milliseconds, the sponsor image and the link, and delivers it on the
 * main scheduler. onSuccess decides from shared preferences whether the welcome/onboarding screen
 * is due, marks it seen and calls view.draw. The fragment then calls preloadStructure, which calls
 * openNextFragment once the ressort structure is loaded. A failed fetch takes the same path with
 * an empty model.
 */
package de.fenrevia.pp_newsapp.presentation.page.splash;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.ThreadingModule;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.pp_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.pp_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.pp_newsapp.presentation.model.splash.SplashViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.RessortPagerViewModel;

import io.reactivex.disposables.CompositeDisposable;

import timber.log.Timber;

public class SplashPresenter {
    public SplashView view;
    /**
     * Set only after a successful fetch. While it is non-null, load returns early, so a re-attach
     * neither fetches nor redraws.
     */
    public FirebaseDataHolder firebaseData;
    public CompositeDisposable compositeDisposable;
    public final ThreadingModule threadingModule;
    public final FirebaseRepository firebaseRepository;
    public final SharedPreferencesModule sharedPreferencesModule;
    public final TrackingRepository trackingRepository;
    public final RessortPagerViewModel ressortPagerViewModel;

    public SplashPresenter(ThreadingModule threadingModule, FirebaseRepository firebaseRepository, SharedPreferencesModule sharedPreferencesModule, TrackingRepository trackingRepository,
                           RessortPagerViewModel ressortPagerViewModel) {
        this.threadingModule = threadingModule;
        this.firebaseRepository = firebaseRepository;
        this.sharedPreferencesModule = sharedPreferencesModule;
        this.trackingRepository = trackingRepository;
        this.ressortPagerViewModel = ressortPagerViewModel;
    }

    public void attach(SplashView view) {
        this.view = view;
        // A fresh container is needed on every attach, because detach disposes the previous one.
        // It must exist before load adds to it.
        compositeDisposable = new CompositeDisposable();
        load();
    }

    public final void load() {

        if (firebaseData != null) {
            //firebase data already loaded, nothing to do
            return;
        }

        view.showProgress();

        // The one-element array lets the map step, running off the main thread, pass the raw
        // holder to the subscriber, which stores it on the main thread.
        final FirebaseDataHolder[] fetched = new FirebaseDataHolder[1];
        compositeDisposable.add(firebaseRepository.fetchUpdates()
                .map(firebaseData -> {
                    fetched[0] = firebaseData;
                    int duration = 0;
                    String image = null;
                    String link = null;

                    FirebaseConfig config = null;

                    if (firebaseData != null && firebaseData.config != null) {
                        // The config gives seconds, so 3 becomes 3000 ms. A missing config leaves
                        // the duration at 0.
                        duration = firebaseData.config.splashDuration * 1000;
                        Timber.d("splashDuration: %s", (duration));

                        config = firebaseData.config;
                        image = config.splashSponsorImage;
                        link = config.splashSponsorLink;
                    }
                    return new SplashViewModel(duration, image, link);
                })
                .subscribeOn(threadingModule.getIoScheduler())
                .observeOn(threadingModule.getMainScheduler())
                .subscribe(model -> {
                    this.firebaseData = fetched[0];
                    onSuccess(model);
                }, this::onError)
        );

    }

    public void detach() {
        // Assumes attach has run, since the container is created only there.
        compositeDisposable.dispose();
    }


    public void onClick(Clickable clickable) {
        switch (clickable.id) {
            // Only the ad area is handled. Its tag is the sponsor link set by the fragment, or
            // null when there is none.
            case R.id.click_area_ad:
                String sponsorLink = (String) clickable.tag;
                if (sponsorLink != null) {
                    this.view.openAd(sponsorLink);
                }
                break;
        }
    }

    public final void onSuccess(SplashViewModel model) {

        String localEditionId = sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID");
        boolean currentOnBoardingScreenNotSeenByLocalEdition = shouldShowOnboarding(localEditionId);

        boolean seenWelcomeScreen = sharedPreferencesModule.getBooleanSynchronously("ONBOARDING_SEEN", false);
        // The welcome screen shows when it was never seen, or when the stored local edition id is
        // the not-found marker.
        boolean showWelcomeScreen = !seenWelcomeScreen || currentOnBoardingScreenNotSeenByLocalEdition;

        if (showWelcomeScreen) {
            // The welcome path never forces an update. The seen flags are written after draw, so
            // the next start takes the other branch unless the edition check still matches.
            view.draw(model, true, false);
            sharedPreferencesModule.putBooleanSynchronously("ONBOARDING_SEEN", true);
            sharedPreferencesModule.putBooleanSynchronously("banner_shown", true);
            App.prepareUserDataCookie();
        } else {
            // The force-update check is made only when no welcome screen is shown.
            view.draw(model, false, ConfigurationManager.getInstance().checkIfShouldForceUpdate());
        }
    }

    public final boolean shouldShowOnboarding(String localEditionId) {
        // Returns true only when the stored string equals that marker literal; a null id gives
        // false.
        return localEditionId != null && "shared.preferences.keyNotFound".contentEquals(localEditionId);
    }

    /**
     * A failed fetch still moves on to navigation, and since firebaseData stays null, a later
     * attach fetches again.
     */
    public final void onError(Throwable throwable) {
        Timber.e(throwable);
        // Without config the duration is 0, and the fragment uses its default.
        onSuccess(new SplashViewModel(0, null, null));
    }


    /**
     * showConsent is the welcome-screen flag from onSuccess. The loaded structure is ignored, and
     * only completion triggers navigation.
     */
    public void preloadStructure(SplashViewModel model, boolean showConsent, boolean showUpdateAppScreen) {

        ressortPagerViewModel.preload(structure -> {
            view.openNextFragment(model, showConsent, showUpdateAppScreen);
        });
    }
}
