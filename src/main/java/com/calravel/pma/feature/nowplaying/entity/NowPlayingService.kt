/*
 * Keeps the displayed program name and current song in step with what the player is playing,
 * polling every 500 ms on the main looper once startTimer is called. Each tick reschedules itself,
 * then takes the name from the on-demand segment title, the most recent playlist song, or the
 * scheduled program, depending on the player mode and the resource flag. Every write to
 * programName reaches the two observers registered in init, which refresh the playlist list and
 * the player notification. When the program panel flag is set, a local broadcast receiver also
 * pushes playlist updates into currentSong and programName. release unregisters that receiver and
 * cancels the pending tick.
 */
package com.calravel.pma.feature.nowplaying.entity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import androidx.core.os.HandlerCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.annimon.stream.Optional
import com.google.common.base.Strings
import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.app.BaseApp
import com.calravel.commons.android.app.Ctx
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pma.feature.nowplaying.data.getPlaylistThumbnailElementOverlayOptional
import com.calravel.pma.feature.player.Player
import com.calravel.pma.feature.player.SgRewind
import com.calravel.pma.feature.player.data.PlayerImpl
import com.calravel.rbm.data.ElementOverlay
import com.calravel.rbm.data.NpDataFormat
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import com.calravel.service.ProgramDataProvider
import io.reactivex.rxjava3.disposables.Disposable

private const val TAG = "NowPlayingService"

class NowPlayingService(app: BaseApp) {

    val programName: MutableLiveData<String> = object : MutableLiveData<String>() {}
    /**
     * Stored only when programName changes, and before it, so observers that read it see the
     * period that matches the new name.
     */
    var programPeriod: String? = null
    val currentSong = MutableLiveData<SongInfo>()
    /**
     * Set only on the schedule path of a live tick, when the program panel flag is off.
     */
    var currentLiveProgram: Program? = null

    private var programRequest: Disposable? = null

    internal val programNameCache = SparseArray<String>()

    private var receiver: BroadcastReceiver? = null

    /**
     * Bound to the main looper, so ticks run on the main thread, where the LiveData values are set
     * directly.
     */
    private val handler: Handler

    init {
        // observeForever delivers every change without a lifecycle owner, so both observers react
        // to each new value for as long as they stay registered.
        programName.observeForever(SmallListUpdater)
        programName.observeForever(NotificationUpdater)
        // The receiver exists only with the panel flag on, which is why release checks it for null
        // before unregistering.
        if (isProgramPanelEnabled(app)) {
            receiver = UpdPlaylistBroadcastReceiver()
            app.registerLocalReceiver(receiver, "com.calravel.updateplaylistbroadcast")
        }
        handler = Handler(Looper.getMainLooper())
    }


    fun startTimer() {
        scheduleNextProgramNameUpdate()
    }

    fun stopTimer() {
        // Removes every callback posted with this instance as the token, which cancels the pending
        // polling tick.
        handler.removeCallbacksAndMessages(this)
    }

    /**
     * Posting with this as the token is what lets stopTimer cancel the tick; the 500 ms delay sets
     * the polling rate.
     */
    private fun scheduleNextProgramNameUpdate() {
        HandlerCompat.postDelayed(handler,
                { this.updateNowPlayingTextAsync() }, this, 500)
    }


    internal fun updateNowPlayingTextAsync() {
        // Reschedules first, so polling continues even when the method returns early, for example
        // when no live station can be identified.
        scheduleNextProgramNameUpdate()

        val app = App.ctx()!!
        val audioService = App.getAudioService()
        // In on-demand mode only the segment title is used, and a null segment leaves the current
        // name unchanged.
        if (audioService.isOnDemandMode) {
            val segment = audioService.segment
            if (segment != null) {
                programName.value = segment.title
            }
        } else {
            val station = identifyLiveStation()
                    ?: return

            val programData: Pair<String?, String?>
            // With the panel flag on, the name comes from the playlist; if there is no song, both
            // values become empty strings, which clears the displayed name.
            if (isProgramPanelEnabled(app)) {
                val currentSong = PlaylistDatasource.getMostRecentSong(station.id)
                if (currentSong != null) {
                    programData = Pair(currentSong.programName, currentSong.programPeriod)
                } else {
                    programData = Pair("", "")
                }
            } else {
                currentLiveProgram = loadCurrentProgramInBg(station)
                // A missing program or title shows "..."; for example, a null program gives the
                // pair ("...", "").
                val newProgramName = if (currentLiveProgram?.title == null) "..." else currentLiveProgram?.title
                val newProgramPeriod = currentLiveProgram?.description ?: ""
                programData = Pair(newProgramName, newProgramPeriod)
            }

            // Writes only when the name differs, so observers fire on real changes; a new period
            // under the same name is not stored.
            if (programData.first != programName.value) {
                programPeriod = programData.second

                programName.value = programData.first
            }
        }
    }


    fun onAudioServiceCreated(audioService: Player) {
        // A switch to live refreshes at once, and because that refresh reschedules itself, it also
        // restarts polling after an on-demand switch has stopped it.
        audioService.addCallback(object : Player.Callback {

            override fun onSwitchToLive(station: Station?) {
                updateNowPlayingTextAsync()
            }

            override fun onSwitchToOnDemand(segment: Segment?) {
                // Throws if the segment is null; after this call polling stays stopped until
                // startTimer runs or the player switches back to live.
                programName.value = segment!!.title
                this@NowPlayingService.stopTimer()
            }

        })

    }

