/*
 * Declares the values an implementation must supply: Int values for the backgrounds, text and
 * other colours of the stream picker, station header, now-playing timeline, player and donate
 * button, a String favorites display style, and a String array for now-playing metadata mapping.
 */
package com.calravel.pma.feature.main.enitity

interface Configuration {
    val stream_picker_background_normal: Int
    val stream_picker_background_selected: Int
    val stationLayoutHeaderBgColor: Int
    val stationLayoutHeaderTextColor: Int
    val nowPlayingScheduleTimelineBgColor: Int
    val nowPlayingScheduleTimelineTextColor: Int
    val nowPlayingScheduleTimelineScaleColor: Int
    val nowPlayingScheduleTimelineCurrTimeMarkerColor: Int
    val favoritesDisplayStyle: String
    val playerCompressedPlayBtnFgColor: Int
    val playerCompressedPlayBtnBgColor: Int
    val compressed_player_text: Int
    val compressed_player_background: Int
    val playerExpandedSeekbarTextColor: Int
    val return_to_live_text_color: Int
    val on_air_text_color: Int
    val donateBtnTintColor: Int
    val nowPlayingMetadataMapping: Array<String>
}
