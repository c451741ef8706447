/*
 * A titled group of TrackingSystem entries, parsed by Gson from JSON.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

public data class TrackingSection (
    @SerializedName("title")
    val title: String,

    @SerializedName("systems")
    val systems: List<TrackingSystem>,
)
