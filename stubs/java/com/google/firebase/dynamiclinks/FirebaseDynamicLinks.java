// Stand-in for Firebase Dynamic Links: a dynamic link is an intent's data Uri on a Dynamic Links domain
// (a host ending in .page.link); its deep link is the one carried in its "link" query parameter.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    // Completes with null when the intent carries no dynamic link.
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent.getData();
        String host = data == null ? null : data.getHost();
        String link = host != null && host.endsWith(".page.link") ? data.getQueryParameter("link") : null;
        return Tasks.forResult(link != null ? new PendingDynamicLinkData(Uri.parse(link)) : null);
    }
}
