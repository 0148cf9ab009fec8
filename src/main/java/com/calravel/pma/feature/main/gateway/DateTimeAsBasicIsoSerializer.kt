/*
 * Lets kotlinx.serialization write and read ZonedDateTime fields as one string. It formats and
 * parses with the same BASIC_ISO_DATE_TIME_UTC formatter, so what serialize writes is the form
 * deserialize expects.
 */
package com.calravel.pma.feature.main.gateway

import com.calravel.common.ktx.java.time.format.BASIC_ISO_DATE_TIME_UTC

import java.time.ZonedDateTime

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/*
 * Serializes [ZonedDateTime] as a basic ISO string.
 * The formatter uses the UTC time zone explicitly.
 * */
internal object DateTimeAsBasicIsoSerializer : KSerializer<ZonedDateTime> {

    /**
     * Declared as a STRING primitive and named by this object's qualified class name.
     */
    override val descriptor = PrimitiveSerialDescriptor(
        DateTimeAsBasicIsoSerializer::class.qualifiedName!!,
        PrimitiveKind.STRING
    )

    override fun serialize(encoder: Encoder, value: ZonedDateTime) {
        val formatted = BASIC_ISO_DATE_TIME_UTC.format(value)
        encoder.encodeString(formatted)
    }

    override fun deserialize(decoder: Decoder): ZonedDateTime {
        // Input that does not match the formatter makes ZonedDateTime.parse throw a
        // DateTimeParseException.
        return ZonedDateTime.parse(decoder.decodeString(), BASIC_ISO_DATE_TIME_UTC)
    }
}
