/*
 * Pairs an alias with a color value kept as a plain string.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.stylev2

import com.google.gson.annotations.SerializedName

data class PPColor(
    @SerializedName("alias")
    val alias: String,
    @SerializedName("value")
    val value: String
)
