/*
 * Reads the install referrer and passes the result to SubscriptionSync. A referrer containing
 * "---", the separator AlertBanner puts between product ID and token, starts the transfer flow
 * with the whole string. A missing referrer, a referrer without the separator,
 * FEATURE_NOT_SUPPORTED, SERVICE_UNAVAILABLE or a dropped connection all fall back to
 * checkTransferredSubscriptionStatus. The result arrives later in the listener callback, not when
 * checkInstallReferrer returns.
 */
package de.fenrevia.pp_newsapp.purchase

import android.content.Context

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

import android.os.RemoteException

/**
 * The SubscriptionSync is a constructor parameter with a default, so another instance can be
 * passed in.
 */
class InstallationSourceChecker(
    private val subscriptionSync: SubscriptionSync = SubscriptionSync()
) {

    fun checkInstallReferrer(context: Context) {
        // Create an instance of InstallReferrerClient
        InstallReferrerClient.newBuilder(context).build().also { referrerClient ->
            getInstallReferrerFromClient(referrerClient)
        }
    }

    private fun getInstallReferrerFromClient(referrerClient: InstallReferrerClient) {
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                // Response codes other than the three handled here match no branch, so neither
                // SubscriptionSync method runs for them.
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        // Connection established
                        try {
                            // Get the referrer URL
                            val referrerData = referrerClient.getInstallReferrer()
                            // If we receive the encoded transfer url, start the transfer flow
                            referrerData.getInstallReferrer()?.let { referrerString ->
                                if (referrerString.contains("---")) {
                                    subscriptionSync.startTransferFlow(referrerString)
                                }
                                else {
                                    subscriptionSync.checkTransferredSubscriptionStatus()
                                }
                            } ?: subscriptionSync.checkTransferredSubscriptionStatus()
                        } catch (e: RemoteException) {
                            // A RemoteException is only printed, so no status check follows in
                            // that case.
                            e.printStackTrace()
                        }
                    }
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED, InstallReferrerClient.InstallReferrerResponse
                        .SERVICE_UNAVAILABLE -> {
                        subscriptionSync.checkTransferredSubscriptionStatus()
                    }
                }
            }

            // A lost connection to the referrer service still triggers the status check.
            override fun onInstallReferrerServiceDisconnected() {
                subscriptionSync.checkTransferredSubscriptionStatus()
            }
        })
    }

}
