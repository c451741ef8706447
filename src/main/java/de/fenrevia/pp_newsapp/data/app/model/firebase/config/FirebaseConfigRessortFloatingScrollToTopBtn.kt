/*
 * Gson-parsed scroll-to-top button options: an enable flag, the list position after which the
 * button appears, and a smooth-scroll flag.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config

import com.google.gson.annotations.SerializedName

public data class FirebaseConfigRessortFloatingScrollToTopBtn(
    @SerializedName("isEnabled")
    val isEnabled: Boolean,
    @SerializedName("afterWhatPositionBtnIsVisible")
    val afterWhatPositionBtnIsVisible: Int,
    @SerializedName("isSmoothScroll")
    val isSmoothScroll: Boolean,
) {

}
