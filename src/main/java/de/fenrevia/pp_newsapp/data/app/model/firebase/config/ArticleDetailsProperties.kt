/*
 * Gson fills this from JSON; articleShare stays null when its key is missing.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

public data class ArticleDetailsProperties(
    @SerializedName("articleShare")
    val articleShare: ArticleShare?,
)
