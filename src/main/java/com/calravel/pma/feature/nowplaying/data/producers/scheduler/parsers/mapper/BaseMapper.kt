/*
 * Base for mappers that holds the shared metadata map and a splitter that breaks dotted paths into
 * segments.
 */
package com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper

import com.google.common.base.Splitter

internal abstract class BaseMapper<T : Any>(
    @JvmField protected val metadataMap: MetadataMap
) : Mapper<T> {
    @JvmField protected val pathSplitter: Splitter = Splitter.on('.') // splits, ala, 'songInfo.title'
}
