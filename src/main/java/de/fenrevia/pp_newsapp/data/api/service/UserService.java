/*
 * Retrofit calls for the user account, each to a URL given per call: fetch the user with an
 * Authorization header and deviceId and appId query parameters, post user data for signing, and
 * post purchase data for syncing.
 */
package de.fenrevia.pp_newsapp.data.api.service;

import de.fenrevia.pp_newsapp.data.api.model.user.ApiUser;
import de.fenrevia.pp_newsapp.data.app.model.user.PurchaseSyncPostModel;
import de.fenrevia.pp_newsapp.data.app.model.user.SignUserDataParams;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * signUserData and syncPurchaseData answer plain text.
 */
public interface UserService {

    @GET
    Single<ApiUser> getUser(@Url String url, @Header("Authorization") String authorization, @Query("deviceId") String deviceId, @Query("appId") String appId);

    @POST
    Single<String> signUserData(@Url String url, @Header("Authorization") String authorization, @Body SignUserDataParams params);

    @POST
    Single<String> syncPurchaseData(@Url String url, @Body PurchaseSyncPostModel postModel);
}
