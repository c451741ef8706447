/*
 * Converts ConversionEvent objects to and from JSON with Moshi. The JSON keys userIds, consent and
 * funnelStep map onto the identities, consentOptions and funnelStep properties. Reading matches
 * each key against a fixed option table and hands its value to a typed child adapter. It then
 * builds the result through the class's synthetic defaults constructor, which is looked up by
 * reflection and cached. Writing emits all eight keys in one fixed order through the same child
 * adapters. When reading, unknown keys are skipped, and a required key that is absent or null
 * throws.
 */
package com.altetra.cxensesdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ConversionEventJsonAdapter(moshi: Moshi) : JsonAdapter<ConversionEvent>() {
  /**
   * Key order fixes the index that selectName returns, so it must match the branches in fromJson:
   * eventType is index 7, and -1 means an unknown key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userIds", "siteId", "consent",
      "productId", "funnelStep", "productPrice", "productRenewalFrequency", "eventType")

  private val listOfUserIdentityAdapter: JsonAdapter<List<UserIdentity>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UserIdentity::class.java),
      emptySet(), "identities")

  /**
   * One non-null String adapter serves siteId, productId, funnelStep and eventType.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "siteId")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "consentOptions")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "price")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "renewalFrequency")

  /**
   * Cached constructor handle. Concurrent first reads may each look it up, and whichever finishes
   * last is kept.
   */
  @Volatile
  private var constructorRef: Constructor<ConversionEvent>? = null

  /**
   * Capacity 37 is the exact length of GeneratedJsonAdapter(ConversionEvent): 21 + 15 + 1.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ConversionEvent").append(')')
  }

  override fun fromJson(reader: JsonReader): ConversionEvent {
    var identities: List<UserIdentity>? = null
    var siteId: String? = null
    var consentOptions: List<String>? = null
    var funnelId: String? = null
    var productId: String? = null
    var productPrice: Double? = null
    var productRenewalFrequency: String? = null
    var eventType: String? = null
    // Mask for the defaults constructor, where a set bit tells it to use that parameter's default.
    // Starting at -1 sets every bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated key overwrites the earlier value. A JSON null for a required key throws here
        // instead of being stored.
        0 -> identities = listOfUserIdentityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("identities",
            "userIds", reader)

        1 -> siteId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("siteId",
            "siteId", reader)

        2 -> consentOptions = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("consentOptions",
            "consent", reader)

        3 -> productId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productId",
            "productId", reader)

        4 -> funnelId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("funnelStep",
            "funnelStep", reader)

        // Price and renewal frequency accept JSON null, and they stay null when their keys are
        // absent.
        5 -> productPrice = nullableDoubleAdapter.fromJson(reader)
        6 -> productRenewalFrequency = nullableStringAdapter.fromJson(reader)
        7 -> {
          eventType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventType", "eventType", reader)
          // Clearing bit 7 (0x80), which matches the eighth constructor parameter, makes the
          // parsed eventType replace its default. If the key never appears, the bit stays set.
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reflectively invoke the synthetic defaults constructor.
    val constructorRef =this.constructorRef ?:
        ConversionEvent::class.java.getDeclaredConstructor(List::class.java, String::class.java, List::class.java, String::class.java, String::class.java, Double::class.javaObjectType, String::class.java, String::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    // Required values are checked only after the whole object has been consumed. The trailing null
    // fills the DefaultConstructorMarker slot.
    return constructorRef.newInstance(identities ?: throw Util.missingProperty("identities", "userIds", reader),
        siteId ?: throw Util.missingProperty("siteId", "siteId", reader),
        consentOptions ?: throw Util.missingProperty("consentOptions", "consent", reader),
        productId ?: throw Util.missingProperty("productId", "productId", reader),
        funnelId ?: throw Util.missingProperty("funnelStep", "funnelStep", reader),
        productPrice,
        productRenewalFrequency,
        eventType,
        mask0,
        /* DefaultConstructorMarker */ null)
  }

  override fun toJson(writer: JsonWriter, value: ConversionEvent?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All eight names are always written. For a null price or renewal frequency, the writer's own
    // null handling decides whether the key appears.
    writer.beginObject()
    writer.name("userIds")
    listOfUserIdentityAdapter.toJson(writer, value.identities)
    writer.name("siteId")
    stringAdapter.toJson(writer, value.siteId)
    writer.name("consent")
    listOfStringAdapter.toJson(writer, value.consentOptions)
    writer.name("productId")
    stringAdapter.toJson(writer, value.productId)
    writer.name("funnelStep")
    stringAdapter.toJson(writer, value.funnelStep)
    writer.name("productPrice")
    nullableDoubleAdapter.toJson(writer, value.price)
    writer.name("productRenewalFrequency")
    nullableStringAdapter.toJson(writer, value.renewalFrequency)
    writer.name("eventType")
    stringAdapter.toJson(writer, value.eventType)
    writer.endObject()
  }
}
