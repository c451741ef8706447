/*
 * Shows a one-time dialog in one of two variants, chosen by MainBannerAction: one sends the user
 * to the WK app and passes along the current in-app purchase, the other asks the user to email
 * support after the AZ update. maybeShowAlertBanner decides whether to show it and which variant,
 * using a stored edition ID and a "banner_shown" flag. onCreateDialog inflates the layout and
 * hands each view to the handle* helpers, which set text, font, logo and click behaviour per
 * variant; it then tracks a "shown" event and sets the flag. The companion's referrer helpers
 * encode the first stored purchase as "productId---token" and either open the installed app
 * through the flavor's deeplink schema or open the Google Play listing.
 */
package de.fenrevia.pp_newsapp.purchase

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.android.billingclient.api.Purchase

import de.echo.newsapp.R
import de.fenrevia.pp_newsapp.App
import de.fenrevia.pp_newsapp.presentation.lib.base.BaseActivity
import de.fenrevia.pp_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.pp_newsapp.util.BaseFlavorConfiguration
import de.fenrevia.pp_newsapp.util.FlavorConfigurator
import de.fenrevia.pp_newsapp.util.LayoutUtils

import timber.log.Timber

/**
 * This DialogFragment is responsible to handle two flows:
 * 1. AZ app update: the user is asked to send an email to support
 * 2. WK app update: We have a new app to redirect the user to, so a url button is triggered
 */
class AlertBanner(private val action: MainBannerAction) : DialogFragment() {

