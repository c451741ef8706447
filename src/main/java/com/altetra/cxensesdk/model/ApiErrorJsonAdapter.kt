/*
 * Converts ApiError to and from JSON with Moshi, passing the single error field through a nullable
 * string adapter. Reading gathers the field and a bitmask of constructor parameters that were not
 * supplied, then builds the object through Kotlin's synthetic default-arguments constructor, found
 * by reflection once and cached. Writing rejects a null ApiError instead of emitting JSON null.
 */
package com.altetra.cxensesdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiErrorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiError>() {
  private val options: JsonReader.Options = JsonReader.Options.of("error")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  @Volatile
  private var constructorRef: Constructor<ApiError>? = null

  override fun toString(): String = buildString(30) { append("GeneratedJsonAdapter(").append("ApiError").append(')') }

  override fun fromJson(reader: JsonReader): ApiError {
    var error: String? = null
    var readStrings = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          error = nullableStringAdapter.fromJson(reader)
          // Clearing bit 0 tells the default-arguments constructor that error was supplied; with
          // no error key the mask stays -1 and the default null is used, while {"error":"x"}
          // yields mask -2 and the value "x".
          readStrings = readStrings and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val localConstructor: Constructor<ApiError> = this.constructorRef ?:
        ApiError::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
      error,
      readStrings,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value: ApiError?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("error")
    nullableStringAdapter.toJson(writer, value.error)
    writer.endObject()
  }
}
