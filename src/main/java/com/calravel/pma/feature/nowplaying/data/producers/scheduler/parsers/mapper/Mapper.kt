package com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper

import com.annimon.stream.Stream
import com.annimon.stream.function.ThrowableFunction
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.Parser

/**
 * - Generates [SongInfo] instances from input.
 * - Also usable as a [Parser]; parsing delegates to [apply].
 */
internal interface Mapper<T: Any> : Parser<T>, ThrowableFunction<T, Stream<SongInfo>, Exception> {
    /**
     * Parsing and mapping are the same operation; exceptions from apply propagate unchanged to the
     * caller.
     */
    override fun parse(data: T): Stream<SongInfo> {
        return apply(data)
    }
}
