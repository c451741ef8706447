/*
 * Pairs an alias string with a numeric font size parsed from JSON.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.stylev2

import com.google.gson.annotations.SerializedName

data class FontSize(
    @SerializedName("alias")
    val alias: String,
    @SerializedName("size")
    val size: Float
)
