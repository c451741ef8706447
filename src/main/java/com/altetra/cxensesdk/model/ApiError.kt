/*
 * Holds an optional error string read from a JSON field named error.
 */
package com.altetra.cxensesdk.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApiError(
    @Json(name = "error") val error: String? = null
)
