/*
 * Gson-parsed card settings: a start URL, the alert title and text shown for a wrong QR code, and
 * the list of allowed URL domains.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

public data class FirebaseConfigMyCardSettings(
    @SerializedName("initalUrl")
    val initalUrl: String,
    @SerializedName("wrongQrErrorAlertTitle")
    val wrongQrErrorAlertTitle: String,
    @SerializedName("wrongQrErrorAlertDescription")
    val wrongQrErrorAlertDescription: String,
    @SerializedName("allowedUrlsDomains")
    val allowedUrlsDomains: List<String>,
) {

}
