/*
 * Retrofit calls for the login token: both POST to a URL given per call, one with a serialized
 * request body.
 */
package de.fenrevia.pp_newsapp.data.api.service;

import de.fenrevia.pp_newsapp.data.api.model.login.ApiLogin;
import de.fenrevia.pp_newsapp.data.api.postmodel.LoginPostModel;

import java.util.Map;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * DefaultHeaderInterceptor tells the two calls apart by method name, so keep the names.
 */
public interface LoginService {

    @POST
    Single<ApiLogin> login(@Url String url, @Body LoginPostModel loginPostModel);

    @FormUrlEncoded
    @POST
    Single<ApiLogin> loginUrlEncoded(@Url String url, @FieldMap Map<String, String> fields);
}
