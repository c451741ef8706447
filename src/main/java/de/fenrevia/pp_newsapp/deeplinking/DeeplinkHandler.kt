/*
 * Maps a raw deep-link string to a DeeplinkData by plain substring checks tried in a fixed order,
 * where the first match wins. Query parameters are read through android.net.Uri only for the
 * article and resort targets. Strings that match nothing give null, and so does any exception
 * thrown while parsing.
 */
package de.fenrevia.pp_newsapp.deeplinking

import android.net.Uri

class DeeplinkHandler {
    companion object

    fun getDeeplinkData(deeplinkDataString: String, deeplinkSchema: String): DeeplinkData? {
        var deeplinkData: DeeplinkData? = null
        try {
            if (deeplinkDataString == "$deeplinkSchema://") {
                deeplinkData = DeeplinkData(DeeplinkType.Home, null)
            } else if (deeplinkDataString.contains("open-article")) {
                val uri = Uri.parse(deeplinkDataString)
                // getQueryParameter gives null when "url" is absent, so the payload can be null
                // even for a recognised link.
                val data = uri.getQueryParameter("url")
                deeplinkData = DeeplinkData(DeeplinkType.OpenArticle, data)
            } else if (deeplinkDataString.contains("open-login")) {
                deeplinkData = DeeplinkData(DeeplinkType.OpenLogin, null)
            } else if (deeplinkDataString.contains("open-registration")) {
                deeplinkData = DeeplinkData(DeeplinkType.OpenRegistration, null)
            } else if (deeplinkDataString.contains("open-resort-dropdown")) {
                val uri = Uri.parse(deeplinkDataString)
                val data = uri.getQueryParameter("id")
                deeplinkData = DeeplinkData(DeeplinkType.OpenResortDropdown, data)
            } else if (deeplinkDataString.contains("open-resort")) {
                val uri = Uri.parse(deeplinkDataString)
                val data = uri.getQueryParameter("id")
                deeplinkData = DeeplinkData(DeeplinkType.OpenResort, data)
            } else if (deeplinkDataString.contains("open-push-inbox")) {
                deeplinkData = DeeplinkData(DeeplinkType.OpenPushInbox, null)
            } else if (deeplinkDataString.contains("open-bookmarks")) {
                deeplinkData = DeeplinkData(DeeplinkType.OpenBookmarks, null)
            } else if (deeplinkDataString.contains("open-font-size")) {
                deeplinkData = DeeplinkData(DeeplinkType.OpenFontSize, null)
            } else if (deeplinkDataString.contains("open-region-selection")) {
                // This branch takes no value from the link; the payload is always the fixed string
                // "PaperSelection".
                deeplinkData = DeeplinkData(DeeplinkType.OpenRegionSelection, "PaperSelection")
            } else if (deeplinkDataString.contains("open-push-settings")) {
                deeplinkData = DeeplinkData(DeeplinkType.OpenPushSettings, null)
            } else if (deeplinkDataString.contains("open-purchases")) {
                deeplinkData = DeeplinkData(DeeplinkType.OpenPurchases, null)
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return deeplinkData
    }
}
