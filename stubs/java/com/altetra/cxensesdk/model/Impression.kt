// Stands in for the Altetra SDK's impression model (read and written by ImpressionJsonAdapter).
package com.altetra.cxensesdk.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Impression(val clickUrl: String, val seconds: Int)
