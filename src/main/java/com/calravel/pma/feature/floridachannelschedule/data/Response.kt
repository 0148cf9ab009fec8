/*
 * Holds the shapes the JSON schedule feed decodes into. Every field has a default, so a key
 * missing from the feed leaves that field empty or null and decoding does not fail.
 */
package com.calravel.pma.feature.floridachannelschedule.data

import java.time.ZonedDateTime

import kotlinx.serialization.Serializable

/** The channel schedule feed: each channel with its entries for the day. */
@Serializable
internal data class Response(
  val channels: List<Channel> = emptyList(),
) {
  @Serializable
  data class Channel(
    val title: String? = null,
    val schedule: List<Entry> = emptyList(),
  )

  @Serializable
  data class Entry(
    val title: String? = null,
    val url: String = "",
    @Serializable(with = ZonedDateTimeIsoSerializer::class)
    val start_time_utc: ZonedDateTime? = null,
    @Serializable(with = ZonedDateTimeIsoSerializer::class)
    val end_time_utc: ZonedDateTime? = null,
  )
}
