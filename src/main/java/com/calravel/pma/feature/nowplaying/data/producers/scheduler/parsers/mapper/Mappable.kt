package com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper

/**
 * Marks a [com.calravel.pma.feature.nowplaying.data.SongInfo] property that a station's mapping
 * can fill, under the key [value] (empty: the property's name).
 */
@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class Mappable(val value: String = "")
