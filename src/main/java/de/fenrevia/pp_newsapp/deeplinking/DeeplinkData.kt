/*
 * Pairs a DeeplinkType with an optional string payload that may be null.
 */
package de.fenrevia.pp_newsapp.deeplinking

data class DeeplinkData(val type: DeeplinkType, val data: String?)
