/*
 * Holds a subscription id, a token and a package name, all required strings.
 */
package de.fenrevia.pp_newsapp.data.app.model.user

data class PurchaseSyncPostModel(
    val subscriptionId: String,
    val token: String,
    val packageName: String
)
