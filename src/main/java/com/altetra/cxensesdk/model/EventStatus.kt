/*
 * Holds an event id, whether it was sent, and any exception.
 */
package com.altetra.cxensesdk.model

class EventStatus(val eventId: String?, val isSent: Boolean, val exception: Exception?)
