/*
 * Builds ExoPlayer media sources from addresses over a caller's data source factory. MediaType
 * picks an HLS or a progressive source from the URI's extension. The list overload and the ads
 * overload both build on that single-URI method. The ads overload wraps the content in an
 * AdsMediaSource only when both an ad tag and a player view exist. The bandwidth meter builder is
 * separate and takes the app instance from BaseApp.
 */
package com.calravel.player.util

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.ui.PlayerView
import com.calravel.commons.android.app.BaseApp

object ExoPlayers {

    /**
     * Each call builds a new meter, so a caller that wants one running bandwidth estimate has to
     * keep the instance it gets.
     */
    @JvmStatic
    fun createExoBandwidthMeter(): DefaultBandwidthMeter = DefaultBandwidthMeter.Builder(BaseApp.getInstance()).build()

    /**
     * One source per address, in the order of the array; an empty array gives an empty list.
     */
    fun createMediaSources(dataSourceFactory: DataSource.Factory, uris: Array<Uri>): List<MediaSource> =
        uris.map { createMediaSource(dataSourceFactory, it) }

    /** HLS for an .m3u8 address, a progressive (single file or endless stream) source otherwise. */
    fun createMediaSource(dataSourceFactory: DataSource.Factory, uri: Uri): MediaSource =
        if (MediaType.inferFrom(uri) == MediaType.M3U8) {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
        } else {
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
        }

    /** The content source, with the ads of [adTagUri] inserted when there is a tag and a view to show them in. */
    fun createMediaSource(
        dataSourceFactory: DataSource.Factory,
        uri: Uri?,
        playerView: PlayerView?,
        adsLoader: AdsLoader,
        adTagUri: Uri?
    ): MediaSource {
        // A null uri fails here with IllegalArgumentException, even in the case where no ads would
        // be inserted.
        val content = createMediaSource(dataSourceFactory, requireNotNull(uri))
        if (adTagUri == null || playerView == null) return content
        // The ad tag is both the DataSpec the ads loader loads and the ads id; ad media is built
        // by a DefaultMediaSourceFactory over the same data source factory as the content.
        return AdsMediaSource(content, DataSpec(adTagUri), adTagUri, DefaultMediaSourceFactory(dataSourceFactory), adsLoader, playerView)
    }
}
