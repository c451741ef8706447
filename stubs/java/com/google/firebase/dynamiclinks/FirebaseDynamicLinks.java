// Stand-in for Firebase Dynamic Links: the link is the data Uri of the intent that started the app, when
// its host is a domain of the config's myCardSettings.allowedUrlsDomains (the dynamic-link domain).
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    // Completes with null when the intent carries no link of the dynamic-link domain.
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri link = intent.getData();
        return Tasks.forResult(link != null && isDynamicLinkDomain(link.getHost()) ? new PendingDynamicLinkData(link) : null);
    }

    private static boolean isDynamicLinkDomain(String host) {
        JsonObject config = JsonParser.parseString(FirebaseRemoteConfig.getInstance().getString("config")).getAsJsonObject();
        if (host == null || !config.has("myCardSettings")) {
            return false;
        }
        for (JsonElement domain : config.getAsJsonObject("myCardSettings").getAsJsonArray("allowedUrlsDomains")) {
            if (host.equals(domain.getAsString())) {
                return true;
            }
        }
        return false;
    }
}
