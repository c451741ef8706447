/*
 * Converts Impression objects to and from JSON objects keyed clickUrl and visibilitySeconds,
 * delegating each value to an adapter obtained from Moshi. Reading needs both keys with non-null
 * values and skips unknown keys; writing emits both keys and rejects a null Impression.
 */
package com.altetra.cxensesdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Custom Impression JSON adapter class to map JSON keys with Impression POJO class.
 */
class ImpressionJsonAdapter(moshi: Moshi) : JsonAdapter<Impression>() {

    /**
     * selectName returns each name's index in this list, so the branches 0 and 1 in fromJson
     * depend on this order.
     */
    private val options = JsonReader.Options.of("clickUrl", "visibilitySeconds")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "clickUrl")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "seconds")

    override fun fromJson(reader: JsonReader): Impression? {
        var clickUrl: String? = null
        var seconds: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws right away, while an absent key is only found after
                // endObject.
                0 -> clickUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clickUrl", "clickUrl", reader)
                1 -> seconds = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seconds", "visibilitySeconds", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A repeated key keeps its last value; an absent key leaves its local null, so
        // missingProperty is thrown.
        return Impression(
            clickUrl ?: throw Util.missingProperty("clickUrl", "clickUrl", reader),
            seconds ?: throw Util.missingProperty("seconds", "visibilitySeconds", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Impression?) {
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("clickUrl")
        stringAdapter.toJson(writer, value.clickUrl)
        writer.name("visibilitySeconds")
        // The Kotlin property seconds is written under the key visibilitySeconds.
        intAdapter.toJson(writer, value.seconds)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Impression)"
    }
}
