/*
 * Decides when to show a store-rating dialog and records the user's answer in shared preferences.
 * checkIntervalAndMaybeShowRatingPopup reads the flags "isArticleRead", "appRated" and "ignore"
 * plus the stored hour stamp "time". Only once the configured interval has passed does it build
 * the dialog through showRatingDialog, whose three buttons lead to rateNow, rateLater and skip.
 * All texts and the interval in days are copied from the rating config at construction. The
 * context is held weakly, so a dialog appears only while that context is still reachable.
 */
package de.fenrevia.pp_newsapp.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager;

import java.lang.ref.WeakReference;
import java.util.Date;

public class AppRate {
    public final int timeInterval;
    public final String titleText;
    public final String descriptionText;
    public final String rateButtonText;
    public final String skipButtonText;
    public final String ignoreButtonText;
    /**
     * Weak so this object does not keep a screen context alive; once it is cleared, the check
     * skips the dialog and leaves "time" untouched, so the next call tries again.
     */
    public final WeakReference<Context> contextWeakReference;

    public final SharedPreferencesModule sharedPreferencesModule;
    public Dialog appRatingDialog;

    public AppRate(ConfigurationManager.AppRatingConfig appRatingConfig, Context context, SharedPreferencesModule sharedPreferencesModule) {
        titleText = appRatingConfig.getFirebaseConfigAppRate().title;
        descriptionText = appRatingConfig.getFirebaseConfigAppRate().description;
        rateButtonText = appRatingConfig.getFirebaseConfigAppRate().rateButtonText;
        skipButtonText = appRatingConfig.getFirebaseConfigAppRate().skipButtonText;
        ignoreButtonText = appRatingConfig.getFirebaseConfigAppRate().ignoreButtonNext;
        timeInterval = appRatingConfig.getFirebaseConfigAppRate().timeInterval;
        contextWeakReference = new WeakReference<>(context);
        this.sharedPreferencesModule = sharedPreferencesModule;
    }

    /**
     * Method to check user's conditions and decides if we want to display pop up.
     */
    public void checkIntervalAndMaybeShowRatingPopup() {
        // Whole hours since the epoch; the stored "time" uses the same unit and timeInterval
        // counts days, hence the multiplication by 24 below, e.g. an interval of 7 needs 168 hours
        // to pass.
        long todayTime = new Date(System.currentTimeMillis()).getTime() / 1000 / 60 / 60;
        boolean isAppRated = sharedPreferencesModule.getBooleanSynchronously("appRated");
        long previousTime = sharedPreferencesModule.getLongSynchronously("time", 0);
        boolean isIgnore = sharedPreferencesModule.getBooleanSynchronously("ignore");
        boolean isArticleRead = sharedPreferencesModule.getBooleanSynchronously("isArticleRead");
        if (isArticleRead && Util.isUserLoggedIn() && !isAppRated && !isIgnore) {
            // A previousTime of 0 means no stamp yet, so the first qualifying call only stores the
            // current hour and never shows the dialog; after a dialog is shown the stamp is reset,
            // so the next prompt waits another full interval.
            if (todayTime - previousTime >= timeInterval * 24 && previousTime != 0) {
                Context context = this.contextWeakReference.get();
                if (context != null) {
                    showRatingDialog(context);
                    sharedPreferencesModule.putLongSynchronously("time", todayTime);
                }

            } else if (previousTime == 0) {
                sharedPreferencesModule.putLongSynchronously("time", todayTime);
            }
        }
    }

    /**
     * Static so callers need no instance; it reaches the preferences through the app component
     * instead of a passed module.
     */
    public static void setArticleRead() {
        App.getComponent().getDataModule().getSharedPreferencesModule().putBooleanSynchronously("isArticleRead", true);
    }

    public final void showRatingDialog(final Context context) {
        appRatingDialog = new Dialog(context);
        // Not cancelable, so back or an outside tap cannot close it; the user has to press one of
        // the three buttons.
        appRatingDialog.setCancelable(false);
        appRatingDialog.setContentView(R.layout.rating_dialog);

        TextView rateNow = appRatingDialog.findViewById(R.id.rate_now);
        rateNow.setText(rateButtonText);
        rateNow.setOnClickListener(v -> rateNow(context));

        TextView rateLatter = appRatingDialog.findViewById(R.id.rate_latter);
        rateLatter.setText(skipButtonText);
        rateLatter.setOnClickListener(v -> rateLater());

        TextView ignore = appRatingDialog.findViewById(R.id.skip_button);
        ignore.setText(ignoreButtonText);
        ignore.setOnClickListener(v -> skip());

        TextView title = appRatingDialog.findViewById(R.id.app_rating_headline);
        title.setText(titleText);

        TextView description = appRatingDialog.findViewById(R.id.app_rating_explanation);
        description.setText(descriptionText);

        appRatingDialog.show();
    }

    public final void rateNow(Context context) {
        try {
            appRatingDialog.dismiss();
            // Tries the store app's market URI first; if no activity handles it,
            // ActivityNotFoundException leads to the web store page instead, and either way
            // "appRated" becomes true, which stops all later prompts.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
            sharedPreferencesModule.putBooleanSynchronously("appRated", true);
        } catch (ActivityNotFoundException a) {
            appRatingDialog.dismiss();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
            sharedPreferencesModule.putBooleanSynchronously("appRated", true);
        }
    }

    /**
     * Only closes the dialog and writes no flag, so the prompt comes back after the next interval.
     */
    public final void rateLater() {
        if (appRatingDialog != null) {
            appRatingDialog.dismiss();
        }
    }

    /**
     * Setting "ignore" stops the prompt for good, just as having rated does.
     */
    public final void skip() {
        if (appRatingDialog != null) {
            appRatingDialog.dismiss();
            sharedPreferencesModule.putBooleanSynchronously("ignore", true);
        }
    }
}
