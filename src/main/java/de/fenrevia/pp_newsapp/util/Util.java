/*
 * Gathers static helpers for the app: login state, WebView history navigation, URL and
 * package-string tweaks, ressort display switches from the Firebase config and flavor
 * configuration, device type and orientation, drawable recolouring and a formatted timestamp.
 * getRessortIdKey records each selection key in one shared-preferences entry, "saved_keys", so
 * resetSubressortsIdsFromSharedPreference can later remove them all at once. Both of these steps
 * run only while the Firebase flag for resetting subressorts on region change is set.
 */
package de.fenrevia.pp_newsapp.util;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.facebook.common.util.SecureHashUtil;

import de.echo.newsapp.R;
import de.fenrevia.pp_newsapp.App;
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule;
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfig;
import de.fenrevia.pp_newsapp.data.app.model.firebase.config.FirebaseConfigRessortSettings;
import de.fenrevia.pp_newsapp.data.app.model.user.User;

import java.net.NetworkInterface;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

import timber.log.Timber;

public class Util {
    /**
     * A user counts as logged in only with a non-blank user id, and any exception while reaching
     * the repository gives false.
     */
    public static boolean isUserLoggedIn() {
        try {
            User user = App.getComponent().getDataModule().getUserRepository().getCurrentUser();
            return user != null && user.userId != null && !user.userId.isBlank();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Scans from the last history entry, which may lie ahead of the current index, toward the
     * oldest. It returns the first URL that is neither empty nor about:blank, or null when none
     * qualifies.
     */
    public static String latestUrl(WebView webView) {
        WebBackForwardList lst = webView.copyBackForwardList();
        for(int i = lst.getSize() - 1; i >= 0; i--) {
            WebHistoryItem item = lst.getItemAtIndex(i);
            if(item != null && item.getUrl() != null && !item.getUrl().equals("about:blank") && !item.getUrl().isEmpty())
                return item.getUrl();
        }
        return null;
    }

    /**
     * Steps back past blank pages and past the current URL together with every older entry that is
     * equal to it or prefix-related to it, such as the same page with a fragment or query. Returns
     * false, without navigating, when that would consume the whole back history.
     */
    public static boolean smartGoBack(WebView webView) {
        WebBackForwardList lst = webView.copyBackForwardList();
        int backSteps = 0;
        String topUrl = "";
        // Walks backward from the current entry. For history A, B, B#x at index 2, B#x becomes
        // topUrl, B counts because it is a prefix of B#x, and A ends the loop; that gives two back
        // steps, which land on A. Entries with a null item or null URL are passed over without
        // being counted.
        for (int i = lst.getCurrentIndex(); i >= 0; i--) {
            WebHistoryItem item = lst.getItemAtIndex(i);
            if(item != null && item.getUrl() != null) {
                System.out.println("smartGoBack i=" + i + " url=" + item.getUrl());
                if(item.getUrl().equals("about:blank") || item.getUrl().isBlank()) {
                    backSteps++;
                } else if(topUrl.isEmpty()) {
                    topUrl = item.getUrl();
                    backSteps++;
                } else { // topUrl exists
                    String baseUrl = item.getUrl();
                    // Two URLs are related when they are equal ignoring case, or when either is a
                    // case-sensitive prefix of the other.
                    if(!topUrl.equalsIgnoreCase(baseUrl)
                            && !topUrl.startsWith(baseUrl)
                            && !baseUrl.startsWith(topUrl))
                        break;
                    else
                        backSteps++;
                }
            }
        }
        System.out.println("smartGoBack backSteps=" + backSteps + " lst_size=" + lst.getSize());
        // Every entry from the current one down to index zero was consumed, so no earlier distinct
        // page exists and the WebView is left where it is.
        if (backSteps == lst.getCurrentIndex() + 1) {
            return false;
        }
        webView.goBackOrForward(-backSteps);
        return true;
    }

    /**
     * Hashes the hardware address of the interface named wlan0 with SHA-256. Each byte becomes
     * unpadded lowercase hex joined by colons, so bytes 0x0A and 0xFF give a:ff before hashing.
     * Returns an empty string when no such interface has an address or when any exception occurs.
     */
    public static String getMacAddressHashed() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null)
                    continue;
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(Integer.toHexString(b & 0xFF));
                    res1.append(":");
                }
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return SecureHashUtil.makeSHA256Hash(res1.toString().getBytes());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Takes the text after the first '=' up to the first '&', so id=pkg&hl=x gives pkg and id=pkg
     * also gives pkg. Without any '=', indexOf returns -1 and the start becomes zero.
     */
    public static String getPackageFromUrl(String appStoreUrl) {
        String packageUrl = null;
        if (appStoreUrl != null) {
            // get package url between "=" and "&". If there are more parameters after the package, they are cut off
            if (appStoreUrl.contains("&")) {
                // there are parameters after package url
                packageUrl = appStoreUrl.substring(appStoreUrl.indexOf("=") +1, appStoreUrl.indexOf("&"));
            } else {
                // there are no parameters after the package url
                packageUrl = appStoreUrl.substring(appStoreUrl.indexOf("=")+1);
            }
        }
        // Only a null input leaves packageUrl null, so only that case reaches this log.
        if (packageUrl == null) {
            Timber.d("appUrl is null. Cannot open Epaper App.");
        }
        return packageUrl;
    }

