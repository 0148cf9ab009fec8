/*
 * Feeds now-playing data for one station from the app's audio service, to which it attaches both
 * as a player callback and as an ICY metadata listener when it is built. Each metadata entry is
 * handed to IcyMetadataHelper with the station id. Player state changes drive npTimer, the only
 * mutable state. Playback that is ready and playing cancels the timer and clears a stale playlist.
 * Playback that has ended, or is ready but paused, starts the timer, which records a null song
 * once NpService.threshold elapses. Switching to live re-attaches the metadata listener or
 * detaches it.
 */
package com.calravel.pma.feature.nowplaying.data.producers.icy

import com.calravel.App
import com.calravel.player.SbtPlayer
import com.calravel.player.stream.icy.IcyMetadata
import com.calravel.player.stream.icy.OnIcyMetadataListener
import com.calravel.pma.feature.nowplaying.data.NpService
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.nowplaying.data.producers.NpEventProducer
import com.calravel.pma.feature.player.IcyMetadataHelper
import com.calravel.pma.feature.player.Player
import com.calravel.rbm.data.Station

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.threeten.bp.Instant

class IcyMetaDataEventProducer(private val station: Station) :
    NpEventProducer, OnIcyMetadataListener, Player.Callback {

    /**
     * The audio service is looked up once, at construction.
     */
    private val audioService: Player = App.getAudioService()

    /**
     * Holds the pending timer. It is disposed before any new one starts, so at most one is
     * pending.
     */
    private var npTimer: Disposable? = null

    /**
     * Registering here means events arrive from construction on, with no separate start call.
     */
    init {
        with(audioService) {
            addCallback(this@IcyMetaDataEventProducer)
            addIcyMetadataListener(this@IcyMetaDataEventProducer)
        }
    }

    override fun onMetadata(metadata: IcyMetadata) {
        // Each key/value pair is forwarded separately, so empty metadata produces no calls.
        metadata.data.forEach { (key: String?, value: String?) ->
            IcyMetadataHelper.searchSongInfo(
                key,
                value,
                station.id
            )
        }
    }

    /**
     * Any state other than READY or ENDED leaves a pending timer untouched.
     */
    override fun onPlayerStateChanged(state: SbtPlayer.PlaybackState, playWhenReady: Boolean) {
        val stationId = station.id
        val npThresholdMs = NpService.threshold.toMillis()
        if (state == SbtPlayer.PlaybackState.READY && playWhenReady) {
            npTimer?.dispose()
            // Drop a playlist whose last update is older than the threshold.
            (PlaylistDatasource.getPlaylistLastUpdate(stationId).map { it.get1() }).filter {
                // Example: with a threshold of 60 s and a last update 90 s ago, update+60 s lies
                // before now, so the playlist is cleared. With no recorded update, nothing
                // happens.
                it.plusMillis(
                    npThresholdMs
                ).isBefore(Instant.now())
            }.ifPresent { PlaylistDatasource.getPlaylist(stationId).clear() }
        } else if (state == SbtPlayer.PlaybackState.ENDED || state == SbtPlayer.PlaybackState.READY) {
            // Once the threshold passes after the stream ends or becomes ready but paused, a null
            // song is added for the station. The timer is disposed if playback resumes first.
            npTimer?.dispose()
            // Completable.timer runs on RxJava's computation scheduler by default, so addSong is
            // called off the player's thread.
            Completable.timer(npThresholdMs, TimeUnit.MILLISECONDS)
                .subscribe(object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {
                        // Keeping the Disposable lets a later state change cancel the timer before
                        // it fires.
                        npTimer = d
                    }
                    override fun onComplete() {
                        PlaylistDatasource.addSong(stationId, null)
                    }

                    // Timer errors are ignored.
                    override fun onError(e: Throwable) {}
                })
        }
    }

    /**
     * For this producer's station, the listener is removed and added again. For any other station,
     * including null, it is only removed. The player callback stays registered in both cases.
     */
    override fun onSwitchToLive(station: Station?) {
        if (this.station == station) {
            audioService.apply {
                removeIcyMetadataListener(this@IcyMetaDataEventProducer)
                addIcyMetadataListener(this@IcyMetaDataEventProducer)
            }
        } else {
            audioService.apply { removeIcyMetadataListener(this@IcyMetaDataEventProducer) }
        }
    }
}
