/*
 * Converts PerformanceEvent objects to and from JSON with Moshi, and renames several properties on
 * the wire: identities is written as userIds, eventType as type, segments as segmentIds and
 * consentOptions as consent. Reading matches each name against a fixed option table and fills one
 * local per property through a delegate adapter. It then builds the event through
 * PerformanceEvent's default-argument constructor, which it finds once by reflection and caches. A
 * bit mask passed to that constructor decides which parameters take their Kotlin defaults. Writing
 * emits all ten keys in one fixed order, using the same delegate adapters.
 */
package com.altetra.cxensesdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The delegate adapters are built once from the supplied Moshi instance when this adapter is
 * created, so one instance serves every later read and write.
 */
class PerformanceEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PerformanceEvent>() {

    /**
     * The capacity 38 is exactly the length of the result: 21 characters for the prefix, 16 for
     * the type name and 1 for the closing parenthesis.
     */
    override fun toString(): String {
        return buildString(38) {
            append("GeneratedJsonAdapter(").append("PerformanceEvent").append(')')
        }
    }

    /**
     * selectName returns the position of a name in this table, so this order must match the when
     * branches in fromJson: userIds is 0, rnd is 9, and any other name yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "userIds",
        "siteId",
        "origin",
        "type",
        "prnd",
        "time",
        "segmentIds",
        "customParameters",
        "consent",
        "rnd"
    )

    /**
     * The last argument to each lookup is the Kotlin property name, which Moshi uses when it
     * reports a failed lookup.
     */
    private val listOfUserIdentityAdapter: JsonAdapter<List<UserIdentity>> = moshi.adapter(
        Types.newParameterizedType(
            MutableList::class.java,
            UserIdentity::class.java
        ),
        emptySet(),
        "identities"
    )

    /**
     * siteId, origin, type and rnd share this adapter. A JSON null for any of them is rejected by
     * the throwing branches in fromJson.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "siteId"
    )

    /**
     * This is the same String lookup as above, but declared nullable, so a null prnd is kept
     * without an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "prnd"
    )

    /**
     * It is looked up for primitive long to match the Long.javaPrimitiveType slot of the
     * constructor.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType,
        emptySet(),
        "time"
    )

    /**
     * Both this adapter and listOfStringAdapter handle List<String>. This one is nullable for
     * segments, while the other is required for consent.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(
        Types.newParameterizedType(
            MutableList::class.java,
            String::class.java
        ),
        emptySet(),
        "segments"
    )

    private val listOfCustomParameterAdapter: JsonAdapter<List<CustomParameter>> = moshi.adapter(
        Types.newParameterizedType(
            MutableList::class.java,
            CustomParameter::class.java
        ),
        emptySet(),
        "customParameters"
    )

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(
            MutableList::class.java,
            String::class.java
        ),
        emptySet(),
        "consentOptions"
    )

    /**
     * Caches the reflected constructor across calls. It is volatile so that a constructor stored
     * by one thread is seen by others, though concurrent first reads may each look it up.
     */
    @Volatile
    private var constructorRef: Constructor<PerformanceEvent>? = null

    /**
     * An absent key leaves its local null. The missingProperty checks at construction turn that
     * into an error for each required property, while prnd, segments and rnd may stay null.
     */
    override fun fromJson(reader: JsonReader): PerformanceEvent {
        var identities: List<UserIdentity>? = null
        var siteId: String? = null
        var origin: String? = null
        var eventType: String? = null
        var prnd: String? = null
        var time: Long? = null
        var segments: List<String>? = null
        var customParameters: List<CustomParameter>? = null
        var consentOptions: List<String>? = null
        var rnd: String? = null
        // Every bit starts set, so each defaulted constructor parameter takes its Kotlin default
        // unless its bit is cleared. For example, -1 and 0xFFFFFBFF gives -1025, which clears only
        // bit 10 (value 1024), the slot of the eleventh parameter, rnd.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required property fails here with unexpectedNull,
                // which names both the property and its JSON key.
                0 -> identities = listOfUserIdentityAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "identities",
                        "userIds",
                        reader
                    )

