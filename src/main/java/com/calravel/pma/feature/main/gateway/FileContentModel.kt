/*
 * Describes the uploaded deletion request JSON; the property names station_id and user_id become
 * its keys.
 */
package com.calravel.pma.feature.main.gateway

import java.time.ZonedDateTime

import kotlinx.serialization.Serializable

@Serializable
internal data class FileContentModel(
    @Serializable(with = DateTimeAsBasicIsoSerializer::class) val date: ZonedDateTime,
    val station_id: Int,
    val user_id: String
)
