/*
 * Hosts the app's main screen and drives startup. Firebase configuration comes first, then the
 * local edition and user, then billing and deep links. onCreate builds the views and registers
 * onFirebaseReady and onFirebaseLoadError with the ConfigurationManager singleton. The ready
 * callback resolves the stored local edition and picks the first fragment, then starts the billing
 * connection and runs tracking, push setup and the dynamic-link check. Play Billing callbacks
 * handle purchases: they acknowledge new ones, record day-pass times, send tokens to the user
 * repository and push the subscription state into ConfigurationManager. A login-status banner, a
 * loading overlay and a full-screen video container are layered over the content on demand.
 */
package de.fenrevia.pp_newsapp.presentation.page.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cleverpush.CleverPush;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.FlavorConfiguration;
import de.fenrevia.pp_newsapp.component.module.DataModule;
import de.fenrevia.pp_newsapp.component.module.ThreadingModule;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.pp_newsapp.data.app.repository.user.UserRepository;
import de.fenrevia.pp_newsapp.data.app.repository.user.UserUseCase;
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseActivity;
import de.fenrevia.pp_newsapp.presentation.page.StyleManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;
import de.fenrevia.pp_newsapp.presentation.page.livedata.MainViewModel;
import de.fenrevia.pp_newsapp.presentation.page.main.ui.main.MainFragment;
import de.fenrevia.pp_newsapp.presentation.page.paywall.testphasealert.TestPhaseAlertFragment;
import de.fenrevia.pp_newsapp.presentation.page.ressortpager.RessortPagerFragment;
import de.fenrevia.pp_newsapp.purchase.InstallationSourceChecker;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;
import de.fenrevia.pp_newsapp.util.LayoutUtils;
import de.fenrevia.pp_newsapp.util.MauTracker;
import de.fenrevia.pp_newsapp.util.NetUtils;
import de.fenrevia.pp_newsapp.util.Util;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/**
 * Registers itself with the billing library in three roles: purchase-update listener,
 * connection-state listener and acknowledgement listener. So the billing callbacks below all
 * arrive on this activity.
 */
