package de.fenrevia.pp_newsapp.flavor;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Consent hooks whose behaviour depends on the build flavor; several methods are named "maybe"
 * because a flavor may do nothing in them.
 */
public interface ConsentManagement {
    void openConsentScreen(Context context, Runnable doneCallback);

    /**
     * The support argument is typed as Object so each flavor can pass its own SDK type without
     * this interface depending on it.
     */
    void createInstance(Object support, Runnable doneCallback, boolean createAccount);

    String getCMPParameter(Context context);

    boolean isTraffectiveSdkEnabled();

    boolean isFirebaseAnalyticsTrackingActivated();

    boolean isIVWTrackingActivated();

    boolean isPianoTrackingActivated();

    /**
     * Consent string for Cleverpush
     *
     * @return JSONObject with the cached vendor consent
     */
    JSONObject exportCachedVendorConsent();

    boolean isCleverpushTrackingActivated();

    void clearData();

    void maybeSetActivityFocusManuallyForTraffective(Activity activity);

    /**
     * Only acts when the flavor uses the Traffective CMP; other flavors may leave the cookie
     * manager untouched.
     */
    void maybeHandleTraffectiveCMPCookie(CookieManager cookieManager, Context context);

    /**
     * Share consent with the WebView if it is necessary - dependent on flavors.
     *
     * @param mWebView WebView to share the consent with
     */
    void maybeShareConsent(WebView mWebView);
}
