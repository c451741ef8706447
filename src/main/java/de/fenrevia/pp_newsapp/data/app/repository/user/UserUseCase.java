/*
 * Builds the login request, runs the login through the user repository, and decides whether the
 * current user's data gets signed. loginAndGetUser fetches the remote configuration holder and
 * turns its client settings into a LoginPostModel via createLoginPostModel. It zips that model
 * with the login and user endpoint pair from getLoginAndUserEndpoint into a DataHolder and hands
 * the holder to the repository. The userRepository field is shared by these steps and may be
 * filled from the DataModule on the first login. setUserData reads the current user from the
 * application-wide DataModule rather than from the injected fields.
 */
package de.fenrevia.pp_newsapp.data.app.repository.user;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.DataModule;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.api.postmodel.LoginPostModel;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.pp_newsapp.data.app.repository.firebase.FirebaseRepository;
import de.fenrevia.pp_newsapp.presentation.lib.Tuple;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;

import io.reactivex.Completable;
import io.reactivex.Single;

public class UserUseCase {

    /**
     * Not final because loginAndGetUser replaces a null value with the DataModule's repository;
     * createLoginPostModel and clearAllSavedData both read this field.
     */
    public UserRepository userRepository;
    public final FirebaseRepository firebaseRepository;
    public final SharedPreferencesModule sharedPreferencesModule;


    public UserUseCase(FirebaseRepository firebaseRepository, UserRepository userRepository, SharedPreferencesModule sharedPreferencesModule) {
        this.firebaseRepository = firebaseRepository;
        this.userRepository = userRepository;
        this.sharedPreferencesModule = sharedPreferencesModule;
    }

    public Single<User> loginAndGetUser(DataModule dataModule, DataSourceStrategy strategy, String username, String password) {
        // The loading flag is raised on the DataModule's repository while the chain is being
        // built, so it is already set even if the returned Single is never subscribed or fails.
        dataModule.getUserRepository().setLoadingCurrentUser(true);
        // Must run before the chain below is built, because the credential fallback inside
        // createLoginPostModel reads this field.
        if (userRepository == null) {
            userRepository = dataModule.getUserRepository();
        }
        // Grant type is fixed to "password" and scope to "*"; the endpoint pair is joined only
        // after the post model is ready, and an error from either source ends the Single with that
        // error.
        return firebaseRepository.getFirebaseDataHolder()
                .flatMap(firebaseDataHolder -> createLoginPostModel(firebaseDataHolder.config.clientId,
                        firebaseDataHolder.config.clientSecret,
                        "password",
                        username, password,
                        "*",
                        firebaseDataHolder.config.appId,
                        firebaseDataHolder.config.appendAppId))
                .zipWith(getLoginAndUserEndpoint(), DataHolder::new)
                .flatMap(dataHolder -> userRepository.loginAndGetUser(strategy, dataHolder));
    }

    public final Single<Tuple<String, String>> getLoginAndUserEndpoint() {
        // The edition id is read once, when this method is called and not at subscription; with
        // none stored the literal default is used, and both URLs below are requested for that same
        // edition.
        String currentLocalEditionId = sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID", "sta");
        // Single.zip emits only after both lookups succeed; the Tuple keeps the login URL in x and
        // the user URL in y, the order DataHolder unpacks.
        return Single.zip(firebaseRepository.getLoginEndpointUrl(FirebaseRepository.ENDPOINT.LOGIN, currentLocalEditionId),
                firebaseRepository.getLoginEndpointUrl(FirebaseRepository.ENDPOINT.USER, currentLocalEditionId),
                Tuple::new);
    }

    public final Single<LoginPostModel> createLoginPostModel(String clientId, String clientSecret, String grantType, String username, String password, String scope, String appId, Boolean appendAppId) {
        // fromCallable defers the stored-credential and token reads until subscription, so they
        // reflect the preferences at that moment.
        return Single.fromCallable(() -> {
            String resultUsername = username;
            String resultPassword = password;
            // fall back to the stored credentials when none were passed
            if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                // Both values are replaced together: a username "user1" with an empty password
                // still sends the stored username and the stored password.
                Tuple<String, String> savedPasswordTuple = userRepository.getCredentials();
                resultUsername = savedPasswordTuple.x;
                resultPassword = savedPasswordTuple.y;
            }

            // Only null client id or secret gets the fixed fallback; an empty string is kept as
            // passed.
            String resultClientId = clientId != null ? clientId : "2";
            String resultClientSecret = clientSecret != null ? clientSecret : "CLIENT_SECRET_PLACEHOLDER";
            // May be null when no token is stored, and is passed into the model unchanged.
            String accessToken = sharedPreferencesModule.getStringSynchronously("USER_ACCESS_TOKEN", null);
            return new LoginPostModel(resultClientId, resultClientSecret, grantType, resultUsername, resultPassword, scope, accessToken, appId, appendAppId);
        });
    }

    // Signs the user data unless the test period has expired without any active subscription.
    public Single<String> setUserData() {
        // Returns the no-data marker when the module, its repository or the current user is
        // missing.
        DataModule dataModule = App.getComponent().getDataModule();
        if ((dataModule != null) && (dataModule.getUserRepository() != null)) {
            User currentUser = dataModule.getUserRepository().getCurrentUser();
            ConfigurationManager configurationManager = ConfigurationManager.getInstance();

            if (currentUser != null) {
                long unixTime = System.currentTimeMillis() / 1000L;
                // The end date string is parsed as a number and compared with the current time in
                // seconds.
                long expirationDate = Long.parseLong(currentUser.getTestPeriodEndDate());
                // An end date of zero or below never counts as expired; for example, with now at
                // 1000 an end of 900 is expired, while an end of 0 is not.
                boolean isExpired = unixTime > expirationDate && expirationDate > 0;

                // An expired test period is still signed when either the user's own flag or the
                // configuration manager reports an active subscription.
                if (isExpired && !currentUser.isSubscribed && !configurationManager.isUserActiveSubscription()) {
                    return Single.just("pp_no_data");
                } else {
                    return dataModule.getUserRepository().signUserData();
                }
            }
        }

        return Single.just("pp_no_data");
    }

    public Completable clearAllSavedData() {
        return userRepository.clearAllSavedData();
    }

    /**
     * Carries the request body and both endpoint URLs to the repository; endpoints.x becomes the
     * login URL and endpoints.y the user URL.
     */
    public static class DataHolder {
        public final LoginPostModel loginPostModel;
        public final String endpointLogin;
        public final String endpointUser;

        public DataHolder(LoginPostModel loginPostModel, Tuple<String, String> endpoints) {
            this.loginPostModel = loginPostModel;
            this.endpointLogin = endpoints.x;
            this.endpointUser = endpoints.y;
        }
    }
}
