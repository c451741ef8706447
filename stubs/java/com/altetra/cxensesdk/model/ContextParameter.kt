// Stands in for the Altetra SDK's context parameter model (read and written by ContextParameterJsonAdapter).
package com.altetra.cxensesdk.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ContextParameter(val key: String, val value: String)
