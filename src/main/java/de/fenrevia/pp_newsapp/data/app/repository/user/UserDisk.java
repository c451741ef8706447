/*
 * Persists the login, the user and the sign-in credentials in shared preferences, the login and
 * user as JSON via JsonModule, and clears them together with WebView auth cookies on logout.
 * Saving and reading the login or user are deferred RxJava sources, while the credential methods
 * write and read at once. clearDisk with hardClear also removes the stored username and password
 * keys.
 */
package de.fenrevia.pp_newsapp.data.app.repository.user;

import android.webkit.CookieManager;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.JsonModule;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.login.Login;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.presentation.lib.Tuple;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * Disk Data Source
 * <p>
 * Persists and retrieves {@link Login} and {@link User} from Persistent storage with SharedPreferences
 */
public class UserDisk {

    public final SharedPreferencesModule sharedPreferencesModule;
    public final JsonModule jsonModule;

    // Keys for shared prefs
    //@formatter:off
    public final String SHARED_PREFS_JSON_KEY_LOGIN    = "shared.prefs.de.fenrevia.pp_newsapp.login";
    /**
     * Login and user are stored as JSON strings; username and password are stored as the values
     * passed to saveCredentials.
     */
    public final String SHARED_PREFS_JSON_KEY_USER     = "shared.prefs.de.fenrevia.pp_newsapp.user";
    public final String SHARED_PREFS_KEY_USERNAME      = "shared.prefs.de.fenrevia.pp_newsapp.username";
    public final String SHARED_PREFS_KEY_PASSWORD      = "shared.prefs.de.fenrevia.pp_newsapp.password";
    //@formatter:on

    public UserDisk(final JsonModule jsonModule, final SharedPreferencesModule sharedPreferencesModule) {
        this.jsonModule = jsonModule;
        this.sharedPreferencesModule = sharedPreferencesModule;
    }

    public Tuple<String, String> getCredentials() {
        // Either value is null when nothing was saved; the Tuple carries the nulls through.
        String username = sharedPreferencesModule.getStringSynchronously(SHARED_PREFS_KEY_USERNAME, null);
        String password = sharedPreferencesModule.getStringSynchronously(SHARED_PREFS_KEY_PASSWORD, null);
        return new Tuple<>(username, password);
    }

    public void saveCredentials(String username, String password) {
        sharedPreferencesModule.putStringSynchronously(SHARED_PREFS_KEY_USERNAME, username);
        sharedPreferencesModule.putStringSynchronously(SHARED_PREFS_KEY_PASSWORD, password);
    }

    //@formatter:off
    public Single<Login> save(final Login login) {
        return Single.fromCallable(() -> {
            String json = jsonModule.toJson(login);
            sharedPreferencesModule.putStringSynchronously(SHARED_PREFS_JSON_KEY_LOGIN, json);
            return login;
        });
    }
    //@formatter:on

    public Maybe<Login> getLogin() {
        return Maybe.create(emitter -> {
            // The empty default marks "nothing stored" and yields an empty Maybe, so the
            // repository falls through to the server.
            String json = sharedPreferencesModule.getStringSynchronously(SHARED_PREFS_JSON_KEY_LOGIN, "");
            if (!json.isEmpty()) {
                // A parse exception thrown inside Maybe.create reaches the subscriber as onError.
                Login login = jsonModule.fromJson(json, Login.class);
                emitter.onSuccess(login);
            }
            emitter.onComplete();
        });
    }

    //@formatter:off
    public Single<User> save(final User user) {
        return Single.fromCallable(() -> {
            String json = jsonModule.toJson(user);
            sharedPreferencesModule.putStringSynchronously(SHARED_PREFS_JSON_KEY_USER, json);
            return user;
        });
    }
    //@formatter:on

    public Completable clearDisk(boolean hardClear) {
        return Completable.create(emitter -> {
            // Cookies are overwritten first, then the session keys are removed.
            maybeClearUserDataCookies();
            sharedPreferencesModule.removeSynchronously(SHARED_PREFS_JSON_KEY_USER);
            sharedPreferencesModule.removeSynchronously(SHARED_PREFS_JSON_KEY_LOGIN);
            sharedPreferencesModule.removeSynchronously("USER_ACCESS_TOKEN");
            // Access token and ressort selection go on every clear; this key uses the asynchronous
            // remove, unlike the others.
            sharedPreferencesModule.remove("ressortSelectedByUserAction");
            // A hard clear also removes both pairs of credential keys: the literal USER_NAME and
            // USER_PASSWORD keys and the two constants used by saveCredentials.
            if (hardClear) {
                sharedPreferencesModule.removeSynchronously("USER_NAME");
                sharedPreferencesModule.removeSynchronously("USER_PASSWORD");
                sharedPreferencesModule.removeSynchronously(SHARED_PREFS_KEY_USERNAME);
                sharedPreferencesModule.removeSynchronously(SHARED_PREFS_KEY_PASSWORD);
            }
            emitter.onComplete();
        });
    }

    /**
     * Overwrites the token, user id and subscriber cookies with empty values for the configured
     * cookie domain rather than deleting them.
     */
    public final void maybeClearUserDataCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        String domainUrl = App.getFirebaseDataHolder().config.cookieDomain;
        String authCookieName = "pp_token";
        String userIdCookieName = "pp_user_id";
        String subscriberCookieName = "pp_subscriber";
        String userIdCookieValue = "";
        String authCookieValue = "";
        cookieManager.setCookie(domainUrl, String.format("%s=%s", userIdCookieName, userIdCookieValue));
        cookieManager.setCookie(domainUrl, String.format("%s=%s", authCookieName, authCookieValue));
        cookieManager.setCookie(domainUrl, String.format("%s=%s", subscriberCookieName, ""));
    }

}
