/*
 * Converts SongInfo to and from string maps by reflecting over SongInfo's declared properties that
 * carry a Mappable annotation. A property's key is the annotation value, or the property name when
 * that value is empty; a null value leaves the property unmapped. toMap skips properties whose
 * value is null, and createSongInfo fills a fresh SongInfo from the matching trimmed map entries.
 */
package com.calravel.pma.feature.nowplaying.entity

import android.util.Log
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper.Mappable
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1
import kotlin.reflect.full.declaredMemberProperties

object SongInfoMapper {


    fun createSongInfo(map: Map<String, String>): SongInfo {
        return fillMappableFields(SongInfo(), map)
    }

    @JvmStatic
    fun toMap(songInfo: SongInfo): Map<String, String> {
        val memberProperties = SongInfo::class.declaredMemberProperties
        return memberProperties.mapNotNull { property -> getMappingOrNull(property, songInfo) }.toMap()
    }

    private fun getMappingOrNull(prop: KProperty1<SongInfo, *>, song: SongInfo): Pair<String, String>? {
        val key = getMappingKey(prop) ?: return null
        // Assumes every mapped property holds a String or null; any other type fails the cast.
        return (prop.get(song) as String?)?.let { value -> Pair(key, value) }
    }

    private fun getMappingKey(prop: KProperty1<SongInfo, *>): String? {
        val mappable = prop.annotations.firstOrNull { it is Mappable } as Mappable?
        return mappable?.let {
            val mapValue = it.value
            if (mapValue == null) {
                null
            } else {
                // For example, @Mappable("") on a property named artist gives the key "artist",
                // while @Mappable("ARTIST") gives "ARTIST".
                if (mapValue.isEmpty()) prop.name else mapValue
            }
        }
    }


    private fun fillMappableFields(info: SongInfo, map: Map<String, String>)
            : SongInfo {

        val memberProperties = SongInfo::class.declaredMemberProperties
        for (prop in memberProperties) {

            val k = getMappingKey(prop)

            if (k != null) {
                // Map keys with no match leave the property at its default, and matched values are
                // trimmed before they are set.
                val value = map[k]?.trim()
                if (value != null) {
                    // The cast assumes each mapped property is a var of a String-compatible type.
                    // Only IllegalAccessException is logged and skipped; other reflection errors
                    // propagate to the caller.
                    try {
                        (prop as KMutableProperty1<SongInfo, *>)
                            .setter.call(info, value)
                    } catch (e: IllegalAccessException) {
                        Log.w("BaseMapper", "Something wrong with annotation and data parsing", e)
                    }
                }
            }
        }

        return info
    }

}
