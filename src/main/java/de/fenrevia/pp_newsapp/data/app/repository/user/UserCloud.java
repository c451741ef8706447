/*
 * Wraps the login and user HTTP services, builds endpoints and request forms from the current
 * local edition's configuration, and maps API responses into app models through UserTransformer.
 * login picks a JSON body or a URL-encoded form for each edition. get fetches the user with a
 * bearer token. signUserData and sendPurchaseData fall back to default endpoints when the edition
 * config gives none.
 */
package de.fenrevia.pp_newsapp.data.app.repository.user;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.JsonModule;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.api.postmodel.LoginPostModel;
import de.fenrevia.pp_newsapp.data.api.service.LoginService;
import de.fenrevia.pp_newsapp.data.api.service.UserService;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigLocalEdition;
import de.fenrevia.pp_newsapp.data.app.model.login.Login;
import de.fenrevia.pp_newsapp.data.app.model.user.PurchaseSyncPostModel;
import de.fenrevia.pp_newsapp.data.app.model.user.SignUserDataParams;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.data.app.transformer.UserTransformer;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;

import io.reactivex.Single;

import timber.log.Timber;

/**
 * Server Data Source
 * <p>
 * Fetches a {@link Login} and {@link User} from the server
 */
public class UserCloud {

    public final UserService userService;
    public final LoginService loginService;
    public final JsonModule jsonModule;

    public UserCloud(
            final JsonModule jsonModule,
            final LoginService loginService,
            final UserService userService) {
        this.jsonModule = jsonModule;
        this.loginService = loginService;
        this.userService = userService;
    }

    public Single<Login> login(final String absolutePath, final LoginPostModel loginPostModel) {
        // The JSON-body request is the default; it changes only when the matching edition's config
        // enables URL encoding.
        boolean requestLoginUrlEncoded = false;
        Timber.v("login call");
        try {
            SharedPreferencesModule sharedPreferencesModule = App.getComponent().getDataModule().getSharedPreferencesModule();
            // The default edition id "sta" is used when no edition is stored.
            String currentLocalEditionId = sharedPreferencesModule.getStringSynchronously("CURRENT_LOCAL_EDITION_ID", "sta");

            // Linear search of the configured editions; the first matching id decides, and with no
            // match the flag stays false.
            for (FirebaseConfigLocalEdition firebaseConfigLocalEdition : App.getFirebaseDataHolder().config.localEditions) {
                if (firebaseConfigLocalEdition.id.equals(currentLocalEditionId)) {
                    requestLoginUrlEncoded = firebaseConfigLocalEdition.loginRequestEncodeInUrl;
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception while reading preferences or config is printed, and the JSON-body form
            // is used.
            e.printStackTrace();
        }

        //@formatter:off
        if (requestLoginUrlEncoded) {
            // The post model is flattened with toMap for the URL-encoded variant; both branches
            // map the API response through the same transformer into a Login.
            return loginService.loginUrlEncoded(absolutePath, loginPostModel.toMap()).map(apiUser -> UserTransformer.transform(jsonModule, apiUser));
        } else {
            return loginService.login(absolutePath, loginPostModel).map(apiUser -> UserTransformer.transform(jsonModule, apiUser));
        }
        ///@formatter:on
    }

    /**
     * Sends the token as a "Bearer <token>" header together with the device and app ids; appId is
     * null unless the login post model asks for it.
     */
    public Single<User> get(final String absolutePath, final String accessToken,
                     final String deviceId, final String appId) {
        //@formatter:off
        return userService
                .getUser(absolutePath, "Bearer " + accessToken, deviceId, appId)
                .map(apiUser -> UserTransformer.transform(jsonModule, apiUser));
        //@formatter:on
    }

    public Single<String> signUserData() {
        FirebaseConfigLocalEdition localEdition = ConfigurationManager.getInstance().getCurrentLocalEdition();
        if (localEdition == null) {
            // Reported through Single.error rather than thrown, so the failure reaches the
            // subscriber.
            return Single.error(new IllegalStateException("No current local edition"));
        }
        String endpoint = localEdition.signUserDataEndpoint;
        if (endpoint == null || endpoint.isEmpty()) {
            // No separator is added, so the base URL must end with a slash: a base of "base/"
            // gives "base/api/user/signUserData".
            endpoint = String.format("%s%s", localEdition.loginBaseUrl, "api/user/signUserData");
        }
        // Reads the token that UserRepository.storeUserAccessToken keeps under USER_ACCESS_TOKEN.
        String authorization = String.format("Bearer %s", App.getComponent().getDataModule().getSharedPreferencesModule().getStringSynchronously("USER_ACCESS_TOKEN", null));
        SignUserDataParams params = new SignUserDataParams();

        return userService.signUserData(endpoint, authorization, params);
    }

    public Single<String> sendPurchaseData(PurchaseSyncPostModel postModel) {
        // Starts empty, so a missing edition and a missing config value both reach the fallback
        // below.
        String endpoint = "";
        FirebaseConfigLocalEdition firebaseConfigLocalEdition = ConfigurationManager.getInstance().getCurrentLocalEdition();
        if (firebaseConfigLocalEdition != null) {
            endpoint = firebaseConfigLocalEdition.subscriptionSyncEndpointAndroid;
        }
        // The isStaging preference picks between the staging and production default endpoints, and
        // only when the edition supplies none.
        boolean isStaging = App.getComponent().getDataModule().getSharedPreferencesModule().getBooleanSynchronously("isStaging");
        if (endpoint == null || endpoint.isEmpty()) {
            if (isStaging) {
                endpoint = "https://staging-sso.publisher.example/api/newsapp/subscriptions/android";
            } else {
                endpoint = "https://sso.publisher.example/newsapp/subscriptions/android";
            }
        }
        return userService.syncPurchaseData(endpoint, postModel);
    }
}
