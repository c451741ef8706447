/*
 * Lazily builds and caches the HTTP stack for the backend: one Retrofit instance on the normalised
 * base URL, an OkHttpClient with a header and a query interceptor, and Retrofit proxies for the
 * structure, ressort, search, user and login APIs. Each getX method builds its object through the
 * matching provideX on the first call and returns the cached field afterwards. The service getters
 * all go through getRetrofitForBackend, so they share one client and one set of interceptors. The
 * fields are public, so a value set from outside is used instead of a built one.
 */
package de.fenrevia.pp_newsapp.component.module;

import de.fenrevia.pp_newsapp.component.module.interceptor.DefaultHeaderInterceptor;
import de.fenrevia.pp_newsapp.component.module.interceptor.QueryInterceptor;
import de.fenrevia.pp_newsapp.data.api.service.LoginService;
import de.fenrevia.pp_newsapp.data.api.service.RessortService;
import de.fenrevia.pp_newsapp.data.api.service.SearchService;
import de.fenrevia.pp_newsapp.data.api.service.StructureService;
import de.fenrevia.pp_newsapp.data.api.service.UserService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NetworkModule {
    public final String baseUrl;
    public Retrofit retrofitForBackend;
    public QueryInterceptor queryInterceptor;
    public HttpLoggingInterceptor loggingInterceptor;
    public DefaultHeaderInterceptor defaultHeaderInterceptor;

    public StructureService structureService;
    public RessortService ressortService;
    public SearchService searchService;
    public UserService userService;
    public LoginService loginService;

    public NetworkModule(String baseUrl) {
        // Backend-Url muss mit "/" enden
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        //set logging policy
        loggingInterceptor = new HttpLoggingInterceptor();
    }

    /**
     * Calling provideRetrofitForBackend directly skips this cache and builds a second Retrofit
     * with its own client.
     */
    public final Retrofit getRetrofitForBackend() {
        if (retrofitForBackend == null) {
            retrofitForBackend = provideRetrofitForBackend();
        }

        return retrofitForBackend;
    }

    public final Retrofit provideRetrofitForBackend() {
        OkHttpClient okHttpClient = getOkHttpClient();

        // Retrofit tries converters in the order added, so scalar bodies such as String go to the
        // scalars converter and the rest to Gson; the RxJava2 adapter lets service methods return
        // Rx types.
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .build();
    }

    public final OkHttpClient getOkHttpClient() {
        // logging interceptor is switched off
        loggingInterceptor = null;
        // Connect and read timeouts are 100000 ms, that is 100 s each; interceptors run in the
        // order added, default headers first and then the query interceptor.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(100000, TimeUnit.MILLISECONDS)
                .readTimeout(100000, TimeUnit.MILLISECONDS)
                .addInterceptor(getDefaultHeaderInterceptor())
                .addInterceptor(getQueryInterceptor());

        if (loggingInterceptor != null) {
            builder.addInterceptor(loggingInterceptor);
        }

        return builder.build();
    }

    /**
     * Cached so that every client built by getOkHttpClient reuses the same header interceptor
     * instance.
     */
    public final DefaultHeaderInterceptor getDefaultHeaderInterceptor() {
        if (defaultHeaderInterceptor == null) {
            defaultHeaderInterceptor = provideDefaultHeaderInterceptor();
        }

        return defaultHeaderInterceptor;
    }

    public final DefaultHeaderInterceptor provideDefaultHeaderInterceptor() {
        return new DefaultHeaderInterceptor();
    }

    public final QueryInterceptor getQueryInterceptor() {
        if (queryInterceptor == null) {
            queryInterceptor = provideQueryInterceptor();
        }

        return queryInterceptor;
    }

    public final QueryInterceptor provideQueryInterceptor() {
        return new QueryInterceptor();
    }

    public StructureService getStructureService() {
        if (structureService == null) {
            structureService = provideStructureService();
        }

        return structureService;
    }

    public final StructureService provideStructureService() {
        // Each provide method creates a new service proxy; only the matching getter caches it.
        return getRetrofitForBackend().create(StructureService.class);
    }

    public RessortService getRessortService() {
        if (ressortService == null) {
            ressortService = provideRessortService();
        }

        return ressortService;
    }

    public final RessortService provideRessortService() {
        return getRetrofitForBackend().create(RessortService.class);
    }

    public SearchService getSearchService() {
        if (searchService == null) {
            searchService = provideSearchService();
        }

        return searchService;
    }

    public final SearchService provideSearchService() {
        return getRetrofitForBackend().create(SearchService.class);
    }

    public UserService getUserService() {
        if (userService == null) {
            userService = provideUserService();
        }

        return userService;
    }

    public final UserService provideUserService() {
        return getRetrofitForBackend().create(UserService.class);
    }

    public LoginService getLoginService() {
        if (loginService == null) {
            loginService = provideLoginService();
        }

        return loginService;
    }

    public final LoginService provideLoginService() {
        return getRetrofitForBackend().create(LoginService.class);
    }
}
