/*
 * Adds default headers to each outgoing OkHttp request: a German Accept-Language, a User-Agent
 * made of the system "http.agent" property plus a suffix from shared preferences, and a Basic
 * Authorization header built from the flavor's configured credentials when the request has none.
 * For a Retrofit method named loginUrlEncoded, in any letter case, the Authorization header is
 * added only if the flavor configuration enables it. getMethodName finds that method through the
 * Retrofit Invocation tag on the call's request.
 */
package de.fenrevia.pp_newsapp.component.module.interceptor;

import android.util.Base64;

import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.util.FlavorConfigurator;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Invocation;

public class DefaultHeaderInterceptor implements Interceptor{

    /**
     * Cached preference value. Null means it has not been loaded yet, so the first request reads
     * it and later requests reuse it.
     */
    public String userAgentSuffix = null;

    @Override
    public Response intercept(Chain chain) throws IOException {

        if ( userAgentSuffix == null ){
			userAgentSuffix = App.getComponent().getDataModule().getSharedPreferencesModule().getStringSynchronously("User-Agent", "");
        }
        String userAgent = System.getProperty("http.agent") + "; " +  userAgentSuffix;

        Request request = chain.request();

        // generate a basic authorization header if none is present
        String authorizationHeaderValue = null;
        // A request that already carries a non-empty Authorization header leaves
        // authorizationHeaderValue null, so no second one is added below.
        if ( (request.header("Authorization") == null) || request.header("Authorization").isEmpty()){
            if (!FlavorConfigurator.Companion.configuration().baseAuth().isEmpty()){
                // NO_WRAP keeps the Base64 output on one line, so no line break ends up inside the
                // header value.
                authorizationHeaderValue = "Basic " + Base64.encodeToString(FlavorConfigurator.Companion.configuration().baseAuth().getBytes(), Base64.NO_WRAP);
            }
        }

        // addHeader appends rather than replaces, so a request that already sets either header
        // sends both values.
        Request.Builder headerBuilder = request.newBuilder()
                .addHeader("Accept-Language", "de-DE")
                .addHeader("User-Agent", userAgent);

        if ( authorizationHeaderValue != null ) {
            if ("loginUrlEncoded".equalsIgnoreCase(this.getMethodName(chain))){
                if (FlavorConfigurator.Companion.configuration().addAuthHeaderForLoginRequest()){
                    headerBuilder = headerBuilder.addHeader("Authorization", authorizationHeaderValue);
                }
            } else {
                headerBuilder = headerBuilder.addHeader("Authorization", authorizationHeaderValue);
            }
        }

        return chain.proceed(headerBuilder.build());
    }

    /**
     * Returns the Java name of the Retrofit service method behind the call. It returns "" when the
     * request has no Invocation tag, which never matches the login check.
     */
    public final String getMethodName(Chain chain){
        Invocation invocationTag = chain.call().request().tag(Invocation.class);

        if (invocationTag == null){
            return "";
        }

        return invocationTag.method().getName();
    }

}
