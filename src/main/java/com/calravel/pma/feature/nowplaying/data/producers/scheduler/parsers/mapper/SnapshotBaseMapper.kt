/*
 * Builds a single SongInfo from one data item. Every path of the metadata map is resolved against
 * the data through the subclass's findValue, and each field template is then filled with those
 * values in path order. The resulting name-to-value map is passed to
 * SongInfoMapper.createSongInfo.
 */
package com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper

import com.annimon.stream.Stream
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pma.feature.nowplaying.entity.SongInfoMapper

internal abstract class SnapshotBaseMapper<T : Any>(map: MetadataMap) : BaseMapper<T>(map) {

    override fun apply(data: T): Stream<SongInfo> = Stream.of(buildSnapshot(data))

    fun buildSnapshot(data: T): SongInfo = SongInfoMapper.createSongInfo(buildDataMap(data))

    private fun buildDataMap(data: T): Map<String, String> {
        val paths  = metadataMap.paths
        val size   = paths.size
        val values = arrayOfNulls<String>(size)
        for (index in 0 until size) {
            val path   = paths[index]
            // A path that is not found becomes "", so that "%n$s" prints an empty string instead
            // of "null".
            values[index] = findValue(data, split(path)) ?: ""
        }

        val result = LinkedHashMap<String, String>(metadataMap.fields.size)
        for ((name, template) in metadataMap.fields) {
            // The value at array index i fills the "%{i+1}$s" specifier that MetadataMapParser
            // produced for paths[i].
            result[name] = String.format(template, *values.copyOf(size))
        }

        return result
    }
    
    protected fun split(path: CharSequence): List<String> = pathSplitter.splitToList(path)

    protected abstract fun findValue(data: T, path: List<String>): String?
}
