// Stands in for the Altetra SDK's page-view event and its Builder; each event gets a random rnd id.
package com.altetra.cxensesdk.model

import java.util.UUID

class PageViewEvent(
    eventId: String?,
    val siteId: String,
    val pageName: String?,
    val contentId: String?,
    val externalUserIds: List<ExternalUserId>,
    val customUserParameters: List<CustomParameter>,
    val customParameters: List<CustomParameter>
) : Event(eventId) {

    val rnd: String = UUID.randomUUID().toString()

    class Builder(private val siteId: String?) {
        private val externalUserIds = mutableListOf<ExternalUserId>()
        private val customUserParameters = mutableListOf<CustomParameter>()
        private var pageName: String? = null
        private var contentId: String? = null
        private var eventId: String? = null
        var customParameters: List<CustomParameter> = emptyList()

        fun addExternalUserIds(vararg ids: ExternalUserId) = apply { externalUserIds.addAll(ids) }

        fun pageName(pageName: String?) = apply { this.pageName = pageName }

        fun contentId(contentId: String?) = apply { this.contentId = contentId }

        fun eventId(eventId: String?) = apply { this.eventId = eventId }

        fun addCustomUserParameters(vararg parameters: CustomParameter) = apply { customUserParameters.addAll(parameters) }

        fun build(): PageViewEvent {
            check(!siteId.isNullOrEmpty()) { "Site id is missing" }
            check(!pageName.isNullOrEmpty() || !contentId.isNullOrEmpty()) { "Page name or content id is missing" }
            return PageViewEvent(eventId, siteId, pageName, contentId, externalUserIds.toList(),
                customUserParameters.toList(), customParameters.toList())
        }
    }
}
