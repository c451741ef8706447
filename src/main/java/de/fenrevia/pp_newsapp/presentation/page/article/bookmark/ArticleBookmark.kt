/*
 * Holds one saved bookmark for Gson, where the JSON key bookmarkTime maps to bookmarkedTime and
 * the article card may be null.
 */
package de.fenrevia.pp_newsapp.presentation.page.article.bookmark

import com.google.gson.annotations.SerializedName

import de.fenrevia.pp_newsapp.data.app.model.ressort.ArticleCard

data class ArticleBookmark(
    @SerializedName("ressortId") val ressortId : String,
    @SerializedName("bookmarkTime") val bookmarkedTime : Long,
    @SerializedName("articleCard") val articleCard: ArticleCard ?
)
