/*
 * Appends a fixed app version, version name and "android" OS as query parameters to the URL of
 * every GET request, whatever its letter case, before passing it on. Requests with other methods
 * go through with an unchanged URL.
 */
package de.fenrevia.pp_newsapp.component.module.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class QueryInterceptor implements Interceptor{

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder builder = request.url().newBuilder();
        HttpUrl url;

        if (request.method().toLowerCase().equals("get")) {

            // addQueryParameter appends, so a URL that already has a "version" parameter ends up
            // with two.
            url = builder
                    .addQueryParameter("version", String.valueOf(565))
                    .addQueryParameter("versionName", "4.8.12")
                    .addQueryParameter("os", "android")
                    .build();
        } else {
            url = builder.build();
        }

        return chain.proceed(request.newBuilder().url(url).build());
    }

}
