/*
 * Holds two static helpers: one cleans an article's share URL using the flavor configuration, and
 * one asks the OS whether this app's notifications can be shown.
 */
package de.fenrevia.pp_newsapp.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import de.fenrevia.pp_newsapp.FlavorConfiguration;

import java.util.List;

public class PushUtils {
    /**
     * Refine possible share url of an article.
     * Removes unwanted double slashes and the url parts configured by the flavor.
     */
    public static String refineShareUrl(String shareUrl) {
        // Double-slash cleanup runs only on non-empty URLs that have an http(s) scheme or more
        // than eight characters; shorter strings skip it but still go through the part removal
        // below.
        if (shareUrl != null && !shareUrl.isEmpty() &&
                (shareUrl.startsWith("https://") || shareUrl.startsWith("http://") || shareUrl.length() > 8))
            shareUrl = LayoutUtils.removeUnwantedDoubleSlashes(shareUrl);
        FlavorConfiguration flavorConfiguration = FlavorConfigurator.Companion.configuration();
        if (shareUrl != null) {
            // Each configured part is removed wherever it occurs, in list order, and a null URL
            // comes back as null.
            for (String urlPart : flavorConfiguration.shareUrlPathsToRemove())
                shareUrl = shareUrl.replace(urlPart, "");
        }
        return shareUrl;
    }

    /**
     * Checks whether app notifications are enabled in Android OS settings
     */
    public static boolean areNotificationsEnabledInOS(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager
                    = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.areNotificationsEnabled())
                return false;
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            // On API 26 and later, a single channel set to no importance makes the result false,
            // and an app with no channels counts as enabled.
            return !channels.stream().anyMatch(o -> o.getImportance() == NotificationManager.IMPORTANCE_NONE);
        } else {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(activity);
            return notificationManagerCompat.areNotificationsEnabled();
        }
    }
}
