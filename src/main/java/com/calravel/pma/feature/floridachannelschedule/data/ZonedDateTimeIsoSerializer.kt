/*
 * Converts ZonedDateTime values to and from ISO-8601 text for kotlinx.serialization. It writes
 * with the ISO_DATE_TIME formatter and reads back with ZonedDateTime.parse, so serialized values
 * round-trip as plain strings.
 */
package com.calravel.pma.feature.floridachannelschedule.data

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ZonedDateTimeIsoSerializer : KSerializer<ZonedDateTime> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("ZonedDateTimeIsoSerializer", PrimitiveKind.LONG)

    override fun serialize(encoder: Encoder, value: ZonedDateTime) = encoder.encodeString(DateTimeFormatter.ISO_DATE_TIME.format(value))

    /**
     * ZonedDateTime.parse expects an offset and throws DateTimeParseException on text without one
     * or in any other format.
     */
    override fun deserialize(decoder: Decoder): ZonedDateTime = ZonedDateTime.parse(decoder.decodeString())
}
