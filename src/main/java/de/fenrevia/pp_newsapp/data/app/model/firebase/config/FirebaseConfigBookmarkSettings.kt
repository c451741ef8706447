/*
 * Bookmark settings parsed by Gson from JSON: an on/off switch and a premium flag, the texts shown
 * when a bookmark is added or removed, when there are none and for the paywall, and a maximum
 * count with the hint text shown once it is reached.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

public data class FirebaseConfigBookmarkSettings(
    @SerializedName("enabled")
    val enabled: Boolean,
    @SerializedName("isPremiumFeature")
    val isPremiumFeature: Boolean,
    @SerializedName("bookmarkAddedTitle")
    val bookmarkAddedTitle: String,
    @SerializedName("bookmarkRemovedTitle")
    val bookmarkRemovedTitle: String,
    @SerializedName("noBookmarksTitle")
    val noBookmarksTitle: String,
    @SerializedName("noBookmarksSubtitle")
    val noBookmarksSubtitle: String,
    @SerializedName("paywallInfoText")
    val paywallInfoText: String,
    @SerializedName("maxBookmarkCount")
    val maxBookmarkCount: Int,
    @SerializedName("maxBookmarkCountReachedHintText")
    val maxBookmarkCountReachedHintText: String,
)
