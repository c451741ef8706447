/*
 * Supplies one fixed flavor configuration: a single anonymous BaseFlavorConfiguration, built when
 * the companion object is first used, which configuration() hands to each caller. Its overrides
 * are constant strings: the backend version path, the edition, the deeplink schemes, the referer
 * and the altetra settings.
 */
package de.fenrevia.pp_newsapp.util

/**
 * Holds the settings of the flavor this app is built for (app id de.echo.newsapp).
 */
class FlavorConfigurator {

    companion object {
        private val flavorConfiguration: BaseFlavorConfiguration = object : BaseFlavorConfiguration() {
            override fun backendVersion() = "/v1"
            override fun edition() = "echonews"
            override fun subscriptionReportMobileAppId() = "de.echo.newsapp"
            override fun deeplinkSchema() = "echonews"
            // Unlike deeplinkSchema, this value already ends in "://", so it can be used as a
            // prefix as it is.
            override fun purchaseTokenTransferDeeplinkSchema() = "echonewstransfer://"
            override fun urlReferer() = "android-app://de.echo.newsapp"
            override fun altetraSiteId() = "echonews-android"
            override fun altetraOrigin() = "echonews-app"
            override fun altetraUserName() = "echonews-app"
            override fun altetraApiKey() = "echonews-app-key"
            override fun altetraPrefix() = "echonews"
            override fun altetraRessortTitleEventName() = "ressortTitle"
            override fun altetraTrialPeriodEventName() = "trialDaysLeft"
            override fun altetraEventName() = "subscriptionPlan"
            override fun altetraPageEventName() = "pageName"
        }

        /**
         * Gives the same instance on every call; nothing here can replace it.
         */
        fun configuration(): BaseFlavorConfiguration = flavorConfiguration
    }
}
