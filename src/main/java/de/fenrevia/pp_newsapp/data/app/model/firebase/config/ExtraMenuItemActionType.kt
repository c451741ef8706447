/*
 * Pairs each extra menu action with its raw config string, manageSubscription.
 */
package de.fenrevia.pp_newsapp.data.app.model.firebase.config

public enum class ExtraMenuItemActionType (public val raw: String) {

    ManageSubscription("manageSubscription"),
}
