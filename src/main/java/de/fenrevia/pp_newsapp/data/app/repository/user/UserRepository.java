/*
 * Coordinates the memory cache, disk and server sources for login and user, chosen by a
 * DataSourceStrategy, and holds the current user and the purchase-sync state. loginAndGetUser
 * chains login with getUser through the returned access token; server results are written to disk
 * and then to the cache. The class also clears stored data and sends Play purchases to the server
 * to obtain an auth cookie, using a flag so that sends do not overlap.
 */
package de.fenrevia.pp_newsapp.data.app.repository.user;

import com.android.billingclient.api.Purchase;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.data.api.postmodel.LoginPostModel;
import de.fenrevia.pp_newsapp.data.app.model.login.Login;
import de.fenrevia.pp_newsapp.data.app.model.user.PurchaseSyncPostModel;
import de.fenrevia.pp_newsapp.data.app.model.user.User;
import de.fenrevia.pp_newsapp.data.app.repository.DataSourceStrategy;
import de.fenrevia.pp_newsapp.presentation.lib.Tuple;
import de.fenrevia.pp_newsapp.util.CookieHelper;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import timber.log.Timber;

/**
 * The 3 Data Sources have different strategies to fetch and persist data
 * <p>
 * You can get {@link User} and {@link Login} from:
 * 1. Memory cache
 * 2. Disk
 * 3. Cloud
 * <p>
 * You can persist/save {@link User} and {@link Login} to:
 * 1. Memory cache
 * 2. Disk (if new data is fetched)
 * <p>
 */
public class UserRepository {

    public final UserCloud cloud;
    public final UserDisk disk;
    public final UserCache cache;
    /**
     * Device id sent with every user fetch.
     */
    public final String deviceId;

    /**
     * Changed only through setCurrentUser, which also refreshes cookies and tracking attributes.
     */
    public User currentUser = null;
    /**
     * True while a purchase sync is in flight; cleared in both onSuccess and onError.
     */
    public boolean isSendingPurchaseData = false;
    /**
     * Flag set by callers through the setter; this class only stores and returns it.
     */
    public boolean loadingCurrentUser;

    public UserRepository(final UserCloud cloud, final UserDisk disk,
                   final UserCache cache, final String deviceId) {
        this.cloud = cloud;
        this.disk = disk;
        this.cache = cache;
        this.deviceId = deviceId;
    }

    public boolean isLoadingCurrentUser() {
        return loadingCurrentUser;
    }

    public void setLoadingCurrentUser(boolean loadingCurrentUser) {
        this.loadingCurrentUser = loadingCurrentUser;
    }

    public Single<User> loginAndGetUser(final DataSourceStrategy strategy,
                                 final UserUseCase.DataHolder dataHolder) {
        Timber.v("Loggin in with %s", dataHolder.toString());
        //@formatter:off
        String appId = dataHolder.loginPostModel.appendAppId ? dataHolder.loginPostModel.appId : null;

        // The user fetch waits for the login, since it is authorized with the access token the
        // login returns.
        return login(strategy, dataHolder.endpointLogin, dataHolder.loginPostModel)
                .flatMap(login -> getUser(dataHolder.endpointUser, login.accessToken, appId));
        //@formatter:on
    }

    public Tuple<String, String> getCredentials() {
        return disk.getCredentials();
    }

    public final Single<Login> login(final DataSourceStrategy strategy, final String absolutePath,
                                final LoginPostModel loginPostModel) {
        //@formatter:off
        if (strategy.equals(DataSourceStrategy.CLOUD_ONLY)) {
            return getLoginFromServerAndPersist(absolutePath, loginPostModel);
        } else if (strategy.equals(DataSourceStrategy.TEST_CACHE_ONLY)) {
            return getLoginFromCacheOnly();
        } else if (strategy.equals(DataSourceStrategy.TEST_DISK_ONLY)) {
            return getLoginFromDiskOnly();
        } else { // CACHE_DISK_OR_SERVER
            return getLoginFromCacheOrDiskOrServerAndPersist(absolutePath, loginPostModel);
        }
        //@formatter:on
    }

    /**
     * Queries the server directly, saves the credentials
     * and persists the login to disk and memory cache
     */
    public final Single<Login> getLoginFromServerAndPersist(final String absolutePath,
                                                       final LoginPostModel loginPostModel) {
        //@formatter:off
        return cloud.login(absolutePath, loginPostModel)
                .doOnSuccess(login -> disk.saveCredentials(loginPostModel.username, loginPostModel.password))
                .flatMap(disk::save)
                .flatMap(cache::save);
        //@formatter:on
    }

