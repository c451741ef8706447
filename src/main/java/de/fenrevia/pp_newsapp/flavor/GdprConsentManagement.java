/*
 * Consent handling backed by app preferences. A single dialog choice writes the same boolean to
 * every vendor key and sets a "choice stored" marker. The tracking checks, the page parameter, the
 * cookie and the exported JSON all read those keys back. createInstance shows the dialog only
 * while the marker is missing, and clearData removes the keys so that the dialog appears again.
 * The choice is also passed to CleverPush, and the methods tied to the external consent SDK return
 * false or do nothing.
 */
package de.fenrevia.pp_newsapp.flavor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.cleverpush.CleverPush;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own consent screen: one choice for all vendors, kept in the app preferences under the
 * vendors' tracking keys, so the tracking switches and this screen share the same state. The
 * Traffective CMP is not used by this flavor.
 */
public class GdprConsentManagement implements ConsentManagement {

    /**
     * This order is the order of the consent parameter and the JSON entries; each key is also the
     * preference key read by one tracking check.
     */
    public static final String[] VENDOR_KEYS = {"ivw", "googleAndFirebaseAnalytics", "alteTra", "cleverpush"};
    public static final String CONSENT_CHOICE_STORED_KEY = "consent_choice_stored";

    public final SharedPreferencesModule sharedPreferencesModule;

    public GdprConsentManagement(SharedPreferencesModule sharedPreferencesModule) {
        this.sharedPreferencesModule = sharedPreferencesModule;
    }

    @Override
    public void openConsentScreen(Context context, Runnable doneCallback) {
        // Not cancelable, so the dialog closes only through one of the two buttons, and each of
        // them stores a choice and runs the callback.
        new AlertDialog.Builder(context)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_text)
                .setCancelable(false)
                .setPositiveButton(R.string.consent_accept_all, (dialog, which) -> storeChoice(true, doneCallback))
                .setNegativeButton(R.string.consent_only_necessary, (dialog, which) -> storeChoice(false, doneCallback))
                .show();
    }

    /**
     * Asks only while no choice is stored; otherwise the callback runs at once.
     */
    @Override
    public void createInstance(Object support, Runnable doneCallback, boolean createAccount) {
        // Once the marker is set, the callback runs before this method returns; otherwise it runs
        // later, from a dialog button.
        if (sharedPreferencesModule.getBooleanSynchronously(CONSENT_CHOICE_STORED_KEY)) {
            if (doneCallback != null) {
                doneCallback.run();
            }
        } else {
            // support must be a Context, and it has to be one that can show a dialog window, such
            // as an Activity.
            openConsentScreen((Context) support, doneCallback);
        }
    }

    public final void storeChoice(boolean acceptAll, Runnable doneCallback) {
        for (String vendor : VENDOR_KEYS) {
            // Vendors are written before the marker, so the marker is set only after every vendor
            // has its value.
            sharedPreferencesModule.putBooleanSynchronously(vendor, acceptAll);
        }
        sharedPreferencesModule.putBooleanSynchronously(CONSENT_CHOICE_STORED_KEY, true);
        // CleverPush keeps its own consent flag, as the tracking switch does.
        CleverPush.getInstance(App.getApplication()).setTrackingConsent(acceptAll);
        if (doneCallback != null) {
            doneCallback.run();
        }
    }

    /**
     * The accepted vendors as "consent=ivw,alteTra", handed to article pages as URL anchor.
     */
    @Override
    public String getCMPParameter(Context context) {
        List<String> accepted = new ArrayList<>();
        for (String vendor : VENDOR_KEYS) {
            // A vendor that was never stored counts as declined; if none is accepted, the result
            // is just "consent=" with nothing after it.
            if (sharedPreferencesModule.getBooleanSynchronously(vendor, false)) {
                accepted.add(vendor);
            }
        }
        return "consent=" + TextUtils.join(",", accepted);
    }

    @Override
    public boolean isTraffectiveSdkEnabled() {
        return false;
    }

    @Override
    public boolean isFirebaseAnalyticsTrackingActivated() {
        return sharedPreferencesModule.getBooleanSynchronously("googleAndFirebaseAnalytics", false);
    }

    @Override
    public boolean isIVWTrackingActivated() {
        return sharedPreferencesModule.getBooleanSynchronously("ivw", false);
    }

    @Override
    public boolean isPianoTrackingActivated() {
        return sharedPreferencesModule.getBooleanSynchronously("alteTra", false);
    }

    @Override
    public JSONObject exportCachedVendorConsent() {
        JSONObject vendorConsent = new JSONObject();
        try {
            for (String vendor : VENDOR_KEYS) {
                // An unset vendor is exported as false.
                vendorConsent.put(vendor, sharedPreferencesModule.getBooleanSynchronously(vendor, false));
            }
        } catch (JSONException e) {
            // A failing put is only logged, and the object is returned with the entries put so
            // far.
            e.printStackTrace();
        }
        return vendorConsent;
    }

    @Override
    public boolean isCleverpushTrackingActivated() {
        return sharedPreferencesModule.getBooleanSynchronously("cleverpush", false);
    }

    /**
     * Forgets the choice, so the next createInstance asks again.
     */
    @Override
    public void clearData() {
        for (String vendor : VENDOR_KEYS) {
            // The keys are removed rather than set to false, so every read falls back to its
            // default of false.
            sharedPreferencesModule.removeSynchronously(vendor);
        }
        sharedPreferencesModule.removeSynchronously(CONSENT_CHOICE_STORED_KEY);
    }

    @Override
    public void maybeSetActivityFocusManuallyForTraffective(Activity activity) {
    }

    @Override
    public void maybeHandleTraffectiveCMPCookie(CookieManager cookieManager, Context context) {
    }

    /**
     * Sets the consent cookie for the page before it loads.
     */
    @Override
    public void maybeShareConsent(WebView mWebView) {
        // Without a URL there is nothing to scope the cookie to, so nothing is set.
        String url = mWebView != null ? mWebView.getUrl() : null;
        if (url != null) {
            // The cookie value is the same "consent=..." text as the page parameter.
            CookieManager.getInstance().setCookie(url, getCMPParameter(mWebView.getContext()));
        }
    }
}