public class MainActivity extends BaseActivity
        implements PurchasesUpdatedListener, BillingClientStateListener, AcknowledgePurchaseResponseListener, LifecycleObserver {
    public MainViewModel mainViewModel;
    /**
     * Set to false in onStart and to true in onStop, so it reports whether the activity is
     * currently stopped; read through isOnStopCalled.
     */
    public boolean onStopCalled = false;
    /**
     * Stored by checkConsentManager and run at most once by the next onResume, which then clears
     * it; cleanConsentCallback drops it without running it.
     */
    public Runnable consentCallback = null;
    /**
     * Holds the last dynamic link found until getFirebaseDeepLink hands it out and clears it.
     */
    public Uri firebaseDeepLink = null;
    /**
     * Non-null only while the loading overlay is attached to the root view; setLoading keeps this
     * invariant.
     */
    public View loadingView;

    public BillingClient billingClient;
    /**
     * Written by the subscription queries in onBillingSetupFinished and onResume from whether the
     * returned list is empty.
     */
    public boolean userHasActiveSubscription = false;
    public RelativeLayout firebaseLoadErrorContainer, loginStatusMessageContainer;
    public ImageView loginStatusMessageCloseArea;
    public Button retryButton;
    public TextView loginStatusMessageText;
    public CompositeDisposable compositeDisposable;
    public final long DEFAULT_HANDLING_DELAY = 5000;
    public ConfigurationManager configurationManager ;
    public FrameLayout fullScreenVideoFrameContainer;

    /**
     * Handler for accessing runnable
     */
    public Handler loginStatusContainerHandler;
    /**
     * Runnable which auto close the login status container after {@value #DEFAULT_HANDLING_DELAY} milliseconds
     */
    public Runnable loginStatusContainerRunnable;

    /**
     * Builds the views, wires the Firebase ready and error callbacks and the retry button, starts
     * the install-referrer check and suppresses push banners until startup data has loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        loginStatusMessageContainer = findViewById(R.id.login_status_container);

        firebaseLoadErrorContainer = findViewById(R.id.firebase_error_container);

        fullScreenVideoFrameContainer = findViewById(R.id.fullScreenVideoFrameContainer);

        retryButton = firebaseLoadErrorContainer.findViewById(R.id.retry_button);
        TextView errorMessage = firebaseLoadErrorContainer.findViewById(R.id.error_message);

        loginStatusMessageText = loginStatusMessageContainer.findViewById(R.id.login_status_message_text);
        loginStatusMessageCloseArea = loginStatusMessageContainer.findViewById(R.id.login_status_message_container_close);
        loginStatusContainerHandler = new Handler();

        compositeDisposable = new CompositeDisposable();

        configurationManager = ConfigurationManager.getInstance();
        mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Runs before the attach call below because onFirebaseReady reads App.getComponent() when
        // the configuration arrives.
        App.getApplication().createApplicationComponent();

        MainActivity thisActivity = this;

        // Passes the activity's own methods as callbacks; whichever of them runs decides between
        // the error container and the normal startup path.
        configurationManager.attach(() -> thisActivity.onFirebaseReady(), () -> thisActivity.onFirebaseLoadError());


        // Only flavors that ask for the custom no-connection style get the recoloured container,
        // rounded retry button and custom fonts; all other flavors keep the layout defaults.
        if (FlavorConfigurator.Companion.configuration().useCustomNoConnectionStyle()) {
            firebaseLoadErrorContainer.setBackgroundColor(Color.parseColor("#001A4D"));

            GradientDrawable noConnectionErrorRetryButtonShape = new GradientDrawable();
            noConnectionErrorRetryButtonShape.setCornerRadius(12f);
            noConnectionErrorRetryButtonShape.setColor(getResources().getColor(R.color.no_connection_error_button_background_color));
            retryButton.setBackground(noConnectionErrorRetryButtonShape);
            retryButton.setTextColor(getResources().getColor(R.color.no_connection_error_button_text_color));
            retryButton.setTypeface(LayoutUtils.getTypeface("MoristonPersonal-SemiBold", getApplicationContext()));
            errorMessage.setTypeface(LayoutUtils.getTypeface("MoristonPersonal-Regular", getApplicationContext()));
            errorMessage.setTextColor(getResources().getColor(R.color.white));

        }

        retryButton.setText(getResources().getString(R.string.error_retry_button));
        errorMessage.setText(getResources().getString(R.string.error_text));

        // Retrying re-attaches to the configuration manager only when the network is up; otherwise
        // it shows a short snackbar and leaves the error screen in place.
        retryButton.setOnClickListener(v -> {
            if (NetUtils.isNetworkAvailable(getApplicationContext())) {
                // Disabling the button blocks a second attach while one is pending;
                // onFirebaseLoadError enables it again.
                v.setEnabled(false);
                firebaseLoadErrorContainer.setVisibility(View.GONE);
                MainActivity self = this;
                configurationManager.attach(() -> self.onFirebaseReady(), () -> self.onFirebaseLoadError());
            } else {
                // The snackbar anchor is looked up by an id from the push library's resources and
                // may be absent from this layout, hence the null check.
                View container = findViewById(com.cleverpush.R.id.container);
                if (container != null) {
                    Snackbar.make(container, getString(R.string.firebase_remote_config_load_error), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        InstallationSourceChecker installReferrerChecker = new InstallationSourceChecker();
        installReferrerChecker.checkInstallReferrer(this);

        // Banners are switched off here and only switched back on by enableBanners, five seconds
        // after the local-edition load path runs.
        disableBanners();
    }

    /**
     * Posts to the application's UI handler, so it may be called from billing or network callback
     * threads. Any exception inside the posted work is printed and swallowed.
     */
    public final void setLoading(final boolean isLoading) {

        App.getApplication().uiHandler.post(() -> {
            try {
                if (isLoading) {
                    // A repeated show request while the overlay is already attached does nothing,
                    // so the overlay is inflated at most once per show/hide cycle.
                    if (loadingView == null) {
                        ViewGroup root = findViewById(R.id.rootViewMainActivity);
                        LayoutInflater inflater = LayoutInflater.from(this);
                        loadingView = inflater.inflate(R.layout.loading_layout, root, false);
                        root.addView(loadingView);
                        loadingView.bringToFront();
                    }
                } else {
                    ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                    // Clearing the field lets the next show request inflate a fresh overlay.
                    loadingView = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Logs an app_start event stamped with the current time, then pushes user attributes to the
     * push service. Both go through the tracking repository.
     */
    public final void trackAppStart() {
        Bundle bundle = new Bundle();
        bundle.putString("timestamp", Util.getCurrentTimestamp());
        App.getComponent().getDataModule().getTrackingRepository().trackEvent("app_start", bundle);

        App.getComponent().getDataModule().getTrackingRepository().setCleverPushAttributes();
    }


    /**
     * Shows the retry screen and re-enables the retry button that the click handler disabled.
     */
    public final void onFirebaseLoadError() {
        firebaseLoadErrorContainer.setVisibility(View.VISIBLE);
        retryButton.setEnabled(true);
    }

    /**
     * Runs once the remote configuration is ready. It first applies the stored local edition, or
     * the default edition when the stored id is gone from the configuration. Then it runs the rest
     * of startup: fragment choice, billing, MAU tracking, the login banner, push, dynamic links
     * and, for one consent setup, the consent manager.
     */
    public final void onFirebaseReady() {
        firebaseLoadErrorContainer.setVisibility(View.GONE);

        final SharedPreferencesModule sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();

        // Reads the edition id saved from an earlier session; the first loop activates the edition
        // whose id matches it exactly, case included.
        String selectedLocalEditionId = sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID");
        List<FirebaseConfigLocalEdition> local_editions = App.getFirebaseDataHolder().config.localEditions;
        for (FirebaseConfigLocalEdition localEdition : local_editions) {
            if (localEdition.id.contentEquals(selectedLocalEditionId)) {
                ConfigurationManager.getInstance().setCurrentLocalEdition(localEdition);
                break;
            }
        }


        // When the stored value equals this sentinel string, no edition was saved, and both the
        // existence check and the default fallback are skipped.
        if (!selectedLocalEditionId.equalsIgnoreCase("shared.preferences.keyNotFound")) {

            boolean hasEdition = false;

            // This check ignores case, unlike the exact match above. An id that differs only in
            // case therefore counts as present here, yet the first loop never activated it.
            Iterator<FirebaseConfigLocalEdition> localEdition = local_editions.iterator();

            while (localEdition.hasNext()) {
                FirebaseConfigLocalEdition t = localEdition.next();
                if (t.id.equalsIgnoreCase(selectedLocalEditionId)) {
                    hasEdition = true;
                    break;
                }
            }

            if (!hasEdition) {
                // Stored edition no longer exists: fall back to the default edition
                System.out.println("Trigger default local edition selection");
                // Only the first edition flagged isDefault is used. Its id is written under both
                // preference keys, so the next start resolves it directly. If no edition is
                // flagged, nothing is changed.
                Iterator<FirebaseConfigLocalEdition> localEditionDefaultIt = local_editions.iterator();

                while (localEditionDefaultIt.hasNext()) {
                    FirebaseConfigLocalEdition t = localEditionDefaultIt.next();
                    if (t.isDefault) {
                        ConfigurationManager.getInstance().setCurrentLocalEdition(t);
                        sharedPreferencesModule.putStringSynchronously("CURRENT_LOCAL_EDITION_ID", t.id);
                        sharedPreferencesModule.putStringSynchronously("de.ressort.selection" + "PaperSelection".toLowerCase(), t.id);
                        break;
                    }
                }
            }
        }

        // decideWhichFragmentShouldStart runs before launchPurchaseQuery. The billing client is
        // therefore created only after the data module init has been started, and onResume skips
        // its subscription query until then.
        decideWhichFragmentShouldStart();
        launchPurchaseQuery();
        maybeTrackMAU();
        prepareLoginStatusContainer();
        App.getApplication().initCleverPush(this, () -> {
        });
        checkFirebaseDynamicLink();

        FlavorConfiguration configuration = FlavorConfigurator.Companion.configuration();
        // The consent instance is created here without a callback only when the flavor enables the
        // first consent manager checked and disables the other two; other setups go through
        // checkConsentManager.
        if (configuration.useTraffectiveConsentManager() && !configuration.useGdprConsentManager()
                && !configuration.useSourcePointConsentManager()) {
            App.getComponent().getDataModule().getConsentManagement().createInstance(this, null, false);
        }
    }

    /**
     * Method for preparing login status container and hiding btn click event
     */
    public final void prepareLoginStatusContainer() {
        loginStatusMessageCloseArea.setOnClickListener((view) -> hideLoginStatusContainerWithAnimation());
    }

    @Override
    public void onStart() {
        super.onStart();
        onStopCalled = false;
    }

    @Override
    public void onStop() {
        // The background timestamp is saved before the flag flips and before super.onStop, so it
        // reflects the moment the activity stopped being visible.
        saveTimestampBeforeAppGoesToBackground();
        onStopCalled = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancels a pending login request from loadCurrentUser, so handleUser or handleUserError
        // cannot run against a destroyed activity.
        compositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent is required because both the push/deep-link handler and
        // checkFirebaseDynamicLink read getIntent().
        setIntent(intent);
        maybeOpenPushOrDeepLink();

        checkFirebaseDynamicLink();
    }

    /**
     * Implementation of the {@link PurchasesUpdatedListener} on purchase completed event
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Called by the billing library after a purchase flow. On OK, each purchase goes through
        // handlePurchase marked as a user purchase. Once that step finishes, a purchased item
        // flips the subscription flag and its token is sent for validation.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (Purchase purchase : purchases) {
                handlePurchase(purchase, true, () -> {
                    //Call API with purchaseToken to verify purchase
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        configurationManager.setUserActiveSubscription(true);
                        // The loading overlay is shown only when sendPurchaseData returns true.
                        // Its completion callback hides the overlay and broadcasts that the user
                        // cookie changed.
                        if (App.getComponent().getDataModule().getUserRepository().sendPurchaseData(purchase, () -> {
                            try {
                                setLoading(false);
                                App.getApplication().sendBroadcast(new Intent("com.vrm.news.msg.user_data_cookie_changed"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        })) {
                            setLoading(true);
                        }
                    }
                });
            }
        }
        // A cancelled purchase flow is tracked separately; other non-OK codes produce neither
        // handling nor tracking.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            App.getComponent().getDataModule().getTrackingRepository().trackEvent("in_app_subscription_purchase_aborted", null);
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }

    /**
     * Implementation of the {@link BillingClientStateListener} on connected event
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Runs once the billing connection finishes. On success, a locally recorded day pass that
        // is still valid marks the user as subscribed and skips every store query. Otherwise the
        // day pass is consumed and the subscription purchases are queried. On failure the purchase
        // list and subscription state are cleared.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            if (isThereActiveOneDayProductInSharedPrefs()) {
                configurationManager.setUserActiveSubscription(true);

            } else {
                // This consume call and the subscription query below both run asynchronously, with
                // no ordering between their callbacks.
                checkIfDayPassExistAndConsumeIt();
                // The billing client is ready. You can query purchases here.
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();
                getBillingClient().queryPurchasesAsync(params, (billingResult1, purchases) -> {

                    // Any returned subscription, whatever its state, counts as active. Only
                    // PURCHASED ones are sent to the validation API, each showing the loading
                    // overlay while in flight.
                    if (!purchases.isEmpty()) {
                        userHasActiveSubscription = true;
                        configurationManager.setUserActiveSubscription(true);
                        // send purchase data to validation api
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (App.getComponent().getDataModule().getUserRepository().sendPurchaseData(purchase, () -> {
                                    setLoading(false);
                                })) {
                                    setLoading(true);
                                }
                            }
                        }

                    } else {
                        userHasActiveSubscription = false;
                        configurationManager.setUserActiveSubscription(false);
                    }

                    // Unacknowledged purchases are acknowledged after the state update. The list
                    // and its display titles are then stored, and the active flag is set again
                    // from the field, giving the same value as the branch above.
                    acknowledgePurchases(purchases);
                    configurationManager.setUserInAppPurchasesList(purchases, mainViewModel.getPurchasesTitleName(purchases));
                    configurationManager.setUserActiveSubscription(userHasActiveSubscription);
                });
            }


        } else {
            Timber.e("onBilling Setup Finished %s", billingResult.getDebugMessage());
            // Passing null for both list and titles tells the configuration manager there is no
            // purchase data.
            configurationManager.setUserInAppPurchasesList(null,null);
            configurationManager.setUserActiveSubscription(false);
        }
    }

    /**
     * Decides whether a day pass bought on this device is still running, from the purchase time
     * stored in preferences. The default of 0 means no day pass is recorded, and the check then
     * returns false.
     */
    public final boolean isThereActiveOneDayProductInSharedPrefs() {
        SharedPreferencesModule sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
        Long dayPassPurchaseTime = sharedPreferencesModule.getLongSynchronously("DayPassPurchaseTime", 0L);
        long currentTime = System.currentTimeMillis();
        // Despite the variable's name, this is the expiry instant: purchase time plus 86,400,000
        // ms for a day plus 300,000 ms of grace. A pass bought at time T is active until T +
        // 86,700,000 ms.
        long timeSincePurchase = dayPassPurchaseTime + (1000 * (24 * 60 * 60) + 5 * 60 * 1000);
        return timeSincePurchase > currentTime;
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * Called from onStop; stores the wall-clock time under backgroundTimestampKey.
     */
    public final void saveTimestampBeforeAppGoesToBackground() {
        SharedPreferencesModule sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
        sharedPreferencesModule.putLongSynchronously("backgroundTimestampKey", System.currentTimeMillis());
    }

    /**
     * With network, it creates the application component and initialises the data module, then
     * reports the result. Without network, it opens the no-connection fragment at once.
     */
    public final void decideWhichFragmentShouldStart() {
        if (NetUtils.isNetworkAvailable(this)) {
            DataModule dataModule = App.getApplication().createApplicationComponent().getDataModule();
            boolean isInitiated = dataModule.init();
            onDataModuleInitializedEvent(isInitiated, false);
        } else {
            // The component is still created offline, so later App.getComponent() calls have
            // something to return.
            App.getApplication().createApplicationComponent();

            // Instead of waiting, immediately open fragment
            openNoConnectionFragment("kicker");
        }
    }

    /**
     * Forwards the init result to the ressort pager, if one is nested inside an existing
     * MainFragment, then chooses the full or reduced load path. isReload only affects whether the
     * back stack is popped.
     */
    public void onDataModuleInitializedEvent(boolean isDatamoduleInit, boolean isReload) {
        Fragment mainFragment = getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        if (mainFragment instanceof MainFragment) {
            // The pager is found by class-name tag in MainFragment's child fragment manager, so a
            // pager attached anywhere else is not notified.
            final RessortPagerFragment resortPagerFragment = (RessortPagerFragment) mainFragment.getChildFragmentManager().findFragmentByTag(RessortPagerFragment.class.getName());
            if (resortPagerFragment != null) {
                resortPagerFragment.onDataModuleInitEvent(isDatamoduleInit);
            }
        }
        if (isDatamoduleInit) {
            loadWithLocalEdition(isReload);
        } else {
            Timber.v("Not initiated");
            loadWithNoLocalEdition();
        }
    }

    public final void loadWithNoLocalEdition() {
        openMainFragment();
    }

    /**
     * Starts the user login, makes sure MainFragment is shown, turns push banners back on after a
     * delay and handles any pending push or deep link.
     */
    public final void loadWithLocalEdition(boolean isReload) {

        loadCurrentUser();

        Fragment topFragment = getTopFragment();
        if (topFragment == null) {
            openMainFragment();
        } else if (!isReload) {
            // On a first load with fragments already present, the stack is popped back to
            // MainFragment; a reload leaves the current screen in place.
            popToFragment(MainFragment.class.getName());
        }
        enableBanners();
        maybeOpenPushOrDeepLink();

    }


    /**
     * Stores the callback for the next onResume, creates the consent instance with that callback,
     * and logs the app start.
     */
    public void checkConsentManager(Runnable consentCallback) {
        this.consentCallback = consentCallback;

        App.getComponent().getDataModule().getConsentManagement().createInstance(this, consentCallback, true);

        trackAppStart();
    }

    public void cleanConsentCallback() {
        this.consentCallback = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A stored consent callback takes priority. It runs once and is cleared, and in that case
        // no subscription re-query happens on this resume.
        if (this.consentCallback != null) {
            this.consentCallback.run();
            this.consentCallback = null;
        } else if (billingClient != null) {
            QueryPurchasesParams queryParameters = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();

            billingClient.queryPurchasesAsync(queryParameters, (billingResult, purchases) -> {


                if (!purchases.isEmpty()) {
                    userHasActiveSubscription = true;
                    configurationManager.setUserActiveSubscription(true);

                    // send purchase data to validation api
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (App.getComponent().getDataModule().getUserRepository().sendPurchaseData(purchase, () -> {
                                setLoading(false);
                            })) {
                                setLoading(true);
                            }
                        }
                    }

                } else {
                    userHasActiveSubscription = false;
                    configurationManager.setUserActiveSubscription(false);
                }
            });
        }
    }

    /**
     * Clears stored consent data only when the flavor enables the consent manager this method is
     * named for; otherwise it does nothing.
     */
    public void resetSourcePointCMPData() {
        if (FlavorConfigurator.Companion.configuration().useSourcePointConsentManager()) {
            Timber.d("Reset SourcePoint Data.");
            App.getComponent().getDataModule().getConsentManagement().clearData();
        }
    }


    /**
     * Tracks monthly active users locally.
     */
    public final void maybeTrackMAU() {
        MauTracker mauTracker = new MauTracker();
        // Local MAU tracking is keyed by the appId from the loaded Firebase configuration, so it
        // needs onFirebaseReady to have run.
        mauTracker.trackMauLocal(App.getFirebaseDataHolder().config.appId, App.getComponent().getDataModule().getSharedPreferencesModule());
    }

    /**
     * Logs in with the credentials saved in preferences and stores the resulting user. If
     * credentials are missing or the data module is absent, the current user is cleared through
     * handleUserError.
     */
    public final void loadCurrentUser() {
        DataModule dataModule = App.getComponent().getDataModule();
        if (dataModule != null) {
            String username = dataModule.getSharedPreferencesModule().getStringSynchronously("USER_NAME", "");
            String password = dataModule.getSharedPreferencesModule().getStringSynchronously("USER_PASSWORD", "");
            // Both the name and the password must be non-null and non-empty; the empty-string
            // defaults make a missing key fall into the skip branch.
            boolean doLoad = username != null && !username.isEmpty() && password != null && !password.isEmpty() ? true : false;

            if (doLoad) {
                UserUseCase userUseCase = dataModule.getUserUseCase();
                ThreadingModule threadingModule = App.getComponent().getThreadingModule();
                MainActivity mainActivity = this;

                // The login runs on the IO scheduler and its result is delivered on the main
                // scheduler. The subscription is held in compositeDisposable so onDestroy can
                // cancel it.
                compositeDisposable.add(
                        userUseCase.loginAndGetUser(dataModule, DataSourceStrategy.CLOUD_ONLY, username, password)
                                .subscribeOn(threadingModule.getIoScheduler())
                                .observeOn(threadingModule.getMainScheduler())
                                .subscribe((user) -> mainActivity.handleUser(user), (error) -> mainActivity.handleUserError(error))
                );
            } else {
                handleUserError(new Throwable("Skipped login due to missing credentials"));
            }

        } else {
            handleUserError(new Throwable("DataModule ist nicht initialisiert"));
        }
    }

    /**
     * Clears the current user and ends the loading state. Every failed or skipped login ends here,
     * including a null user from handleUser.
     */
    public final void handleUserError(Throwable error) {
        Timber.d("handleUserError %s", error.getLocalizedMessage());
        DataModule dataModule = App.getComponent().getDataModule();
        UserRepository userRepository = dataModule.getUserRepository();
        userRepository.setCurrentUser(null);
        userRepository.setLoadingCurrentUser(false);
    }

    /**
     * A non-null user becomes the repository's current user and the loading state ends; a null
     * user is treated as an error.
     */
    public final void handleUser(User user) {
        if (user != null) {
            DataModule dataModule = App.getComponent().getDataModule();
            UserRepository userRepository = dataModule.getUserRepository();
            userRepository.setCurrentUser(user);
            userRepository.setLoadingCurrentUser(false);
        } else {
            handleUserError(new Throwable("user is null"));
        }
    }

    // Checks if user can enjoy free trial and is still having any trial left to show alert screen
    public void checkIfShouldShowTestPhaseScreen() {
        DataModule dataModule = App.getComponent().getDataModule();

        User user = dataModule.getUserRepository().getCurrentUser();
        if (user != null) {
            boolean isSubscribed = user.isSubscribed;

            if (!isSubscribed) {
                int daysUntilTrialEnd = user.getDaysUntilTrialEnd();
                // The alert shows only for a non-subscribed user with at least one trial day left.
                // The day count goes to the fragment as the daysLeft argument.
                if (daysUntilTrialEnd > 0) {
                    Bundle args = new Bundle();
                    args.putInt("daysLeft", daysUntilTrialEnd);
                    Fragment f = new TestPhaseAlertFragment();
                    f.setArguments(args);
                    openFragmentBottomTopInBottomOut(f);
                }
            }
        }
    }

    /**
     * Builds a new billing client with pending purchases enabled and this activity as purchase
     * listener. Connecting leads to onBillingSetupFinished.
     */
    public final void launchPurchaseQuery() {
        billingClient = BillingClient.newBuilder(App.getApplication().getApplicationContext()).enablePendingPurchases()
                .setListener(this).build();
        getBillingClient().startConnection(this);
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    // Consumes the first in-app purchase (day pass) if one exists
    public final void checkIfDayPassExistAndConsumeIt() {
        // Queries one-time products; only the first returned purchase is consumed and the consume
        // result is ignored. In the billing library, consuming a one-time product lets it be
        // bought again.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        getBillingClient().queryPurchasesAsync(params, (result, purchases) -> {
            if (!purchases.isEmpty()) {
                Purchase dayPass = purchases.get(0);

                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(dayPass.getPurchaseToken()).build();
                getBillingClient().consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
                });
            }
        });
    }

    /**
     * A null or empty list does nothing. Each purchase not yet acknowledged goes through
     * handlePurchase as a non-user purchase, and its follow-up broadcasts hide_paywall.
     */
    public final void acknowledgePurchases(List<Purchase> purchases) {
        if (purchases == null || purchases.isEmpty()) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (!purchase.isAcknowledged()) {
                handlePurchase(purchase, false, () -> App.getApplication().sendBroadcast(new Intent("com.vrm.news.msg.hide_paywall")));
            }
        }

    }

    /**
     * Tracks each product of the purchase and, for a new PURCHASED item, acknowledges it and
     * records a day-pass time when it matches the configured identifier. It then refreshes the
     * subscription list before running the caller's runnable. In every other state the runnable
     * runs at once.
     */
    public final void handlePurchase(Purchase purchase, boolean isUserPurchase, Runnable runnable) {
        String purchaseProduct = "";
        // Every non-empty product is tracked, but only the last one is kept for the push-service
        // tracking call made after the refresh.
        for (String product : purchase.getProducts()) {
            if (!product.isEmpty()) {
                App.getComponent().getDataModule().getTrackingRepository().trackInAppPurchase(product);
                purchaseProduct = product;
            }
        }
        String finalPurchaseProduct = purchaseProduct;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                // Acknowledge the purchase
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The acknowledgement result goes to onAcknowledgePurchaseResponse, which does
                // nothing with it.
                getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, this);
                for (String product : purchase.getProducts()) {
                    // Storing the current time here is what later lets
                    // isThereActiveOneDayProductInSharedPrefs treat the day pass as active for
                    // about a day.
                    if (!product.isEmpty() && product.equals(App.getFirebaseDataHolder().config.dayPassIdentifier)) {
                        long currentTime =  System.currentTimeMillis();
                        App.getComponent().getDataModule().getSharedPreferencesModule().putLongSynchronously("DayPassPurchaseTime" , currentTime);
                    }
                }
                QueryPurchasesParams queryParameters = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();

                // The runnable, the push-service purchase tracking and, for user purchases, the
                // purchase_success_received broadcast all wait for this subscription query to
                // return.
                getBillingClient().queryPurchasesAsync(queryParameters, (billingResult, purchases) -> {
                            configurationManager.setUserInAppPurchasesList(purchases, mainViewModel.getPurchasesTitleName(purchases));
                    configurationManager.setUserActiveSubscription(true);
                    runnable.run();

                    App.getComponent().getDataModule().getTrackingRepository().trackInAppPurchaseCleverPush(finalPurchaseProduct);
                    if (isUserPurchase) {
                        sendBroadcast(new Intent("com.vrm.news.msg.purchase_success_received"));
                    }
                });
            } else {
                // Already acknowledged purchases, pending ones and any other state skip
                // acknowledgement and refresh but still run the runnable, so callers always get
                // their follow-up.
                runnable.run();
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Timber.d("PURCHASE STATE IS PENDING.");
            runnable.run();
        } else {
            runnable.run();
        }
    }

    /**
     * Styles and slides the login status banner in from the top with the given text, then
     * schedules it to hide itself after DEFAULT_HANDLING_DELAY ms.
     */
    public void showMessage(String message) {
        StyleManager styleManager = App.styleManager;

        LayoutUtils.setStatusBarColor("mainScreenContainer.statusBarColor", this);
        
        styleManager.applyStyle(loginStatusMessageText, "mainScreenContainer.statusMessage");

        styleManager.setBackground(loginStatusMessageContainer, "mainScreenContainer.containerBackgroundColor");

        // The close icon is tinted only when the style defines this colour; otherwise the drawable
        // keeps its own colours.
        Integer tintColor = styleManager.color("login.notificationOverlayCloseBtnTint");
        if (tintColor != null) {
            loginStatusMessageCloseArea.setColorFilter(tintColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }

        Animation slide_in_down_animation = AnimationUtils.loadAnimation(App.getApplication().getApplicationContext(), R.anim.trans_top_in);

        loginStatusMessageText.setText(message);
        loginStatusMessageContainer.setVisibility(View.VISIBLE);
        loginStatusMessageContainer.startAnimation(slide_in_down_animation);

        MainActivity mainActivity = this;

        loginStatusContainerRunnable = () -> mainActivity.hideLoginStatusContainerWithAnimation();

        // Each call replaces the field with a new runnable. A later hide removes only the newest
        // one, so a runnable from an earlier call can still fire.
        loginStatusContainerHandler.postDelayed(loginStatusContainerRunnable, DEFAULT_HANDLING_DELAY);
    }

    /**
     * Method for hiding login status container with modern animation.
     */
    public final void hideLoginStatusContainerWithAnimation() {

        // Remove runnable for auto closing container...
        loginStatusContainerHandler.removeCallbacks(loginStatusContainerRunnable);

        MainActivity activity = this;

        // The exit animation is started only after any pending auto-hide has been cancelled. A
        // manual close therefore does not trigger a second hide later.
        Animation slide_out_down_animation = AnimationUtils.loadAnimation(App.getApplication().getApplicationContext(), R.anim.trans_top_out);
        slide_out_down_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The banner is hidden only when the slide-out ends, and then the status bar
                // colour that showMessage replaced is set back to the default.
                loginStatusMessageContainer.setVisibility(View.GONE);
                LayoutUtils.setStatusBarColor((Activity) activity);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        loginStatusMessageContainer.startAnimation(slide_out_down_animation);
    }

    public boolean isOnStopCalled() {
        return onStopCalled;
    }


    /**
     * Asks Firebase Dynamic Links to resolve the current intent; runs from onFirebaseReady and
     * again from onNewIntent.
     */
    public final void checkFirebaseDynamicLink() {

        Timber.d("Firebase Deep Link check started.");

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(pendingDynamicLinkData -> {
                    // A result without link data leaves any earlier unconsumed link in place.
                    if (pendingDynamicLinkData != null) {
                        this.firebaseDeepLink = pendingDynamicLinkData.getLink();
                    }

                    if (this.firebaseDeepLink != null) {
                        Timber.d("Firebase Deep Link Received: %s", firebaseDeepLink.toString());

                        // Observers get a null value as a signal only. The link itself has to be
                        // fetched with getFirebaseDeepLink.
                        mainViewModel.onFirebaseLinkLiveData.postValue(null);
                    } else {
                        Timber.d("Firebase Deep Link not found.");
                    }

                })
                .addOnFailureListener((e) -> e.printStackTrace())
                .addOnCompleteListener((task -> Timber.d("Firebase Deep Link check completed.")));
    }

    /**
     * Returns the stored link at most once: the field is cleared, so a second call returns null
     * until a new link arrives.
     */
    public Uri getFirebaseDeepLink() {
        Uri deepLink = this.firebaseDeepLink;
        this.firebaseDeepLink = null;
        return deepLink;
    }

    /**
     * Makes the push library use this activity and blocks its in-app banners; any failure is only
     * logged.
     */
    public void disableBanners() {
        try {
            CleverPush.getInstance(this).setCustomActivity(this);
            CleverPush.getInstance(this).disableAppBanners();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public void enableBanners() {
        // The five-second delay keeps push banners away while the first screen is being set up
        // after data load.
        new Handler().postDelayed(() -> {
            try {
                CleverPush.getInstance(this).enableAppBanners();
            } catch (Exception e) {
                Timber.e(e);
            }
        }, 5000);
    }

    /**
     * Hides the system bars, then shows the container and adds the given view to it.
     * hideFullScreenVideoView undoes this.
     */
    public void showFullScreenVideoView(View view) {
        hideSystemBars();
        fullScreenVideoFrameContainer.setVisibility(View.VISIBLE);
        this.fullScreenVideoFrameContainer.addView(view);
    }

    /**
     * Restores the system bars and empties the container, removing every child view, not only the
     * last one added.
     */
    public void hideFullScreenVideoView() {
        showSystemBars();
        fullScreenVideoFrameContainer.setVisibility(View.GONE);
        this.fullScreenVideoFrameContainer.removeAllViews();
    }

    public final void showSystemBars() {
        WindowInsetsControllerCompat windowInsetsController =
                ViewCompat.getWindowInsetsController(getWindow().getDecorView());
        // Without an insets controller for the decor view nothing is changed.
        if (windowInsetsController == null)

        {
            return;
        }
        // Configure the behavior of the hidden system bars
        windowInsetsController.setSystemBarsBehavior(
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        );
        // Show both the status bar and the navigation bar
        windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
    }

    public final void hideSystemBars() {

        WindowInsetsControllerCompat windowInsetsController =
                ViewCompat.getWindowInsetsController(getWindow().getDecorView());
        // Same guard as showSystemBars. Bars hidden here can be brought back briefly with a swipe
        // while video is full screen.
        if (windowInsetsController == null) {
            return;
        }
// Configure the behavior of the hidden system bars
        windowInsetsController.setSystemBarsBehavior(
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        );// Hide both the status bar and the navigation bar
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