    fun release() {
        if (receiver != null) {
            App.ctx()!!.unregisterLocalReceiver(receiver)
        }
        stopTimer()
    }


    inner class UpdPlaylistBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            onReceiveUpdatePlaylistBroadcast()
        }
    }

    /**
     * currentSong is updated in any mode, but programName changes only in live mode, and it is set
     * to empty when the playlist has no song.
     */
    fun onReceiveUpdatePlaylistBroadcast() {
        val currentStation = App.getAudioService().station
        val isLiveMode = App.getAudioService().isLiveMode

        if (currentStation == null) {
            Log.d(TAG, "Station is null, skipping update Now Playing from Playlist")
            return
        }

        val songInfo = PlaylistDatasource.getMostRecentSong(
                currentStation.id
        )
        if (songInfo == null) {
            if (isLiveMode) programName.value = ""
        } else {
            currentSong.value = songInfo
            if (isLiveMode) programName.value = songInfo.programName
        }
    }


    /**
     * Being an object, it holds a single oldValue shared by every service instance; null values
     * are ignored and do not reset it.
     */
    private object SmallListUpdater : Observer<String?> {
        var oldValue: String? = null

        override fun onChanged(value: String?) {
            if (value == null) {
                return
            }

            if (value != oldValue) {
                // Broadcasts only when the value differs from the last non-null value seen, so
                // repeated identical names do not refresh the list.
                PlaylistDatasource.sendBroadcast(false)
            }
            oldValue = value
        }

    }

    /**
     * Assumes the audio service is a PlayerImpl, and pushes the program name to the notification
     * only while the player is playing, or seeking during a rewind, and only when the station's
     * playlist is empty.
     */
    private object NotificationUpdater : Observer<String?> {

        override fun onChanged(value: String?) {
            val impl = App.getAudioService() as PlayerImpl

            val station = impl.station
            if (station == null) return

            val stationId = station.id

            if (impl.isPlaying || (impl.sgRewindSkipStatus != null && SgRewind.seeking)) {
                if (PlaylistDatasource.getPlaylist(stationId).isEmpty()) {
                    Log.d("NotificationHelper", "PlayerControl")
                    val overlay: ElementOverlay? = getPlaylistThumbnailElementOverlayOptional(station)
                    impl.notificationHelper.update(
                            station.name,
                            value ?: "",
                            overlay?.let { Strings.nullToEmpty(it.value) },
                            null)
                }
            }
        }

    }


    companion object {

        @JvmStatic
        fun isProgramPanelEnabled(ctx: Context): Boolean {
            return ctx.resources.getBoolean(R.bool.useLiveStreamForNowPlaying)
        }

        @Deprecated("use {@link #isProgramPanelEnabled(Context)}",
                replaceWith = ReplaceWith(
                        "isProgramPanelEnabled(Ctx.get())",
                        imports = ["com.calravel.pma.feature.nowplaying.entity.NowPlayingService.Companion.isProgramPanelEnabled",
                            "com.calravel.commons.android.app.Ctx"]))
        @JvmStatic
        fun isProgramPanelEnabled(): Boolean {
            return isProgramPanelEnabled(Ctx.get())
        }

        /**
         * The schedule view is shown exactly when the program panel flag is off.
         */
        @JvmStatic
        fun isScheduleViewShowing(): Boolean {
            return !isProgramPanelEnabled()
        }

        /**
         * Empty when no station is selected; otherwise follows the same freshness rule as
         * getMostRecentSongOrNull.
         */
        val playingSong: Optional<SongInfo>
            get() {
                val key = App.getAudioService().station
                return if (key == null) Optional.empty() else getMostRecentSong(key)
            }

        @Deprecated("Uses java API",
                replaceWith = ReplaceWith(
                        "Optional.ofNullable(getMostRecentSongOrNull(station))",
                        imports = ["com.annimon.stream.Optional",
                            "com.calravel.pma.feature.nowplaying.entity.NowPlayingService.Companion.getMostRecentSongOrNull"]))
        fun getMostRecentSong(station: Station): Optional<SongInfo> {
            return Optional.ofNullable(getMostRecentSongOrNull(station))
        }

        /**
         * Throws if the station has no display format. For snapshot or ICY metadata formats, it
         * returns null unless the playlist data is marked actual; otherwise it returns the most
         * recent song, which may also be null.
         */
        fun getMostRecentSongOrNull(station: Station): SongInfo? {
            val stationId = station.id
            val displayLiveStreamFormat = station.displayLiveStreamFormat!!
            if (displayLiveStreamFormat.isSnapshot || displayLiveStreamFormat == NpDataFormat.ICY_METADATA) {
                if (!PlaylistDatasource.isPlaylistSongDataActual(stationId)) {
                    return null
                }
            }

            return PlaylistDatasource.getMostRecentSong(stationId)
        }

        @JvmStatic
        fun identifyLiveStation(): Station? {
            var result: Station? = null

            val audioService = App.getAudioService()
            if (!audioService.isLiveMode || !audioService.isStarted) {
                result = audioService.station
            } else {
                result = audioService.currentlyPlayingStation
                if (result == null) {
                    result = audioService.station
                }
            }
            return result
        }

        fun loadCurrentProgram(station: Station): Program? {
            return ProgramDataProvider.getCurrentProgram(station)
        }

        /**
         * Used by the polling tick, while the share path uses loadCurrentProgram.
         */
        fun loadCurrentProgramInBg(station: Station): Program? {
            return ProgramDataProvider.getCurrentProgramOrLoadInBg(station)
        }
    }

}
