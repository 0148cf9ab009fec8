/*
 * Supplies a station's look and behaviour settings by reading app resources through the inherited
 * getColor, getString and getStringArray. Most of these are colors, plus a favorites display style
 * string and a now-playing metadata mapping array. The station id reaches the base reader only
 * through the naming lambda passed to its constructor. Every property is a custom getter with no
 * backing field, so each access reads the resource again and nothing is cached here.
 */
package com.calravel.pma.feature.main.data

import android.content.Context

import com.calravel.R
import com.calravel.pma.common.resource.ResourceReaderOverrideName
import com.calravel.pma.feature.main.enitity.Configuration

/**
 * For station 7 the lambda turns a value x into the string x_for_station_7; the base class decides
 * how that name is used.
 */
class ConfigurationDefault(context: Context, stationId: Int)
    : ResourceReaderOverrideName(context, { "${it}_for_station_$stationId" })
    , Configuration {

    override val donateBtnTintColor get() = getColor(R.color.live_pledge_icon_tint)

    override val favoritesDisplayStyle get() = getString(R.string.favorites_display_style)

    override val nowPlayingScheduleTimelineBgColor get() = getColor(R.color.schedule_timeline_background)

    override val nowPlayingScheduleTimelineCurrTimeMarkerColor get() = getColor(R.color.schedule_timeline_current_time_marker)

    override val nowPlayingScheduleTimelineScaleColor get() = getColor(R.color.schedule_timeline_scale_color)

    override val nowPlayingScheduleTimelineTextColor get() = getColor(R.color.schedule_timeline_text_color)

    // This is always the large-playlist variant of the mapping array, whatever the station.
    override val nowPlayingMetadataMapping get() = getStringArray(R.array.nowplaying_metadata_mapping_large_playlist)

    override val playerCompressedPlayBtnFgColor get() = getColor(R.color.compressed_play_pause_button_color)

    override val playerCompressedPlayBtnBgColor get() = getColor(R.color.player_main_play_btn_gb)

    override val playerExpandedSeekbarTextColor get() = getColor(R.color.player_control_seekbar_text)

    override val stationLayoutHeaderBgColor get() = getColor(R.color.station_layout_header)

    override val stationLayoutHeaderTextColor get() = getColor(R.color.station_layout_header_text)

    override val stream_picker_background_normal get() = getColor(R.color.stream_picker_background_normal)

    override val stream_picker_background_selected get() = getColor(R.color.stream_picker_background_selected)

    override val compressed_player_background get() = getColor(R.color.compressed_player_background)

    override val compressed_player_text get() = getColor(R.color.compressed_player_text)

    override val return_to_live_text_color get() = getColor(R.color.return_to_live_text_color)

    override val on_air_text_color get() = getColor(R.color.on_air_text_color)
}
