package de.fenrevia.pp_newsapp.purchase

import de.fenrevia.pp_newsapp.App
import de.fenrevia.pp_newsapp.component.module.sharedpreferences.SharedPreferencesModule
import de.fenrevia.pp_newsapp.data.app.model.user.PurchaseSyncPostModel
import de.fenrevia.pp_newsapp.util.CookieHelper

import retrofit2.HttpException

import timber.log.Timber

/**
 * Takes over a Play subscription bought in another app of the publisher. The transfer string
 * "<product id>---<purchase token>" (see AlertBanner.buildReferrerUrl) is kept and sent to the
 * purchase sync endpoint; only the server's answer makes the subscription count as active.
 */
class SubscriptionSync {

    fun startTransferFlow(token: String) {
        // Trimmed, so surrounding whitespace never reaches the product id or purchase token.
        prefs().putStringSynchronously(KEY_TRANSFER, token.trim())
        checkTransferredSubscriptionStatus()
    }

    /**
     * Without a transfer the flag is cleared. While the data layer isn't initialised the stored
     * answer stays as it is.
     */
    fun checkTransferredSubscriptionStatus() {
        // limit = 2 splits at the first "---" only: "a---b---c" gives product id "a" and token
        // "b---c".
        val parts = prefs().getStringSynchronously(KEY_TRANSFER, "").split("---", limit = 2)
        if (parts.size != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            userHasActiveTransferredSubscription = false
            return
        }
        val userRepository = App.getComponent().dataModule.getUserRepository() ?: return
        val threadingModule = App.getComponent().threadingModule
        val postModel = PurchaseSyncPostModel(parts[0], parts[1], App.getApplication().packageName)

        // The answer is handled on the main thread, where flag and cookie are written.
        userRepository.cloud.sendPurchaseData(postModel)
            .subscribeOn(threadingModule.ioScheduler)
            .observeOn(threadingModule.mainScheduler)
            .subscribe({ authToken ->
                val active = !authToken.isNullOrEmpty()
                // Any non-empty token counts as active and becomes the auth cookie; an empty or
                // null answer clears the flag.
                userHasActiveTransferredSubscription = active
                if (active) {
                    CookieHelper.getInstance().setAuthCookie(authToken)
                }
            }, { error ->
                Timber.e(error, "transferred subscription check failed")
                // A refusal by the server ends the subscription; a failed connection keeps the
                // last answer.
                if (error is HttpException) {
                    userHasActiveTransferredSubscription = false
                }
            })
    }

    companion object {
        private const val KEY_TRANSFER = "transferred_subscription_token"
        private const val KEY_ACTIVE = "transferred_subscription_active"

        /**
         * Kept in preferences, so the answer outlives the process; false until a check has
         * succeeded.
         */
        var userHasActiveTransferredSubscription: Boolean
            get() = prefs().getBooleanSynchronously(KEY_ACTIVE, false)
            set(value) {
                prefs().putBooleanSynchronously(KEY_ACTIVE, value)
            }

        private fun prefs(): SharedPreferencesModule = App.getComponent().dataModule.sharedPreferencesModule
    }
}
