/*
 * Nests a SignUserDataEdition under the JSON key "params", using all of its defaults.
 */
package de.fenrevia.pp_newsapp.data.app.model.user

import com.google.gson.annotations.SerializedName

data class SignUserDataParams(
    @SerializedName("params")
    val params: SignUserDataEdition = SignUserDataEdition()
)
