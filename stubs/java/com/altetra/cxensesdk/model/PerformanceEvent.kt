// Stands in for the Altetra SDK's performance event (read and written by PerformanceEventJsonAdapter) and its Builder.
package com.altetra.cxensesdk.model

import com.squareup.moshi.JsonClass
import java.util.UUID
import java.util.concurrent.TimeUnit

@JsonClass(generateAdapter = true)
class PerformanceEvent(
    eventId: String?,
    val identities: List<UserIdentity>,
    val siteId: String,
    val origin: String,
    val eventType: String,
    val prnd: String?,
    val time: Long,
    val segments: List<String>?,
    val customParameters: List<CustomParameter>,
    val consentOptions: List<String>,
    val rnd: String = UUID.randomUUID().toString()
) : Event(eventId) {

    class Builder(
        private val siteId: String?,
        private val origin: String?,
        private val eventType: String?,
        private val identities: List<UserIdentity>
    ) {
        var prnd: String? = null
        var customParameters: List<CustomParameter> = emptyList()
        var eventId: String? = null

        fun eventId(eventId: String?) = apply { this.eventId = eventId }

        fun build(): PerformanceEvent {
            check(!siteId.isNullOrEmpty()) { "Site id is missing" }
            check(!origin.isNullOrEmpty()) { "Origin is missing" }
            check(!eventType.isNullOrEmpty()) { "Event type is missing" }
            return PerformanceEvent(eventId, identities.toList(), siteId, origin, eventType, prnd,
                TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()), null,
                customParameters.toList(), emptyList())
        }
    }
}