    public static String maybeAddParameter(String url, String parameter) {
        // Does nothing when either argument is null or empty, or when the parameter text already
        // appears anywhere in the URL. Otherwise it joins with '&' if a query exists: a?x=1 with
        // y=2 gives a?x=1&y=2, and a with y=2 gives a?y=2.
        if (url != null && parameter != null && !url.isEmpty() && !parameter.isEmpty() && !url.contains(parameter)) {
            if (url.contains("?"))
                url += "&" + parameter;
            else
                url += "?" + parameter;
        }
        return url;
    }

    public static String addAnchor(String urlBase, String anchor) {
        // Appends the fragment without checking for an existing '#'. When either part is missing,
        // the base is returned unchanged, including null.
        if (urlBase != null && anchor != null && !urlBase.isEmpty() && !anchor.isEmpty())
            urlBase += "#" + anchor;
        return urlBase;
    }

    /**
     * The Firebase config can only force true: the id must match the start ressort
     * case-insensitively, with "start" as the default id, and the flag must be set. Every other
     * case is decided by the flavor configuration, which marks only its two configured ressorts.
     */
    public static boolean mayShowRessortMark(String ressortId) {
        if (App.getFirebaseDataHolder() != null &&
                App.getFirebaseDataHolder().config.showRessortMarksOnStartRessort != null) {
            String startRessortId = App.getFirebaseDataHolder().config.startRessortId;
            if (startRessortId == null)
                startRessortId = "start";
            boolean showRessortMarksOnStartRessort =
                    App.getFirebaseDataHolder().config.showRessortMarksOnStartRessort;
            if (ressortId.equalsIgnoreCase(startRessortId) && showRessortMarksOnStartRessort)
                return true;
        }

        BaseFlavorConfiguration flavorConfiguration =
                FlavorConfigurator.Companion.configuration();
        if (flavorConfiguration.showResortMarkOnTwoResorts())
            return ressortId.equalsIgnoreCase(flavorConfiguration.showResortMarkFirstResortId())
                    || ressortId.equalsIgnoreCase(flavorConfiguration.showResortMarkSecondResortId());
        else
            return false;
    }

    public static boolean isRessortsBlockEnabled() {
        // Expects the Firebase data holder and its config to be loaded, and missing ressort block
        // settings mean disabled.
        FirebaseConfigRessortSettings ressortSettings =
                App.getFirebaseDataHolder().config.ressortBlocksSettings;
        return ressortSettings != null && ressortSettings.getEnabled();
    }

    public static Pair<String, Boolean> getStartRessortTitleAndFooterEnabled() {
        // Without ressort block settings, the result is an empty title with the footer off.
        String startRessortTitle = "";
        boolean showRessortFooterOnStartRessort = false;
        FirebaseConfigRessortSettings ressortSettings =
                App.getFirebaseDataHolder().config.ressortBlocksSettings;
        if (ressortSettings != null) {
            showRessortFooterOnStartRessort = ressortSettings.getShowMoreButtonOnStartRessort();
            startRessortTitle = ressortSettings.getStartRessortTitle();
        }
        return new Pair<>(startRessortTitle, showRessortFooterOnStartRessort);
    }

