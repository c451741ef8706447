/*
 * Base fragment that connects app-wide broadcasts to overridable no-op hooks. onAttach registers a
 * purchase-success receiver on the application context, but only while the user has no active
 * subscription. It always registers a second, non-exported receiver on the host activity for the
 * user-data-cookie, hide-paywall and refresh-settings actions. onDetach unregisters both, using
 * isInitialized checks, because the purchase receiver may never have been created.
 */
package de.fenrevia.pp_newsapp.presentation.lib.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.firebase.crashlytics.FirebaseCrashlytics

import de.fenrevia.pp_newsapp.App
import de.fenrevia.pp_newsapp.data.app.model.firebase.FirebaseDataHolder
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.pp_newsapp.util.DebugLogger

open class BaseFragment: Fragment() {

    /**
     * Read through App on every access; no value is cached here.
     */
    val firebaseDataHolder: FirebaseDataHolder
        get() = App.getFirebaseDataHolder()

    /**
     * Stays uninitialised when the user already had an active subscription at attach time.
     */
    private lateinit var purchaseSuccessReceiver: BroadcastReceiver

    private lateinit var userDataCookieChangedReceiver: BroadcastReceiver

    /**
     * Throws ClassCastException if the host activity is not an NABaseActivity.
     */
    fun naActivity(): NABaseActivity = activity as NABaseActivity

    companion object {
        /**
         * A single Handler on the main looper, shared by every BaseFragment instance.
         */
        val uiHandler = Handler(Looper.getMainLooper())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!ConfigurationManager.getInstance().isUserActiveSubscription) {
            registerPurchaseSuccessReceiver()
        }
        userDataCookieChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                // Dispatch is posted through the application's uiHandler, so the hooks run after
                // onReceive has returned.
                App.getApplication().uiHandler.post {
                    // A null intent or action becomes "", which matches no branch and is only
                    // logged.
                    val action = intent?.action ?: ""

                    DebugLogger.getInstance().addRecord("userDataCookieChangedReceiver action=" + action)

                    // Each hook has its own try, so an exception thrown by a subclass is printed
                    // and does not propagate out of the posted block.
                    when (action) {
                        "refresh_user_settings" -> {
                            try {
                                onRefreshUserSettings()
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                        "com.vrm.news.msg.user_data_cookie_changed" -> {
                            try {
                                onUserDataCookieChanged()
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                        "com.vrm.news.msg.hide_paywall" -> {
                            try {
                                onHidePaywallReceived()
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.vrm.news.msg.user_data_cookie_changed")
        intentFilter.addAction("com.vrm.news.msg.hide_paywall")
        intentFilter.addAction("refresh_user_settings")
        // Registered on the activity, not the application, and marked not exported, so other apps
        // cannot trigger these hooks.
        ContextCompat.registerReceiver(
            requireActivity(),
            userDataCookieChangedReceiver,
            intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Failures while unregistering are sent to Crashlytics rather than thrown, so super.onDetach()
     * is still reached.
     */
    override fun onDetach() {
        try {
            unregisterPurchaseSuccessReceiver()
            unregisterDataCookieReceiver()
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        super.onDetach()
    }

    private fun registerPurchaseSuccessReceiver() {

        purchaseSuccessReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                try {
                    refreshContent()
                } catch (ex: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(ex)
                }
            }
        }
        // Android 13 and later get the explicit not-exported flag; older versions use the overload
        // without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            App.getApplication().registerReceiver(
                purchaseSuccessReceiver,
                IntentFilter("com.vrm.news.msg.purchase_success_received"),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            // The receiver sits on the application context, so it outlives the activity until
            // onDetach removes it.
            App.getApplication().registerReceiver(purchaseSuccessReceiver, IntentFilter("com.vrm.news.msg.purchase_success_received"))
        }
    }

    private fun unregisterPurchaseSuccessReceiver() {
        // Unregistering a receiver that was never registered would throw; this check skips the
        // subscribed case.
        if (this::purchaseSuccessReceiver.isInitialized) {
            App.getApplication().unregisterReceiver(purchaseSuccessReceiver)
        }
    }

    private fun unregisterDataCookieReceiver() {

        DebugLogger.getInstance().addRecord("unregisterDataCookieReceiver")

        if (this::userDataCookieChangedReceiver.isInitialized) {
            // registered on the activity in onAttach, so it has to be unregistered there too
            activity?.unregisterReceiver(userDataCookieChangedReceiver)
        }
    }

    /**
     * popBackStack is asynchronous, so the fragment is still present when this call returns.
     */
    fun closeFragment() {
        parentFragmentManager.popBackStack()
    }

    /**
     * Runs when the purchase-success broadcast arrives, but only if that receiver was registered
     * at attach time.
     */
    open fun refreshContent() {

    }

    /**
     * No-op default; called for the hide_paywall action.
     */
    open fun onHidePaywallReceived() {

    }

    /**
     * No-op default; called for the user_data_cookie_changed action.
     */
    open fun onUserDataCookieChanged() {

    }

    /**
     * No-op default; called for the refresh_user_settings action.
     */
    open fun onRefreshUserSettings() {

    }
}
