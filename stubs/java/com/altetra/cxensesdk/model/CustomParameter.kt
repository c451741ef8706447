// Stands in for the Altetra SDK's custom parameter model (read and written by CustomParameterJsonAdapter).
package com.altetra.cxensesdk.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CustomParameter(val name: String, val value: String)
