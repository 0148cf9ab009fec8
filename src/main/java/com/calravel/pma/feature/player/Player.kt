/*
 * Defines the contract for a playback controller that handles live station streams, on-demand
 * segments, video items, seeking, skipping and a rewind mode, with callers hearing about changes
 * through Callback and timeline listeners. The default methods are built only from the abstract
 * members. togglePlayPause goes to pause or playOrResume, which chooses resume or play from
 * isPaused. playLive(station) sets live data and then starts live playback, and
 * playOnDemandSegment sets the segment queue and then plays. Callback.Composite forwards each
 * event to every callback it holds, and the companion holds a shared media info instance and maps
 * player errors to message text.
 */
package com.calravel.pma.feature.player

import android.view.ViewGroup
import com.calravel.R
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.commons.lang.Exceptions
import com.calravel.commons.lang.ListContainer
import com.calravel.component.OnSegmentChangedListener
import com.calravel.player.SbtMediaInfo
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSource
import com.calravel.player.SbtPlayer
import com.calravel.player.SbtPlayerException
import com.calravel.player.stream.icy.OnIcyMetadataListener
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.Stream
import java.io.IOException

interface Player {
    companion object {
        @JvmField
        val AD_INFO = SbtMediaInfo()
        /**
         * Picks between two string resources: the connection-error text when Exceptions.findCause
         * returns a non-null IOException for the error, and the generic playback-error text
         * otherwise.
         */
        fun getUiErrorMessage(error: SbtPlayerException): String {
            return Res.str(
                if (Exceptions.findCause(error, IOException::class.java) != null) R.string.player_connection_error
                else R.string.player_playback_error
            )
        }
    }

    fun setVisualOutContainer(root: ViewGroup?)
    fun setUseController(useController: Boolean)

    val isStarted: Boolean

    fun playVideo(item: SbtMediaItem)

    fun playLive()

    fun resume()

    fun playOnDemand(
        segment: Segment?,
        parentCollectionArt: String?,
        playWhenReady: Boolean,
        fireEvent: Boolean = true
    )

    // Queues the program's segments only when the program auto-segues
    fun playOnDemandSegment(segment: Segment, program: Program?, imageUrl: String?, playWhenReady: Boolean) {
        // The comparison with true treats a null program as not auto-segueing, so the !! only runs
        // once program is known to be non-null. For example, a null program gives null segments,
        // so the segment plays without a queue.
        val segments = if (program?.isAutoSegue == true) program!!.segments else null
        // The queue is replaced before playback starts, and imageUrl goes only to setSegments;
        // playOnDemand receives null for its collection art.
        setSegments(segments, imageUrl)
        playOnDemand(segment, null, playWhenReady)
    }

    fun addCallback(callback: Callback)
    fun removeCallback(callback: Callback)
    val isPlaying: Boolean
    val isPaused: Boolean
    val isPlayWhenReady: Boolean
    fun setOnSegmentChangeListener(listener: OnSegmentChangedListener?)
    fun play()
    fun pause()

    /**
     * Decides only from isPlaying, so any state that is not playing, such as paused or stopped,
     * goes through playOrResume.
     */
    fun togglePlayPause() {
        if (isPlaying) {
            pause()
        } else {
            playOrResume()
        }
    }

    fun playOrResume() {
        // A paused player resumes, and any other state starts with play().
        if (isPaused) {
            resume()
        } else {
            play()
        }
    }

    fun seekTo(positionMs: Long)
    fun stop()
    fun disconnectRemote()
    @Deprecated("Don't use this method. It was introduced to spoil internal\n      structure to check if YouTube player is used currently, to make necessary\n      manipulation with view. Method will be deleted when correct changes to\n      original architecture will be applied.")
    val underlyingLocalPlayer: SbtPlayer?
    fun setSegments(segments: Collection<Segment>?, parentCollectionArt: String?)
    val position: Long
    val bufferedPercentage: Int
    val duration: Long
    val playbackState: SbtPlayer.PlaybackState
    @Deprecated("Should removed from this model ")
    val currentlyPlayingStation: Station?

