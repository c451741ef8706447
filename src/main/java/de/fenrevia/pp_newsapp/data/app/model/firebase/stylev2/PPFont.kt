/*
 * Pairs an alias with a font name, both read as strings from JSON.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.stylev2

import com.google.gson.annotations.SerializedName

data class PPFont(
    @SerializedName("alias")
    val alias: String,
    @SerializedName("name")
    val name: String
)
