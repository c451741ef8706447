/*
 * One Gson-parsed extra menu entry whose title and raw type string may both be null.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

public data class FirebaseExtraMenuItem (
    @SerializedName("title")
    val title: String?,

    @SerializedName("type")
    val type: String?,
) {
}
