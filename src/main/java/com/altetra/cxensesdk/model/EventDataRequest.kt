package com.altetra.cxensesdk.model

/**
 * @property events A List of event data strings.
 */
class EventDataRequest(val events: List<String>)
