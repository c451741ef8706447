/*
 * Converts ExternalItem objects to and from JSON with Moshi, using the keys group and item for the
 * two string properties. Reading loops over keys, skips unknown ones, and throws when either
 * string is missing or null. Writing always emits group before item, and it rejects a null
 * ExternalItem.
 */
package com.altetra.cxensesdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ExternalItemJsonAdapter(moshi: Moshi) : JsonAdapter<ExternalItem>() {
  /**
   * Index 0 is group and 1 is item, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("group", "item")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "group")

  /**
   * Capacity 34 is the length of GeneratedJsonAdapter(ExternalItem): 21 + 12 + 1.
   */
  override fun toString(): String = buildString(34) {
    append("GeneratedJsonAdapter(").append("ExternalItem").append(')')
  }

  override fun fromJson(reader: JsonReader): ExternalItem {
    var externalItemGroup: String? = null
    var item: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value, and a JSON null throws immediately.
        0 -> externalItemGroup = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("group", "group", reader)
        1 -> item = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("item", "item", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent keys are reported only here, after the closing brace has been read.
    return ExternalItem(externalItemGroup ?: throw Util.missingProperty("group", "group", reader),
        item ?: throw Util.missingProperty("item", "item", reader))
  }

  override fun toJson(writer: JsonWriter, value: ExternalItem?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("group")
    stringAdapter.toJson(writer, value.group)
    writer.name("item")
    stringAdapter.toJson(writer, value.item)
    writer.endObject()
  }
}