    /**
     * The dialog is built only while the fragment is attached to an activity. Otherwise
     * alertDialog stays null and the elvis below throws IllegalStateException.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var alertDialog: AlertDialog? = null
        activity?.let { activity ->
            val inflater = requireActivity().layoutInflater;
            val view = inflater.inflate(R.layout.alert_dialog_banner, null)
            val alertDialogBuilder = AlertDialog.Builder(activity, R.style.CustomAlertDialog)
                .setView(view)
            val alertBannerTitle = view.findViewById<TextView>(R.id.alert_banner_title)
            handleTitle(alertBannerTitle, action)
            val alertBannerText1 = view.findViewById<TextView>(R.id.alert_banner_text1)
            handleDescription(alertBannerText1, action)
            val closeButton = view.findViewById<ImageView>(R.id.closeButton)
            // The tracking name depends on the variant: any action other than
            // REDIRECT_TO_WK_INSTALLATION is recorded as an "az" close.
            closeButton.setOnClickListener {
                val trackingAction =
                    if (action == MainBannerAction.REDIRECT_TO_WK_INSTALLATION) "wk_banner_close" else "az_banner_close"
                App.getComponent()
                    .dataModule
                    .trackingRepository
                    .trackEvent(trackingAction, null)
                dismiss()
            }
            val supportEmail = view.findViewById<TextView>(R.id.email)
            val imageViewCard = view.findViewById<CardView>(R.id.app_logo_card)
            val logoImage = imageViewCard.findViewById<ImageView>(R.id.alert_banner_app_image)
            handleAppLogo(logoImage, action)
            val alertBannerText2 = view.findViewById<TextView>(R.id.alert_banner_text2)
            handleAlertBannerType(alertBannerText2, action, supportEmail)
            val mainActionButton = view.findViewById<Button>(R.id.alert_banner_action_button)
            handleMainActionButton(mainActionButton, action)
            val actionType = if (action == MainBannerAction.REDIRECT_TO_WK_INSTALLATION) {
                "wk_banner_shown"
            } else {
                "az_banner_shown"
            }
            App.getComponent()
                .dataModule
                .trackingRepository
                .trackEvent(actionType, null)
            // The flag is written as soon as the dialog is built, not when the user taps anything.
            // After that, maybeShowAlertBanner returns false on every later call, even if the
            // banner was dismissed at once.
            App.getComponent()
                .dataModule
                .sharedPreferencesModule.putBooleanSynchronously("banner_shown", true)
            alertDialog = alertDialogBuilder.create()
        }

        return alertDialog ?: throw IllegalStateException("Activity cannot be null")

    }

    /**
     * For the WK variant the button tracks "wk_banner_cta" and opens the Play listing, with the
     * first stored purchase encoded as the referrer. For the AZ variant it tracks "az_banner_cta"
     * and opens the host BaseActivity's email client with the support address and two empty
     * strings.
     */
    private fun handleMainActionButton(
        mainActionButton: Button,
        action: MainBannerAction
    ) {
        mainActionButton.text =
            if (action == MainBannerAction.REDIRECT_TO_WK_INSTALLATION)
                resources.getString(R.string.wk_alert_banner_action_button)
            else resources.getString(R.string.az_alert_banner_action_button)
        mainActionButton.setOnClickListener(
            if (action == MainBannerAction.REDIRECT_TO_WK_INSTALLATION) {
                View.OnClickListener {
                    App.getComponent()
                        .dataModule
                        .trackingRepository
                        .trackEvent("wk_banner_cta", null)
                    var purchase: Purchase? = null
                    // first() throws on an empty purchase list. The catch keeps purchase null, so
                    // buildReferrerUrl returns "" and the link ends in "&referrer=".
                    try {
                        purchase = ConfigurationManager.getInstance().userInAppPurchaseList.first()
                    } catch (ignore: Exception) {

                    }
                    // Example: product "abo_1" with token "xyz" gives the referrer "abo_1---xyz".
                    // "---" is the same separator InstallationSourceChecker tests for.
                    val playStoreLink =
                        "https://play.google.com/store/apps/details?id=de.wiesbadener_kurier.news" +
                                "&referrer=" + buildReferrerUrl(purchase)
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(playStoreLink))
                    startActivity(intent)
                }
            }
            else {
                View.OnClickListener {
                    App.getComponent()
                        .dataModule
                        .trackingRepository
                        .trackEvent("az_banner_cta", null)
                    (activity as BaseActivity).openEmailClient(
                        resources.getString(
                            R.string.support_email
                        ), "", ""
                    )
                }
            }
        )
    }

    /**
     * The view is nullable, so a missing image view is skipped. Only the two known actions set a
     * logo.
     */
    private fun handleAppLogo(
        appLogo: ImageView?,
        action: MainBannerAction
    ) {
        if (action == MainBannerAction.REDIRECT_TO_WK_INSTALLATION) {
            appLogo?.setImageResource(R.drawable.wk_ic_launcher)
        } else if (action == MainBannerAction.WRITE_EMAIL_AFTER_AZ_UPDATE) {
            appLogo?.setImageResource(R.mipmap.ic_launcher_round)
        }
    }

    /**
     * Only the WK variant shows the contact email, and tapping it also opens the email client. The
     * AZ variant hides that view and clears its listener, and shows its second text in bold
     * instead.
     */
    private fun handleAlertBannerType(
        alertBannerText2: TextView,
        action: MainBannerAction,
        supportEmail: TextView
    ) {
        if (action == MainBannerAction.REDIRECT_TO_WK_INSTALLATION) {
            supportEmail.visibility = View.VISIBLE
            supportEmail.setOnClickListener {
                App.getComponent()
                    .dataModule
                    .trackingRepository
                    .trackEvent("wk_banner_contact", null)
                (activity as BaseActivity).openEmailClient(
                    resources.getString(
                        R.string.support_email
                    ), "", ""
                )
            }
            // The font loaded from LayoutUtils is applied after this style call, so the loaded
            // font determines the final look.
            alertBannerText2.setTypeface(alertBannerText2.typeface, Typeface.NORMAL)
            alertBannerText2.text = resources.getString(R.string.wk_alert_banner_text_2)
            val typeface = LayoutUtils.getTypeface("SourceSansPro-Regular", context)
            alertBannerText2.setTypeface(typeface)
        } else if (action == MainBannerAction.WRITE_EMAIL_AFTER_AZ_UPDATE) {
            supportEmail.setOnClickListener(null)
            supportEmail.visibility = View.GONE
            alertBannerText2.setTypeface(alertBannerText2.typeface, Typeface.BOLD)
            alertBannerText2.text = resources.getString(R.string.az_alert_banner_text_2)
            val typeface = LayoutUtils.getTypeface("SourceSansPro-Bold", context)
            alertBannerText2.setTypeface(typeface)
        }
    }

    /**
     * The text depends on the action, but the regular font is applied in every case.
     */
    private fun handleDescription(
        description: TextView,
        action: MainBannerAction
    ) {
        if (action == MainBannerAction.REDIRECT_TO_WK_INSTALLATION) {
            description.text = resources.getString(R.string.wk_alert_banner_text)
        } else if (action == MainBannerAction.WRITE_EMAIL_AFTER_AZ_UPDATE) {
            description.text = resources.getString(R.string.az_alert_banner_text)
        }
        val typeface = LayoutUtils.getTypeface("SourceSansPro-Regular", context)
        description.setTypeface(typeface)
    }

    /**
     * Same pattern as handleDescription, but the title always gets the bold font.
     */
    private fun handleTitle(
        title: TextView,
        action: MainBannerAction
    ) {
        if (action == MainBannerAction.REDIRECT_TO_WK_INSTALLATION) {
            title.text = resources.getString(R.string.wk_alert_banner_title)
        } else if (action == MainBannerAction.WRITE_EMAIL_AFTER_AZ_UPDATE) {
            title.text = resources.getString(R.string.az_alert_banner_title)
        }
        val typeface = LayoutUtils.getTypeface("SourceSansPro-Bold", context)
        title.setTypeface(typeface)
    }

    companion object {
        @JvmStatic
        fun maybeShowAlertBanner(supportFragmentManager: FragmentManager): Boolean {
            val sharedPreferencesModule = App.getComponent()
                .dataModule
                .sharedPreferencesModule
            val flavor : BaseFlavorConfiguration = FlavorConfigurator.configuration()

            val bannerShown =
                sharedPreferencesModule.getBooleanSynchronously("banner_shown", false)
            if (!bannerShown) {
                val currentEditionID =
                    sharedPreferencesModule
                        .getStringSynchronously(
                            "CURRENT_LOCAL_EDITION_ID",
                            ""
                        )
                if(currentEditionID.isNotEmpty()) {
                    val wkRegions = listOf("kreis-rheingau-taunus", "kreis-main-taunus", "wiesbaden")
                    val azRegions = listOf("mainz","kreis-alzey-worms","kreis-mainz-bingen","worms", "kreis-bad-kreuznach")
                    if (wkRegions.contains(currentEditionID) && flavor.canTransferPurchaseTokenToAnotherApp()) {
                        val alertBanner = AlertBanner(MainBannerAction.REDIRECT_TO_WK_INSTALLATION)
                        alertBanner.show(supportFragmentManager, "wk_banner")
                        return true
                    } else if (azRegions.contains(currentEditionID)) {
                        val alertBanner = AlertBanner(MainBannerAction.WRITE_EMAIL_AFTER_AZ_UPDATE)
                        alertBanner.show(supportFragmentManager, "az_banner")
                        return true
                    }
                }

            }
            return false
        }

        /**
         * Opens the installed app through the flavor's deeplink schema followed by the encoded
         * purchase. If the purchase list is empty, first() throws; the catch only logs the error
         * through Timber, and nothing opens.
         */
        fun triggerDeeplinkToWkApp() {
            try {
                val purchase = ConfigurationManager.getInstance().userInAppPurchaseList.first()
                purchase?.let {
                    val referrer =
                        buildReferrerUrl(it)
                    val appBaseUrl = FlavorConfigurator.configuration().purchaseTokenTransferDeeplinkSchema()
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("$appBaseUrl$referrer")
                    )
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    App.getApplication().startActivity(intent)
                }
            } catch (ex: Exception) {
                Timber.e(ex)
            }
        }

        /**
         * Unlike the dialog button, this uses firstOrNull. With no stored purchase, nothing is
         * opened at all.
         */
        private fun triggerNewInstallation() {
            val purchase = ConfigurationManager.getInstance().userInAppPurchaseList.firstOrNull()
            purchase?.let {
                val wkBaseUrl =
                    "https://play.google.com/store/apps/details?id=de.wiesbadener_kurier.news" +
                            "&referrer="
                val referrer =
                    buildReferrerUrl(it)
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("$wkBaseUrl$referrer")
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                App.getApplication().startActivity(intent)
            }
        }

        /**
         * Whether the package is installed decides the path. If getPackageInfo succeeds, the
         * deeplink is used; if it throws NameNotFoundException, the store listing is opened. API
         * 33 and later need the PackageInfoFlags overload, and older versions use the int flags
         * overload.
         */
        @JvmStatic
        fun triggerAppInstallOrDeeplink() {
            try {
                // Throws NameNotFoundException when the new app is not installed
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    App.getApplication().packageManager.getPackageInfo(
                        "de.wiesbadener_kurier.news",
                        PackageManager.PackageInfoFlags.of(0)
                    )
                } else {
                    App.getApplication().packageManager.getPackageInfo(
                        "de.wiesbadener_kurier.news",
                        0
                    )
                }
                triggerDeeplinkToWkApp()
            } catch (e: PackageManager.NameNotFoundException) {
                triggerNewInstallation()
            }
        }

        /**
         * Uses only the purchase's first product ID. A null purchase yields an empty string.
         */
        private fun buildReferrerUrl(purchase: Purchase?): String {
            purchase?.let {
                val productId = it.products.first()
                val token = it.purchaseToken
                return "$productId---$token"
            }
            return  ""
        }
    }
}