                1 -> siteId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "siteId",
                        "siteId",
                        reader
                    )

                2 -> origin = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "origin",
                        "origin",
                        reader
                    )

                3 -> eventType = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "eventType",
                        "type",
                        reader
                    )

                // prnd and segments accept null, so their branches have no throwing fallback.
                4 -> prnd = nullableStringAdapter.fromJson(reader)
                5 -> time = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "time",
                        "time",
                        reader
                    )

                6 -> segments = nullableListOfStringAdapter.fromJson(reader)
                7 -> customParameters = listOfCustomParameterAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "customParameters",
                        "customParameters",
                        reader
                    )

                8 -> consentOptions = listOfStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "consentOptions",
                        "consent",
                        reader
                    )

                9 -> {
                    rnd = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "rnd",
                            "rnd",
                            reader
                        )
                    // Clear the default-value bit for rnd so the constructor keeps the read value
                    mask = mask and 0xFFFFFBFF.toInt()
                }

                -1 -> {
                    // Unknown keys are dropped: skipName discards the name, and skipValue discards
                    // its whole value, including any nested object or array.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<PerformanceEvent>? = this.constructorRef
        // The first argument is null and bit 0 of the mask stays set for it. The trailing null
        // fills the DefaultConstructorMarker slot.
        return if (localConstructor == null) {
            // This is the synthetic constructor Kotlin generates for default arguments: eleven
            // property parameters, then the Int mask, then the marker.
            val constructor: Constructor<PerformanceEvent> =
                PerformanceEvent::class.java.getDeclaredConstructor(
                    String::class.java,
                    List::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Long::class.javaPrimitiveType,
                    List::class.java,
                    List::class.java,
                    List::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
            this.constructorRef = constructor
            constructor
        } else {
            localConstructor
        }.newInstance(
            null,
            identities
                ?: throw Util.missingProperty("identities", "userIds", reader),
            siteId
                ?: throw Util.missingProperty("siteId", "siteId", reader),
            origin
                ?: throw Util.missingProperty("origin", "origin", reader),
            eventType
                ?: throw Util.missingProperty("eventType", "type", reader),
            prnd,
            time
                ?: throw Util.missingProperty("time", "time", reader),
            segments,
            customParameters
                ?: throw Util.missingProperty(
                    "customParameters",
                    "customParameters",
                    reader
                ),
            consentOptions
                ?: throw Util.missingProperty(
                    "consentOptions",
                    "consent",
                    reader
                ),
            rnd,
            mask,
            null
        )
    }

    /**
     * Writes keys in the same order as the option table, using the wire names rather than the
     * property names.
     */
    override fun toJson(writer: JsonWriter, value_: PerformanceEvent?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userIds")
        listOfUserIdentityAdapter.toJson(writer, value_.identities)
        writer.name("siteId")
        stringAdapter.toJson(writer, value_.siteId)
        writer.name("origin")
        stringAdapter.toJson(writer, value_.origin)
        writer.name("type")
        stringAdapter.toJson(writer, value_.eventType)
        writer.name("prnd")
        nullableStringAdapter.toJson(writer, value_.prnd)
        writer.name("time")
        longAdapter.toJson(writer, value_.time)
        writer.name("segmentIds")
        nullableListOfStringAdapter.toJson(writer, value_.segments)
        writer.name("customParameters")
        listOfCustomParameterAdapter.toJson(writer, value_.customParameters)
        writer.name("consent")
        listOfStringAdapter.toJson(writer, value_.consentOptions)
        // rnd is always written, so a value that came from the constructor default on read is
        // written back out explicitly.
        writer.name("rnd")
        stringAdapter.toJson(writer, value_.rnd)
        writer.endObject()
    }
}
