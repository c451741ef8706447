/*
 * Forwards manual screen and page views to the tracking repository, and logs and swallows any
 * failure so tracking never throws into the caller. It also supplies a fixed map of tracker names
 * to prefixed identifiers.
 */
package de.fenrevia.pp_newsapp.util;

import de.fenrevia.pp_newsapp.App;

import java.util.HashMap;
import java.util.Iterator;

import timber.log.Timber;

public class TrackingUtils {
    public static Iterator getTrackingHashMapIterator() {
        String pptr = "pptr";
        String fa = "fa";
        String alteTra = "altetra";
        String ws = "webtrekk";
        String ga = "ga";
        String ivw = "ivw";
        // Each value is "pptr_" plus a short tracker code, so key ivw maps to pptr_ivw. Because
        // this is a plain HashMap, the order of the returned iterator is unspecified.
        HashMap hm = new java.util.HashMap<String, String>();
        hm.put(ivw, pptr + "_" + ivw);
        hm.put("googleAndFirebaseAnalytics", pptr + "_" + fa);
        hm.put("alteTra", pptr + "_" + alteTra);
        hm.put("webtrekk", pptr + "_" + ws);
        hm.put("googleAnalytics", pptr + "_" + ga);
        return hm.entrySet().iterator();
    }

    static public void trackScreenView(String name) {
        // The repository is looked up through the application component on every call, and any
        // exception on that path is only logged.
        try {
            App.getComponent().getDataModule().getTrackingRepository().trackScreenView(name);
        } catch (Exception e) {
            Timber.e(e, "Error while tracking screen view manually - Firebase Analytics");
        }
    }

    static public void trackScreenViewForIvw(String name) {
        try {
            App.getComponent().getDataModule().getTrackingRepository().trackScreenViewForIvw(name);
        } catch (Exception e) {
            Timber.e(e, "Error while tracking screen view manually - IVW");
        }
    }

    static public void trackPageViewForCleverpush(String name) {
        try {
            App.getComponent().getDataModule().getTrackingRepository().trackPageViewForCleverpush(name);
        } catch (Exception e) {
            Timber.e(e, "Error while tracking screen view manually - Cleverpush");
        }
    }
}