    public static String getRessortIdKey(String id) {
        String key = "de.ressort.selection" + id;
        // The check is case-sensitive against lowercase paperselection, so only keys that contain
        // that exact lowercase text are left out of the saved list.
        if (!key.contains("PaperSelection".toLowerCase())) {
            saveSubressortId(key);
        }
        return key;
    }

    /**
     * Appends the key to "saved_keys", a single string of keys joined by ___, so saving k1 then k2
     * stores k1___k2. The duplicate check is a substring test on the whole string, so a key
     * contained inside an already stored key is not added.
     */
    public static void saveSubressortId(String key) {
        if (!isResetSubRessortsOnRegionChangeEnabled())
            return;
        SharedPreferencesModule sharedPreferenceModule =
                App.getComponent().getDataModule().getSharedPreferencesModule();
        String sharedPrefRegionKeys =
                sharedPreferenceModule.getStringSynchronously("saved_keys");
        Timber.d("UtilKeys: key = %s  , saved keys = %s", key, sharedPrefRegionKeys);
        // A missing entry and an empty entry both restart the list with this key alone.
        if (!sharedPrefRegionKeys.equals("shared.preferences.keyNotFound")) {
            if (!sharedPrefRegionKeys.isEmpty()) {
                if (!sharedPrefRegionKeys.contains(key))
                    sharedPreferenceModule.putStringSynchronously("saved_keys",
                            sharedPrefRegionKeys + "___" + key);
            } else {
                sharedPreferenceModule.putStringSynchronously("saved_keys", key);
            }
        } else {
            sharedPreferenceModule.putStringSynchronously("saved_keys", key);
        }
    }

    /**
     * Removes every preference key listed in "saved_keys", skipping empty pieces and the not-found
     * marker. The list itself stays stored.
     */
    public static void resetSubressortsIdsFromSharedPreference() {
        if (!isResetSubRessortsOnRegionChangeEnabled())
            return;
        SharedPreferencesModule sharedPreferenceModule =
                App.getComponent().getDataModule().getSharedPreferencesModule();
        String sharedPrefRegionKeys =
                sharedPreferenceModule.getStringSynchronously("saved_keys");
        if (!sharedPrefRegionKeys.isEmpty()) {
            String[] keys = sharedPrefRegionKeys.split("___");
            for (String key : keys) {
                if (!key.contains("shared.preferences.keyNotFound") && !key.isEmpty()) {
                    Timber.d("UtilKeys: Removing sharedpreference key %s", key);
                    sharedPreferenceModule.removeSynchronously(key);
                }
            }
        }
    }

    /**
     * False whenever the Firebase data holder or its config is not yet available.
     */
    public static boolean isResetSubRessortsOnRegionChangeEnabled() {
        return App.getFirebaseDataHolder() != null &&
                App.getFirebaseDataHolder().config != null &&
                App.getFirebaseDataHolder().config.resetSubRessortsOnRegionChange;
    }

    public static boolean isTablet() {
        return getDeviceType() == DeviceType.Tablet;
    }

    public static boolean isLandscape() {
        return App.getApplication().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Matches the integer resource device_type against each DeviceType raw value and falls back to
     * Phone when none matches.
     */
    public static DeviceType getDeviceType() {
        int isTabletValue = App.getApplication().getResources().getInteger(R.integer.device_type);
        for (DeviceType type : DeviceType.values()) {
            if (type.getRaw() == isTabletValue)
                return type;
        }
        return DeviceType.Phone;
    }


    /**
     * Recolours shape, gradient and plain colour drawables. Any other type, or null, is left
     * unchanged, and exceptions are printed rather than thrown.
     */
    public static void changeBackgroundColor(Drawable drawableShape, int color) {
        try {
            if (drawableShape instanceof ShapeDrawable) {
                ((ShapeDrawable) drawableShape).getPaint().setColor(color);
            } else if (drawableShape instanceof GradientDrawable) {
                ((GradientDrawable) drawableShape).setColor(color);
            } else if (drawableShape instanceof ColorDrawable) {
                ((ColorDrawable) drawableShape).setColor(color);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Formats the current moment with medium date and time styles in the device's default locale.
     */
    public static String getCurrentTimestamp() {
        Date dateTime = new Date();
        DateFormat dateFormat =
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
        return dateFormat.format(dateTime);
    }

}
