// Stand-in for Firebase Remote Config: fetches the values from the stub backend's /remote-config.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> activeValues = new HashMap<>();
    private Map<String, String> fetchedValues;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    // Like the real SDK, a value that is not a String is kept as its toString().
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    // Always asks the server; the task fails when the request does.
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        // The request runs on the calling thread, and the returned task is already complete,
        // unlike the SDK, whose fetch task completes later. minimumFetchIntervalInSeconds is never
        // read, whereas the SDK keeps using the values it already has when they were fetched
        // within that interval.
        String url = System.getProperty("stub.backend.url", "http://127.0.0.1:8080") + "/remote-config";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int timeout = (int) Math.min(Integer.MAX_VALUE, getFetchTimeoutInSeconds() * 1000);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            try {
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    return Tasks.forException(new FirebaseException("Remote Config fetch failed: HTTP " + code));
                }
                Map<String, String> values;
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    values = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
                }
                synchronized (this) {
                    fetchedValues = values != null ? values : new HashMap<>();
                }
                return Tasks.forResult(null);
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JsonParseException e) {
            return Tasks.forException(new FirebaseException("Remote Config fetch failed: " + e.getMessage(), e));
        }
    }

    // Answers true when fetched values were made active, false when there was nothing new.
    public synchronized Task<Boolean> activate() {
        if (fetchedValues == null) {
            return Tasks.forResult(false);
        }
        activeValues = fetchedValues;
        fetchedValues = null;
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        String value = activeValues.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value != null ? value : "";
    }

    private synchronized long getFetchTimeoutInSeconds() {
        return settings.getFetchTimeoutInSeconds();
    }
}
