/*
 * Keeps the last Login and User in memory and exposes reads and writes as RxJava sources, so they
 * chain with the disk and server sources in the repository. The fields change only when the
 * returned Single or Completable is subscribed.
 */
package de.fenrevia.pp_newsapp.data.app.repository.user;

import de.fenrevia.pp_newsapp.data.app.model.login.Login;
import de.fenrevia.pp_newsapp.data.app.model.user.User;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

public class UserCache {

    /**
     * In-memory cache for {@link Login}
     */
    public Login cachedLogin = null;

    //  this is the in-memory cache for {@link User}
    public User cachedUser = null;

    public UserCache() {
    }

    public Single<Login> save(final Login login) {
        //@formatter:off
        return Single.fromCallable(() -> {
            cachedLogin = login;
            return login;
        });
        //@formatter:on
    }

    /**
     * Emits the cached login if one is set and otherwise completes empty, which lets callers fall
     * through with switchIfEmpty; onComplete after onSuccess has no effect.
     */
    public Maybe<Login> getLogin() {
        //@formatter:off
        return Maybe.create(emitter -> {
            Login login = cachedLogin;
            if (login != null) {
                emitter.onSuccess(login);
            }
            emitter.onComplete();
        });
        //@formatter:on
    }

    //@formatter:off
    public Single<User> save(final User user) {
        return Single.fromCallable(() -> {
            cachedUser = user;
            return user;
        });
    }
    //@formatter:on

    public Completable clear() {
        // Resets both fields together, once subscribed.
        return Completable.fromCallable(() -> {
            cachedLogin = null;
            cachedUser = null;
            return true;
        });
    }
}
