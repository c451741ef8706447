/*
 * Gson-read optional host and scheme for shared links; each is null if its key is missing.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

public data class ArticleShare(
    @SerializedName("customShareHost")
    val customShareHost: String?,

    @SerializedName("customShareScheme")
    val customShareScheme: String?,
)
