/*
 * Loads the paywall texts from remote config and turns button clicks into navigation calls on a
 * PaywallView. attach stores the view and starts the fetch on the I/O scheduler. The fetch maps
 * the config and the teaser fields given at construction into a PaywallViewModel, which is drawn
 * on the main scheduler. detach disposes the fetch, so it requires a prior attach, and each attach
 * creates a new container. onClick dispatches by view id and reads the test-period flag that the
 * mapping step set.
 */
package de.fenrevia.pp_newsapp.presentation.page.paywall;

import android.os.Bundle;

import androidx.annotation.NonNull;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.component.module.ThreadingModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.pp_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.pp_newsapp.data.app.repository.tracking.TrackingRepository;
import de.fenrevia.pp_newsapp.presentation.model.paywall.PaywallViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

public class PaywallPresenter {
    /**
     * Set by attach and not cleared by detach.
     */
    public PaywallView view;

    public CompositeDisposable compositeDisposable;

    public final ThreadingModule threadingModule;
    public final FirebaseRepository firebaseRepository;
    public final TrackingRepository trackingRepository;

    public final String teaserArticleId;
    public final String teaserArticleImage;
    public final String teaserArticleTopic;
    public final String teaserArticleTitle;
    public final int teaserArticlePosition;
    /**
     * Written on the I/O thread while the config is mapped. It stays false until the first fetch
     * succeeds, so until then option B takes the registration path.
     */
    public boolean testPeriodLoginScreenEnabled;

    public PaywallPresenter(ThreadingModule threadingModule,
                            FirebaseRepository firebaseRepository,
                            TrackingRepository trackingRepository,
                            String teaserArticleId,
                            String teaserArticleImage,
                            String teaserArticleTopic,
                            String teaserArticleTitle,
                            int teaserArticlePosition) {
        this.threadingModule = threadingModule;
        this.firebaseRepository = firebaseRepository;
        this.trackingRepository = trackingRepository;

        this.teaserArticleId = teaserArticleId;
        this.teaserArticleImage = teaserArticleImage;
        this.teaserArticleTopic = teaserArticleTopic;
        this.teaserArticleTitle = teaserArticleTitle;
        this.teaserArticlePosition = teaserArticlePosition;
    }

    public void attach(PaywallView view) {
        this.view = view;
        compositeDisposable = new CompositeDisposable();
        checkUserStateAndGetConfigs();
    }

    public void trackRessort() {
        trackingRepository.trackRessort("Paywall_Plus_Artikel");
    }

    /**
     * Only success reaches the view; a fetch error leaves the progress layout showing.
     */
    public final void checkUserStateAndGetConfigs() {
        Disposable d = firebaseRepository.fetchUpdates()
                .map(this::createPaywallViewModel)
                .subscribeOn(threadingModule.getIoScheduler())
                .observeOn(threadingModule.getMainScheduler())
                .subscribeWith(new DisposableSingleObserver<PaywallViewModel>() {
                    @Override
                    public void onSuccess(PaywallViewModel viewModel) {
                        view.draw(viewModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
        compositeDisposable.add(d);
    }

    public final PaywallViewModel createPaywallViewModel(@NonNull FirebaseDataHolder dataHolder) {
        FirebaseConfig config = dataHolder.config;
        String registerUrl = config.registerUrl;
        // Side effect of mapping: the flag that onClick reads always reflects the most recent
        // successful config.
        testPeriodLoginScreenEnabled = config.testPeriodLoginScreenEnabled;
        return new PaywallViewModel(config.textPlusPaywallOptions,
                config.textPlusPaywallOptionATitle,
                config.textPlusPaywallOptionADescription,
                config.textPlusPaywallOptionBTitle,
                config.textPlusPaywallOptionBDescription,
                config.textPlusPaywallButtonOptionA,
                config.textPlusPaywallButtonOptionB,
                config.textPlusPaywallButtonPurchase,
                teaserArticleId,
                teaserArticleImage,
                teaserArticleTitle,
                teaserArticleTopic,
                teaserArticlePosition,
                registerUrl);
    }

    /**
     * Disposes the container created in attach; compositeDisposable is null until attach has run.
     */
    public void detach() {
        compositeDisposable.dispose();
    }

    /**
     * Ids other than the three paywall buttons are ignored.
     */
    public void onClick(Clickable clickable) {
        int id = clickable.id;
        if (id == R.id.paywall_option_a_button) {
            view.loginAndRead();
        } else if (id == R.id.paywall_option_b_button) {
            if (testPeriodLoginScreenEnabled) {
                view.openTestPeriodLoginScreen();
            } else {
                view.loginAndStartTestPhase();
            }
        } else if (id == R.id.paywall_button_purchase) {
            // The purchase click is tracked with the teaser article id before the purchase screen
            // opens.
            Bundle bundle = new Bundle();
            bundle.putString("artikel", teaserArticleId);
            trackingRepository.trackEvent("klick_auf_kaufenbutton", bundle);
            view.purchaseAccess();
        }
    }


}
