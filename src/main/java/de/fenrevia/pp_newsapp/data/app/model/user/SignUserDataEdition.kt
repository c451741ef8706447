/*
 * Gson model with the keys edition, platform and appId, where each default is computed when the
 * constructor runs without that argument. Platform is fixed to "android", and appId maps to
 * subscriptionReportMobileAppId.
 */
package de.fenrevia.pp_newsapp.data.app.model.user

import com.google.gson.annotations.SerializedName

import de.fenrevia.pp_newsapp.util.FlavorConfigurator

data class SignUserDataEdition(
    @SerializedName("edition")
    val edition: String = FlavorConfigurator.configuration().edition(),
    @SerializedName("platform")
    val platform: String = "android",
    @SerializedName("appId")
    val subscriptionReportMobileAppId: String = FlavorConfigurator.configuration().subscriptionReportMobileAppId()
)
