// Stands in for the Altetra SDK's conversion event model (read and written by ConversionEventJsonAdapter).
package com.altetra.cxensesdk.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ConversionEvent(
    val identities: List<UserIdentity>,
    val siteId: String,
    val consentOptions: List<String>,
    val productId: String,
    val funnelStep: String,
    val price: Double?,
    val renewalFrequency: String?,
    val eventType: String = "conversion"
) : Event(null)
