/*
 * Maps ID types to user IDs and holds optional likes and dislikes; the one-argument constructor
 * files its ID under the usi key.
 */
package com.altetra.cxensesdk.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ContentUser {
    var ids: MutableMap<String, String> = mutableMapOf()
        internal set

    var likes: UserPreference? = null
    var dislikes: UserPreference? = null

    constructor()

    constructor(userId: String) {
        ids[USI_ID] = userId
    }

    companion object {
        const val USI_ID = "usi"
    }
}
