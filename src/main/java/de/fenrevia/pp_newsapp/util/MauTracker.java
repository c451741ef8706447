/*
 * Sends at most one monthly-active-user ping per calendar month and remembers the last successful
 * month in shared preferences. trackMauLocal reads the stored stamp, and when it is missing or
 * shouldTrack finds it older than the current month, sendTrackRequest fires an asynchronous GET.
 * Only a successful response calls writeNewTimestamp, so a failed or rejected request keeps the
 * old stamp and the next trackMauLocal call tries again. The stamp is the text month/year, with
 * Calendar's zero-based month.
 */
package de.fenrevia.pp_newsapp.util;

import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;

import java.util.Calendar;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

import timber.log.Timber;

public class MauTracker {

    /**
     * Preference key that holds the month/year stamp of the last successful ping.
     */
    private static final String LAST_MAU_TRACKING_DATE_STAMP_KEY = "lastMauTrackingDateStamp";
    private static final String RETROFIT_BASE_URL = "https://mau-counter.example";
    private static final String TRACKING_ENDPOINT = "countMau";
    private static final String ACCESS_KEY = "<ACCESS_KEY>";
    private static final String PLATFORM = "android";

    public void trackMauLocal(String appTrackingKey, SharedPreferencesModule sharedPreferencesModule) {
        String lastMauTrackingDateStamp = sharedPreferencesModule
                .getStringSynchronously(LAST_MAU_TRACKING_DATE_STAMP_KEY);
        // The preferences module returns this marker text for a key that was never written, so no
        // ping has succeeded yet.
        if (lastMauTrackingDateStamp.equals("shared.preferences.keyNotFound")) {
            sendTrackRequest(appTrackingKey, sharedPreferencesModule);
        } else {
            if (shouldTrack(lastMauTrackingDateStamp)) {
                sendTrackRequest(appTrackingKey, sharedPreferencesModule);
            }
        }
    }

    public final void sendTrackRequest(String appTrackingKey, SharedPreferencesModule sharedPreferencesModule) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .baseUrl(RETROFIT_BASE_URL)
                .build();
        TrackMauService mauService = retrofit.create(TrackMauService.class);
        // The absolute URL is passed through @Url, so Retrofit uses it as given rather than
        // resolving it against the base URL.
        String url = RETROFIT_BASE_URL + "/" + TRACKING_ENDPOINT +
                "?accessKey=" + ACCESS_KEY +
                "&applicationId=" + appTrackingKey +
                "&platform=" + PLATFORM;
        mauService.trackMau(url).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Non-2xx responses are dropped without logging, and only transport failures reach
                // onFailure.
                if (response.isSuccessful()) {
                    writeNewTimestamp(sharedPreferencesModule);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(t);
            }
        });
    }

    public final void writeNewTimestamp(SharedPreferencesModule sharedPreferencesModule) {
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        sharedPreferencesModule.putStringSynchronously(LAST_MAU_TRACKING_DATE_STAMP_KEY,
                month + "/" + year);
    }

    /**
     * Returns true when the stored year is earlier than now, or when the stored month is earlier
     * than the current month. For example, a stored 4/Y in month 5 of year Y gives true, and a
     * stored 5/Y in that month gives false. A stamp without a slash, or with non-numeric parts,
     * throws from the index or the parse.
     */
    public final boolean shouldTrack(String lastMauTrackingDateStamp) {
        boolean shouldTrack = false;
        String dateStampParts[] = lastMauTrackingDateStamp.split("/");
        int month = Integer.parseInt(dateStampParts[0]);
        int year = Integer.parseInt(dateStampParts[1]);
        Calendar cal = Calendar.getInstance();
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);
        if (year < currentYear) {
            shouldTrack = true;
        } else if (month < currentMonth) {
            shouldTrack = true;
        }
        return shouldTrack;
    }

    public interface TrackMauService {
        @GET
        Call<Void> trackMau(@Url String url);
    }
}
