/*
 * Converts ContextParameter to and from JSON with Moshi, where key and value are both required
 * non-null strings sharing one string adapter. Reading skips unknown names, fails at once on an
 * explicit null, and fails after the object closes if either field never appeared. Writing emits
 * key then value.
 */
package com.altetra.cxensesdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ContextParameterJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ContextParameter>() {
  /**
   * selectName returns the index in this list, so 0 means key, 1 means value and -1 an
   * unrecognized name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  override fun toString(): String = buildString(38) { append("GeneratedJsonAdapter(").append("ContextParameter").append(')') }

  override fun fromJson(reader: JsonReader): ContextParameter {
    var key: String? = null
    var value_: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          key = stringAdapter.fromJson(reader)
          if (key == null) {
            throw Util.unexpectedNull("key", "key", reader)
          }
        }
        1 -> {
          value_ = stringAdapter.fromJson(reader)
          if (value_ == null) {
            throw Util.unexpectedNull("value_", "value", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing fields are caught only here, after the whole object is read; for example {"key":"a"}
    // ends with value_ still null and throws missingProperty for value.
    return ContextParameter(
      key = key ?: throw Util.missingProperty("key", "key", reader),
      value = value_ ?: throw Util.missingProperty("value_", "value", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ContextParameter?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value.key)
    writer.name("value")
    stringAdapter.toJson(writer, value.value)
    writer.endObject()
  }
}
