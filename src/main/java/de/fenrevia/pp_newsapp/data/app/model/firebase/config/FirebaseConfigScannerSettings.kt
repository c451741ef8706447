/*
 * Gson-parsed scanner settings: enable and premium flags, the navigation title, the alert message
 * and button text for opening settings, the info label, and the name of a URL parameter.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

public data class FirebaseConfigScannerSettings(
    @SerializedName("enabled")
    val enabled: Boolean,
    @SerializedName("isPremiumFeature")
    val isPremiumFeature: Boolean,
    @SerializedName("titleNavigation")
    val titleNavigation: String,
    @SerializedName("openSettingsAlertMessage")
    val openSettingsAlertMessage: String,
    @SerializedName("openSettingsAlertButton")
    val openSettingsAlertButton: String,
    @SerializedName("scannerInfoLabel")
    val scannerInfoLabel: String,
    /** in other words: URLQueryItemName or "queryParam" */
    @SerializedName("urlAppGetParameter")
    val urlAppGetParameter: String,
) {

}
