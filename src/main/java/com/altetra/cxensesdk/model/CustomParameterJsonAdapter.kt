/*
 * Converts CustomParameter objects to and from JSON with Moshi. The JSON key group maps to the
 * name property and item maps to value. Reading loops over keys, skips unknown ones, and requires
 * both strings to be present and non-null. Writing always emits both keys, in the order group then
 * item.
 */
package com.altetra.cxensesdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CustomParameterJsonAdapter(moshi: Moshi) : JsonAdapter<CustomParameter>() {
  /**
   * Index 0 is group and 1 is item, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("group", "item")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

  /**
   * Capacity 37 equals the length of GeneratedJsonAdapter(CustomParameter).
   */
  override fun toString(): String = buildString(37) {
    append("GeneratedJsonAdapter(").append("CustomParameter").append(')')
  }

  override fun fromJson(reader: JsonReader): CustomParameter {
    var name: String? = null
    var customParameterValue: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "group", reader)
        // A repeated key keeps its last value, and a JSON null throws immediately.
        1 -> customParameterValue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value_", "item", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key is detected only here, after endObject.
    return CustomParameter(name ?: throw Util.missingProperty("name", "group", reader),
        customParameterValue ?: throw Util.missingProperty("value_", "item", reader))
  }

  override fun toJson(writer: JsonWriter, value: CustomParameter?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("group")
    stringAdapter.toJson(writer, value.name)
    writer.name("item")
    stringAdapter.toJson(writer, value.value)
    writer.endObject()
  }
}
