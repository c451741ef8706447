/*
 * Loads remote configuration and turns it into a PaywallViewModel for a PaywallTeaserTimerView,
 * combining it with teaser values that are fixed at construction. attach stores the view, creates
 * a fresh CompositeDisposable and starts the fetch. The mapping runs on the IO scheduler, and the
 * result reaches view.draw on the main scheduler. detach disposes the subscription and relies on
 * attach having created the composite. Clicks arrive through onClick, which reacts only to the
 * option button.
 */
package de.fenrevia.pp_newsapp.presentation.page.paywall.testphase;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.component.module.ThreadingModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.pp_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.pp_newsapp.presentation.model.paywall.PaywallViewModel;
import de.fenrevia.pp_newsapp.presentation.mvp.Clickable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

/**
 * Presenter interface between {@link PaywallTestphaseFragment} as the View and the data level.
 */
public class PaywallTestphasePresenter {

    public final ThreadingModule threadingModule;
    public final FirebaseRepository firebaseRepository;
    /**
     * Replaced on each attach. A CompositeDisposable that has been disposed immediately disposes
     * anything added later, so reusing it after detach would cancel the next fetch at once.
     */
    public CompositeDisposable compositeDisposable;
    /**
     * Set by attach and kept after detach; both the success callback and onClick call into it.
     */
    public PaywallTeaserTimerView view;
    public final String teaserArticleId;
    public final String teaserArticleImage;
    public final String teaserArticleTopic;
    public final String teaserArticleTitle;
    public final int teaserArticlePosition;

    public PaywallTestphasePresenter(ThreadingModule threadingModule,
                                     FirebaseRepository firebaseRepository,
                                     String teaserArticleId,
                                     String teaserArticleImage,
                                     String teaserArticleTopic,
                                     String teaserArticleTitle,
                                     int teaserArticlePosition) {
        this.threadingModule = threadingModule;
        this.firebaseRepository = firebaseRepository;
        this.teaserArticleId = teaserArticleId;
        this.teaserArticleImage = teaserArticleImage;
        this.teaserArticleTopic = teaserArticleTopic;
        this.teaserArticleTitle = teaserArticleTitle;
        this.teaserArticlePosition = teaserArticlePosition;
    }

    public void attach(PaywallTeaserTimerView view) {
        this.view = view;
        compositeDisposable = new CompositeDisposable();
        checkUserStateAndGetConfigs();
    }

    /**
     * Fetch information for paywall fragment or paywall fragment with article teaser data.
     */
    public final void checkUserStateAndGetConfigs() {
        // fetchUpdates is consumed as a Single, so it yields exactly one model or one error.
        // subscribeOn moves the fetch and the map to the IO scheduler, and observeOn delivers
        // onSuccess on the main scheduler, where widgets may be changed.
        Disposable disposable = firebaseRepository.fetchUpdates()
                .map(firebaseDataHolder -> createPaywallViewModel(firebaseDataHolder))
                .subscribeOn(threadingModule.getIoScheduler())
                .observeOn(threadingModule.getMainScheduler())
                .subscribeWith(
                        new DisposableSingleObserver<PaywallViewModel>() {
                            @Override
                            public void onSuccess(PaywallViewModel paywallViewModel) {
                                view.draw(paywallViewModel);
                            }

                            // On failure draw is not called, so the view keeps whatever it
                            // currently shows.
                            @Override
                            public void onError(Throwable exception) {
                                // In case of an error: nothing to do here.
                            }
                        });

        // Adding the subscription to the composite ties it to detach, which cancels it so that
        // draw cannot run after onStop.
        this.compositeDisposable.add(disposable);
    }

    /**
     * @param firebaseDataHolder holding the current Firebase data at runtime
     * @return a completed view model.
     */
    public final PaywallViewModel createPaywallViewModel(FirebaseDataHolder firebaseDataHolder) {
        // registerUrl and the eight plus-paywall texts come from the config; the teaser id, image,
        // title, topic and position come from the constructor arguments.
        FirebaseConfig config = firebaseDataHolder.config;
        String urlRegisterFenrevia = config.registerUrl;
        // Plus Paywall
        return new PaywallViewModel(
                config.textPlusPaywallOptions,
                config.textPlusPaywallOptionATitle,
                config.textPlusPaywallOptionADescription,
                config.textPlusPaywallOptionBTitle,
                config.textPlusPaywallOptionBDescription,
                config.textPlusPaywallButtonOptionA,
                config.textPlusPaywallButtonOptionB,
                config.textPlusPaywallButtonPurchase,
                teaserArticleId, teaserArticleImage,
                teaserArticleTitle, teaserArticleTopic, teaserArticlePosition, urlRegisterFenrevia);
    }

    public void detach() {
        this.compositeDisposable.dispose();
    }

    /**
     * Capture the click event and notify {@link #view} of it.
     *
     * @param clickable contains the id of the clicked view.
     */
    public void onClick(Clickable clickable) {
        // Any other id is ignored, so only the option button leads to the purchase screen.
        if (clickable.id == R.id.paywall_option) {
            view.openPurchaseFragment();
        }
    }
}
