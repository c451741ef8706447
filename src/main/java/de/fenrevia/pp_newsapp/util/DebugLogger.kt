package de.fenrevia.pp_newsapp.util

import android.content.Context
import android.os.Build

import de.fenrevia.pp_newsapp.App
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.pp_newsapp.purchase.SubscriptionSync

import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale

/**
 * In-app debug journal that testers can mail from the drawer's PIN dialog. The newest records are
 * kept in their own preferences file, so they survive restarts.
 */
class DebugLogger private constructor(context: Context) {

    private val preferences = context.getSharedPreferences("debug_logger", Context.MODE_PRIVATE)
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.GERMANY)
    /**
     * Restores the records saved by earlier runs. A missing or empty value gives an empty list,
     * since blank lines are dropped.
     */
    private val records = LinkedList(
        preferences.getString(KEY_RECORDS, "").orEmpty().lines().filter { it.isNotEmpty() }
    )

    /**
     * Every use of records takes the instance lock, because LinkedList does no locking of its own.
     */
    @Synchronized
    fun addRecord(text: String) {
        // While disabled, nothing is added or saved, and the records already kept stay as they
        // are.
        if (!enabled) return
        // Records are saved joined by newlines and split on them at startup, so one record must
        // stay on one line.
        records.add(dateFormat.format(Date()) + " " + text.replace('\n', ' '))
        // The oldest records go first, so at most MAX_RECORDS (1000) are kept and saved.
        while (records.size > MAX_RECORDS) {
            records.removeFirst()
        }
        // The whole list is rewritten on every record. apply() writes to disk in the background.
        preferences.edit().putString(KEY_RECORDS, records.joinToString("\n")).apply()
    }

    /**
     * Records the login and subscription state as the paywall sees it.
     */
    fun addUserStateRecord(source: String) {
        // Reading the user must never stop the record. Any failure here logs the user fields as
        // null.
        val user = try {
            App.getComponent().dataModule.getUserRepository()?.currentUser
        } catch (e: Exception) {
            null
        }
        addRecord(
            "[$source] userId=${user?.userId} isSubscribed=${user?.isSubscribed} " +
                    "trialDaysLeft=${user?.daysUntilTrialEnd} " +
                    "activeSubscription=${ConfigurationManager.getInstance().isUserActiveSubscription} " +
                    "transferredSubscription=${SubscriptionSync.userHasActiveTransferredSubscription} " +
                    "userDataCookie=${!CookieHelper.getInstance().authCookie.isNullOrEmpty()}"
        )
    }

    @Synchronized
    fun prepareLogForSending(): String {
        val header = "App ${App.getApplication().packageName}, Android ${Build.VERSION.RELEASE}, ${Build.MANUFACTURER} ${Build.MODEL}"
        return header + "\n\n" + records.joinToString("\n")
    }

    @Synchronized
    fun clear() {
        records.clear()
        // Removing the key makes the next startup read an empty list.
        preferences.edit().remove(KEY_RECORDS).apply()
    }

    companion object {
        private const val KEY_RECORDS = "records"
        private const val MAX_RECORDS = 1000

        /**
         * Records are only kept, and the PIN dialog only offers them, while this is on.
         */
        var enabled: Boolean = true

        private var debugLogger: DebugLogger? = null

        @Synchronized
        fun getInstance(): DebugLogger {
            // Created on first use with the application, so the instance is not tied to any
            // activity.
            return debugLogger ?: DebugLogger(App.getApplication()).also { debugLogger = it }
        }

        // Kotlin callers use both getInstance() and instance; the getter is renamed so the two
        // don't clash on the JVM.
        @get:JvmName("instanceProperty")
        val instance: DebugLogger
            get() = getInstance()
    }
}
