package com.altetra.cxensesdk.model

/**
 * A superclass for all Internal Event Types in the SDK
 */
abstract class Event(
    @Transient val eventId: String?
)
