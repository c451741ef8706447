// Stands in for the Altetra SDK's external item model (read and written by ExternalItemJsonAdapter).
package com.altetra.cxensesdk.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ExternalItem(val group: String, val item: String)
