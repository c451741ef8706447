/*
 * Describes one selectable tracking entry whose properties Gson fills from the matching JSON keys.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

/**
 * id and isSelected are mutable, yet both feed equals and hashCode.
 */
data class TrackingSystem(
    @SerializedName("id")
    var id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("isSelected")
    var isSelected: Boolean,
    @SerializedName("cmpId")
    private val cmpId: String?,
    @SerializedName("detailsTitle")
    val detailsTitle: String?,
    @SerializedName("detailsInfo")
    val detailsInfo: String?
)
