/*
 * Converts ContentUser to and from JSON with Moshi. Reading starts from a no-argument ContentUser
 * and overwrites only the properties whose keys appeared, using flags to tell an absent preference
 * from an explicit null. The ids key may be missing but may not be null. Writing emits dislikes,
 * ids and likes in that order and rejects a null ContentUser.
 */
package com.altetra.cxensesdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ContentUserJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ContentUser>() {
  private val options: JsonReader.Options = JsonReader.Options.of("dislikes", "ids", "likes")

  private val nullableUserPreferenceAdapter: JsonAdapter<UserPreference?> =
      moshi.adapter(UserPreference::class.java, emptySet(), "dislikes")

  private val mutableMapOfStringStringAdapter: JsonAdapter<MutableMap<String, String>> =
      moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
      String::class.java), emptySet(), "ids")

  override fun toString(): String = buildString(33) { append("GeneratedJsonAdapter(").append("ContentUser").append(')') }

  override fun fromJson(reader: JsonReader): ContentUser {
    var dislikes: UserPreference? = null
    var ids: MutableMap<String, String>? = null
    var likes: UserPreference? = null
    // readStrings marks that dislikes was present and readLong that likes was present, so
    // {"likes":null} still assigns null while an absent key keeps the constructor's value.
    var readStrings = 0
    var readLong = 0

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          dislikes = nullableUserPreferenceAdapter.fromJson(reader)
          readStrings = 1
        }
        1 -> {
          ids = mutableMapOfStringStringAdapter.fromJson(reader)
          // A JSON null for ids fails here because the property is a non-null map; an omitted ids
          // key keeps the empty map.
          if (ids == null) {
            throw Util.unexpectedNull("ids", "ids", reader)
          }
        }
        2 -> {
          likes = nullableUserPreferenceAdapter.fromJson(reader)
          readLong = 1
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Properties are assigned after construction because ContentUser has no constructor taking
    // them; the internal ids setter is reachable from this same-module adapter.
    val result = ContentUser()
    result.dislikes  = if (readStrings == 0) result.dislikes else dislikes
    result.ids       = ids ?: result.ids
    result.likes     = if (readLong == 0) result.likes else likes
    return result
  }

  override fun toJson(writer: JsonWriter, value: ContentUser?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("dislikes")
    nullableUserPreferenceAdapter.toJson(writer, value.dislikes)
    writer.name("ids")
    mutableMapOfStringStringAdapter.toJson(writer, value.ids)
    writer.name("likes")
    nullableUserPreferenceAdapter.toJson(writer, value.likes)
    writer.endObject()
  }
}