    /**
     * Tries the memory cache first, then the disk, then the server
     */
    public final Single<Login> getLoginFromCacheOrDiskOrServerAndPersist(final String absolutePath, final LoginPostModel loginPostModel) {
        //@formatter:off
        return cache
                .getLogin()
                .switchIfEmpty(disk.getLogin().doOnSuccess(login -> cache.save(login).subscribe()))
                .switchIfEmpty(getLoginFromServerAndPersist(absolutePath, loginPostModel).doOnSuccess(login -> disk.save(login).flatMap(cache::save)));
        //@formatter:on
    }

    /**
     * Stores the access token and fetches the user from the server
     */
    public final Single<User> getUser(final String absolutePath, String accessToken, String appId) {
        // The token is stored before the fetch, where signUserData later reads it.
        if (accessToken != null) {
            storeUserAccessToken(accessToken);
            return getUserFromServerAndPersist(absolutePath, accessToken, appId);
        }
        return Single.fromCallable(() -> null);
    }

    public Single<String> signUserData() {
        return cloud.signUserData();
    }

    public final void storeUserAccessToken(String accessToken) {
        App.getComponent().getDataModule().getSharedPreferencesModule().putStringSynchronously("USER_ACCESS_TOKEN", accessToken);
    }

    /**
     * Get the data from server, then store it to disk, then in memory cache
     */
    public final Single<User> getUserFromServerAndPersist(final String absolutePath,
                                                     final String accessToken, final String appId) {
        //@formatter:off
        return cloud.get(absolutePath, accessToken, deviceId, appId).flatMap(disk::save)
                .flatMap(cache::save);
        //@formatter:on
    }

    public void setCurrentUser(User user) {
        currentUser = user;
        // Cookies and tracking attributes are updated after every change, including a change to
        // null.
        CookieHelper.getInstance().adjustCookies();
        App.getComponent().getDataModule().getTrackingRepository().setCleverPushAttributes();
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public Completable clearAllSavedData() {
        // The auth cookie is emptied at once, while disk and cache clearing wait for subscription;
        // the hard clear also drops the saved credentials.
        CookieHelper.getInstance().setAuthCookie("");
        return clearDisk(true).andThen(clearCache());
    }

    /**
     * Clear the data from cache
     */
    public final Completable clearCache() {
        return cache.clear();
    }

    /**
     * Clear the data from disk
     */
    public final Completable clearDisk(boolean hardClear) {
        return disk.clearDisk(hardClear);
    }

    public final Single<Login> getLoginFromDiskOnly() {
        // toSingle turns an empty Maybe into a NoSuchElementException error.
        return disk.getLogin().toSingle();
    }

    public final Single<Login> getLoginFromCacheOnly() {
        return cache.getLogin().toSingle();
    }

    /**
     * Sends the purchase data to the server and returns whether a request was started.
     * The callback also runs on failure and when no request is needed.
     *
     * @param purchase
     */
    public boolean sendPurchaseData(Purchase purchase, Runnable onSuccess) {
        // The only early return in which the callback is not run: a sync is already in flight.
        if (isSendingPurchaseData) {
            return false;
        }
        // When the auth cookie is not due for renewal, no request is made and the callback runs at
        // once.
        if (!CookieHelper.getInstance().isTimeToRenewAuthCookie()) {
            onSuccess.run();
            return false;
        }
        String purchaseToken = purchase.getPurchaseToken();
        String productId = null;
        // Only the first product is used; with products ["a", "b"], "a" is sent.
        if (!purchase.getProducts().isEmpty()) {
            productId = purchase.getProducts().get(0);
        }

        // Without a product id or a purchase token no request is made; the callback runs and false
        // is returned.
        if (productId != null && !productId.isEmpty() && purchaseToken != null) {
            isSendingPurchaseData = true;
            PurchaseSyncPostModel postModel = new PurchaseSyncPostModel(productId, purchaseToken, App.getApplication().getPackageName());
            // Both the subscription and the observer run on the IO scheduler, so the observer
            // callbacks run off the main thread.
            cloud.sendPurchaseData(postModel)
                    .subscribeOn(App.getComponent().getThreadingModule().getIoScheduler())
                    .observeOn(App.getComponent().getThreadingModule().getIoScheduler())
                    .subscribe(new SingleObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(String authToken) {
                            isSendingPurchaseData = false;
                            // A null or empty token clears the flag but leaves the cookie
                            // unchanged and does not run the callback.
                            if (authToken != null && !authToken.isEmpty()) {
                                CookieHelper.getInstance().setAuthCookie(authToken);
                                onSuccess.run();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            isSendingPurchaseData = false;
                            if (e != null) {
                                e.printStackTrace();
                            }
                            // On error the auth cookie is emptied and the callback still runs.
                            CookieHelper.getInstance().setAuthCookie("");
                            onSuccess.run();
                        }
                    });
            return true;
        } else {
            onSuccess.run();
            return false;
        }
    }

}
