/*
 * Gson-parsed ressort settings holding titles, flags and two optional comma-separated id strings;
 * the getters split those strings on each access into lists of the ressort ids whose header or
 * footer is hidden.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

public data class FirebaseConfigRessortSettings(
    @SerializedName("enabled")
    val enabled: Boolean,
    @SerializedName("showMoreButtonOnStartRessort")
    val showMoreButtonOnStartRessort: Boolean,
    @SerializedName("startRessortTitle")
    val startRessortTitle: String,
    @SerializedName("moreText")
    val moreText: String,
    @SerializedName("hideHeaderForRessortIds")
    val hideHeaderForRessortIds: String?,
    @SerializedName("hideFooterForRessortIds")
    val hideFooterForRessortIds: String?,
    @SerializedName("forceHideLabel")
    val forceHideLabel: Boolean,
) {
    /** Splits the comma separated list of ressort ids. */
    val ressortListWhereHeaderHidden: List<String>? get() = hideHeaderForRessortIds?.split(",")
    /**
     * Splits on each access without trimming, so "1, 2" gives "1" and " 2", an empty string gives
     * one empty id, and null gives null.
     */
    val ressortListWhereFooterHidden: List<String>? get() = hideFooterForRessortIds?.split(",")
}