    @Deprecated(
        "Use {@link #setLiveDataAndSwitch(Station)} if {@code andSwitchTo == true} and\n" +
                "              {@link #setLiveDataAndSwitchIfPlayableAndLiveModeAndIdle(Station)} otherwise."
    )
    /**
     * Forwards to one of two methods: true switches to the station outright, and false calls the
     * variant whose name limits it to a playable, live-mode, idle player.
     */
    fun setLiveData(station: Station, andSwitchTo: Boolean) {
        if (andSwitchTo) {
            setLiveDataAndSwitch(station)
        } else {
            setLiveDataAndSwitchIfPlayableAndLiveModeAndIdle(station)
        }
    }

    fun playLive(station: Station) {
        // The station is set before playLive() starts, so the no-argument call works on the new
        // station.
        setLiveDataAndSwitch(station)
        playLive()
    }

    fun registerOnTimelineChangeListener(listener: OnTimelineChangeListener)
    fun unregisterOnTimelineChangeListener(listener: OnTimelineChangeListener)

    val isRemoteSessionEnabled: Boolean

    fun seekRelative(deltaMs: Long)

    @Deprecated("Use Playback Enqueuer")
    fun setLiveDataAndSwitch(station: Station?)

    @Deprecated("Use Playback Enqueuer")
    fun setLiveDataAndSwitchIfPlayableAndLiveModeAndIdle(station: Station?)
    fun getTimeToLive(): Long
    fun skipToNext()
    fun skipToPrevious()
    fun addIcyMetadataListener(listener: OnIcyMetadataListener)
    fun removeIcyMetadataListener(listener: OnIcyMetadataListener)

    fun getAvailableSeekDuration(): Long?
    val isLiveMode: Boolean
    val isOnDemandMode: Boolean
    val sgRewindSkipStatus: SgRewind.SkipStatus?
    fun playSgRewindNext()
    fun playSgRewindPrev()

    fun setStationAudioStarted(id: Int)
    fun wasStationAudioStarted(id: Int): Boolean

    /**
     * The four methods added here have empty default bodies, so an implementer overrides only the
     * events it needs.
     */
    interface Callback : SbtPlayer.Listener {
        fun onSwitchToLive(station: Station?) {}
        fun onSwitchToOnDemand(segment: Segment?) {}
        fun onPrerollStarted() {}
        fun onSgRewindShiftChanged(shiftSeconds: Int) {}
        /**
         * Holds callbacks as a ListContainer and is itself a Callback. Each override loops over
         * the container and passes the same arguments to each callback in iteration order,
         * covering both the SbtPlayer.Listener events and the four events added here.
         */
        class Composite : ListContainer<Callback>(), Callback {
            override fun onPlayerStateChanged(
                state: SbtPlayer.PlaybackState,
                playWhenReady: Boolean
            ) {
                for (it in this) {
                    it.onPlayerStateChanged(state, playWhenReady)
                }
            }

            override fun onItemTransition(src: SbtMediaSource, item: SbtMediaItem, index: Int) {
                for (it in this) {
                    it.onItemTransition(src, item, index)
                }
            }

            override fun onError(error: SbtPlayerException) {
                for (it in this) {
                    it.onError(error)
                }
            }

            override fun onAdEvent(adEvent: SbtPlayer.AdEvent) {
                for (callback in this) {
                    callback.onAdEvent(adEvent)
                }
            }

            override fun onSwitchToLive(station: Station?) {
                for (callback in this) {
                    callback.onSwitchToLive(station)
                }
            }

            override fun onSwitchToOnDemand(segment: Segment?) {
                for (callback in this) {
                    callback.onSwitchToOnDemand(segment)
                }
            }

            override fun onPrerollStarted() {
                for (callback in this) {
                    callback.onPrerollStarted()
                }
            }

            override fun onSgRewindShiftChanged(shiftSeconds: Int) {
                for (callback in this) {
                    callback.onSgRewindShiftChanged(shiftSeconds)
                }
            }
        }
    }

    /**
     * Declared as a fun interface so it can be given as a lambda. Each value (position, duration,
     * buffered) comes with a flag telling whether it changed in this report.
     */
    fun interface OnTimelineChangeListener {
        fun onTimelineChange(
            position: Long,
            positionChanged: Boolean,
            duration: Long,
            durationChanged: Boolean,
            buffered: Long,
            bufferedChanged: Boolean
        )
    }

    val station: Station?
    val segment: Segment?
    val stream: Stream?
}
