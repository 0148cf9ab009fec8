/*
 * Coordinates live-radio and on-demand playback over one local player and an optional remote
 * (cast) player, and keeps state, notification, audio focus and listeners in step with what plays.
 * Station and stream selection go to transitToLive or playLive, which builds a playlist of an
 * optional pre-roll ad item plus the live item. Segments go to playOnDemand, which prepares a
 * playlist kept index-parallel with mSegments. mOnDemandMode, mMediaUri and the current segment or
 * station decide whether a call restarts, seeks or only toggles playWhenReady. Player events flow
 * back through the shared callbacks composite to inner listeners for now-playing, Triton sessions,
 * ads and analytics.
 */
package com.calravel.pma.feature.player.data

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.util.SparseBooleanArray
import android.view.ViewGroup

import androidx.core.net.toUri
import androidx.media3.common.MimeTypes

import com.annimon.stream.Optional
import com.google.common.base.Objects
import com.google.common.net.MediaType
import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.app.BaseApp
import com.calravel.commons.android.app.Ctx
import com.calravel.commons.extension.kotlin.isNeitherNullNorEmpty
import com.calravel.commons.lang.LangUtils
import com.calravel.commons.mediatypes.guessMediaType
import com.calravel.component.OnSegmentChangedListener
import com.calravel.component.UnderwritingManager
import com.calravel.component.UnderwritingManagerHelper
import com.calravel.messaging.GoogleServices
import com.calravel.model.MetricsModel
import com.calravel.model.Model
import com.calravel.player.SbtMediaInfo
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSource
import com.calravel.player.SbtMediaSources
import com.calravel.player.SbtPlayer
import com.calravel.player.SbtPlayerException
import com.calravel.player.SbtPlayers
import com.calravel.player.local.SbtPlayerLocal
import com.calravel.player.local.YtError
import com.calravel.player.remote.SbtPlayerRemoteContext
import com.calravel.player.remote.cast.SbtPlayerCastContext
import com.calravel.player.stream.icy.OnIcyMetadataListener
import com.calravel.pma.StationService
import com.calravel.pma._refactoring.Dependencies
import com.calravel.pma.common.uid.AppUidProvider
import com.calravel.pma.feature.amperwave.data.AmperwaveLoader
import com.calravel.pma.feature.main.view.MenuFragment
import com.calravel.pma.feature.nowplaying.data.getPlaylistThumbnailElementOverlayOptional
import com.calravel.pma.feature.nowplaying.data.NpService
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService
import com.calravel.pma.feature.pbs.mm.presenters.Util
import com.calravel.pma.feature.player.IcyAdWizzListener
import com.calravel.pma.feature.player.NotificationHelper
import com.calravel.pma.feature.player.Player
import com.calravel.pma.feature.player.SgRewind
import com.calravel.pma.feature.player.interactor.GetSubtitleForLiveMediaPlaybackNotification
import com.calravel.pma.feature.player.preroll.PrerollActivity
import com.calravel.pma.feature.player.preroll.PrerollHandler
import com.calravel.pma.feature.player.service.AudioFocusHelper
import com.calravel.pma.feature.triton.data.TritonHelper
import com.calravel.pma.feature.triton.entity.SessionManager
import com.calravel.pma.feature.triton.entity.SidebandMetadata
import com.calravel.pma.feature.triton.entity.Triton
import com.calravel.pra.metrics.google.UnderwritingOpParams
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.Stream
import com.calravel.rbm.data.Underwriting
import com.calravel.service.StationsCacheService

import java.text.MessageFormat
import java.util.ArrayList
import java.util.Arrays

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private const val TAG = "PlayerImpl"

/**
 * Facade for playing live and on-demand media through the local or a remote player.
 */
class PlayerImpl(
    private val app: BaseApp,
    private val appUidProvider: AppUidProvider,
    stationsCacheService: StationsCacheService?,
    private val nowPlayingService: NowPlayingService,
    private val npService: NpService,
    model: Model,
    private val underwritingManager: UnderwritingManager,
    private val metricsModel: MetricsModel,
) : Player, IcyAdWizzListener.OnAdWizzFoundListener {

    /**
     * Set through setLiveDataAndSwitch* and read by live playback, ad metadata and callbacks; it
     * stays set while on-demand media plays.
     */
    override var station: Station? = null
        private set

    override var segment: Segment? = null
        private set

    /**
     * Normally the station's default stream; playLive bails out with "Nothing to play" when it is
     * null.
     */
    override var stream: Stream? = null
        private set

    /**
     * Playlist of on-demand items whose indices match mSegments one to one; onItemTransition maps
     * a played item back to its segment by that index.
     */
    private var onDemandPlaylist: SbtMediaSource? = null
    /**
     * Must keep the same order and size as onDemandPlaylist; setSegments and playOnDemand rebuild
     * both together.
     */
    private val mSegments: MutableList<Segment> = ArrayList()
    private val mTimelineScanner = TimelineScanner(this)
    /**
     * Single fan-out point: it is registered on the local player and on any connected remote
     * player, so every added Player.Callback sees events from whichever player is active.
     */
    private val callbacks = Player.Callback.Composite()
    private val mCloseApplicationReceiver = CloseApplicationReceiver()
    private val mBluetoothConnReceiver = BluetoothConnReceiver()
    private val mCallStateListener: CallStateListener = CallStateListener()
    private val mPreroll = PrerollHandler()
    private val icyMetadataListeners = OnIcyMetadataListener.Composite()
    /**
     * Per-station flag; SparseBooleanArray returns false for ids never stored.
     */
    private val alreadyStartedStations = SparseBooleanArray()
    /**
     * Request id returned by npService.checkAndSwitch; -1 until the first live READY state, then
     * passed back to replace or stop that request.
     */
    private var npSrvReqId = -1
    private val sgRewind: SgRewind

    /**
     * URL of the media last prepared or switched to; compared with the stream URL to tell whether
     * live playback already runs the same media.
     */
    private var mMediaUri: String? = null
    /**
     * false means live mode; isLiveMode and isOnDemandMode both derive from this single flag.
     */
    private var mOnDemandMode = false
    private var mOnSegmentChangedListener: OnSegmentChangedListener? = null
    /**
     * Read once from resources; it gates the AdWizz ICY listener and the listenerid query
     * parameter on stream URLs.
     */
    private val enabledAdswizz =
        app.resources.getBoolean(R.bool.streamMetadataAdWizz)
    /**
     * Last shift reported through onSgRewindShiftChanged, in seconds.
     */
    internal var sgRewindShiftSeconds = 0

    internal val playerLocal: SbtPlayerLocal = SbtPlayers.create(app)
    private val playerRemoteContext: SbtPlayerRemoteContext = SbtPlayers.castOrEmpty(app)
    private val afHelper: AudioFocusHelper
    /**
     * Applied to live non-HLS URIs at prepare time; it is Triton's prepareLiveStreamUrl when a
     * Triton model exists, otherwise the identity function.
     */
    private val tritonUrlPreparator: (Uri) -> Uri
    /**
     * Handle of the running playLive coroutine; while it is active, further playLive calls are
     * ignored.
     */
    private var jobLive: Job? = null

    /**
     * Set only after playLive prepares a station and cleared by stop; stop and onAdWizzFound
     * depend on it.
     */
    @Deprecated("Should removed from this model ")
    override var currentlyPlayingStation: Station? = null
        private set

    val notificationHelper: NotificationHelper

    init {
        // stationsCacheService is forced non-null here, so constructing this class with null
        // throws.
        sgRewind = SgRewind(app, this, stationsCacheService!!)
        afHelper = AudioFocusHelper(app)
        addCallback(CommonPurposeListener())
        // Local player events reach every registered callback through the composite.
        playerLocal.addPlayerListener(callbacks)
        playerLocal.setIcyMetaDataListener(icyMetadataListeners)
        app.registerLocalReceiver(
            mCloseApplicationReceiver,
            IntentFilter("close-application-event")
        )
        app.registerReceiver(mBluetoothConnReceiver, IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED))
        nowPlayingService.onAudioServiceCreated(this)

        // The AdWizz listener joins the ICY composite only when the resource flag is on, so
        // onAdWizzFound is never called otherwise.
        if (enabledAdswizz) {
            icyMetadataListeners.add(IcyAdWizzListener(this))
        }
        playerRemoteContext.setOnConnected(::onRemoteConnected)
        playerRemoteContext.setOnDisconnected(::onRemoteDisconnected)
        val triton: Triton? = model.triton
        if (triton != null) {
            val manager: SessionManager? = triton.sessionManager()
            if (manager != null) {
                // Sideband metadata becomes a pre-roll only while a station is set and the app is
                // in the foreground; an impression is sent right after the pre-roll is shown.
                manager.sessionListener = { sbm: SidebandMetadata, html: String ->
                    if (station != null) {
                        val optional: Optional<Underwriting> = TritonHelper.createUnderwriting(sbm, html, station)
                        if (optional.isPresent && App.isForeground()) {
                            mPreroll.showPreroll(station, optional.get())
                            PrerollHandler.sendImpressionEvent(optional.get(), station)
                        }
                    }
                }
                // Starts and stops the Triton session from player states; it is added only when a
                // session manager exists.
                addCallback(TritonCallback(manager))
            }
        }

        this.tritonUrlPreparator = triton?.let {
            it::prepareLiveStreamUrl
        } ?: { uri ->
            uri
        }
        addCallback(PbsAdsCallback())
        notificationHelper = NotificationHelper(this)
    }

    @Deprecated("Use 'Playback Enqueuer'")
    override fun setLiveDataAndSwitch(station: Station?) {
        // Both-null counts as not the same, so passing null while no station is set still runs
        // transitToLive.
        val stationSame = this.station != null && Objects.equal(this.station, station)
        this.station = station
        stream = station?.defaultStream
        val switchFromOnDemand = mOnDemandMode
        mOnDemandMode = false
        // Switches when leaving on-demand mode even for the same station; e.g. same station while
        // live does nothing, same station after a podcast re-runs live setup.
        if (switchFromOnDemand || !stationSame) {
            transitToLive(station)
        }
    }

    @Deprecated("Use 'Playback Enqueuer'")
    override fun setLiveDataAndSwitchIfPlayableAndLiveModeAndIdle(station: Station?) {
        // A non-playable station picked while the player is started is only remembered; stream and
        // current playback are left untouched.
        if (station != null && !StationService.isStationPlayable(station) && isStarted) {
            this.station = station
            return
        }
        val stationSame = this.station != null && Objects.equal(this.station, station)
        this.station = station
        stream = station?.defaultStream
        // Unlike setLiveDataAndSwitch, this never leaves on-demand mode; it switches only when
        // already live and the station changed.
        if (!mOnDemandMode && !stationSame) {
            transitToLive(station)
        }
    }

    private fun transitToLive(station: Station?) {
        callbacks.onSwitchToLive(station)
        // While playing, a null stream stops playback, otherwise play() restarts through playLive
        // since the caller has already cleared on-demand mode.
        if (isPlaying) {
            if (stream == null) {
                stop()
            } else {
                play()
            }
        } else {
            // When idle, stop() is called only if the prepared media differs from the new stream
            // URL, so a matching prepared stream is kept.
            if (!Objects.equal(mMediaUri, stream?.url)) {
                stop()
            }
        }
    }

    override fun playVideo(item: SbtMediaItem) {
        val segment = Segment().apply {
            videoUrl = item.originalUri.toString()
            // Milliseconds become whole seconds by integer division, e.g. 125_400 ms gives 125; a
            // missing duration gives 0.
            originalLength = (item.sbtMediaInfo.duration ?: 0L).div(1000).toInt()
            title = item.sbtMediaInfo.title ?: ""
            imageUrl = item.sbtMediaInfo.imageUri?.toString() ?: ""
            addAuthor(item.sbtMediaInfo.subtitle ?: "")
            sbtMediaItem = item
        }
        // Video items always start playing and never fire the segment-changed event.
        playOnDemand(segment, null, true, false)
    }

    @Synchronized
    override fun playOnDemand(segment: Segment?, parentCollectionArt: String?, playWhenReady: Boolean, fireEvent: Boolean) {
        Log.d(TAG, "playOnDemand() called")

        // true only when a non-null segment is passed and it differs (by equals) from the previous
        // one; a null argument keeps the current segment and yields false.
        val segmentNotInList = segment?.run {
            this@PlayerImpl.segment != segment.also { this@PlayerImpl.segment = it }
        } ?: false
        val segment = this.segment ?: run {
            logging("Nothing to play")
            return
        }
        // Video URL wins over audio URL; a segment with neither ends the call here.
        val uri = segment.onDemandMediaUrl ?: run {
            logging("Nothing to play")
            return
        }

        // A repeat call for the same segment while on-demand playback is started only applies
        // playWhenReady, so play() or a call-state resume does not restart the media.
        if (mOnDemandMode) {
            if (isStarted) {
                if (!segmentNotInList) {
                    Log.i(TAG, "Seems like we already started onDemand media")
                    playerLocalOrRemote.setPlayWhenReady(playWhenReady)
                    afHelper.request()
                    return
                }
            }
        }

        val parsedUri = Uri.parse(uri)

        // Reuses the existing playlist when the segment's URI is already in it, so playing an item
        // from setSegments keeps its neighbours for next/previous.
        var playbackPosition = SbtMediaSources.getIndexByOriginalUri(onDemandPlaylist, parsedUri)
        val segmentNotPresentInPlaylist = playbackPosition == SbtPlayer.INDEX_UNSET
        // An unknown URI replaces the playlist and mSegments with a single-item list together,
        // keeping their indices aligned.
        if (segmentNotPresentInPlaylist) {
            onDemandPlaylist = createPlaylist(listOf(segment), parentCollectionArt)
            mSegments.clear()
            mSegments += segment
            playbackPosition = 0
        }

        mMediaUri = uri

        val player = playerLocalOrRemote
        // Same player, on-demand mode and same URIs in the same order means only a seek to the
        // item is needed instead of stopping and re-preparing.
        if (player.isStarted() && mOnDemandMode && player.mediaSource.equalsByOriginalUris(onDemandPlaylist)) {
            Log.i(TAG, "Seems like we already started onDemand media")
            player.seekToItem(playbackPosition)
        } else {
            // stop() runs before mOnDemandMode is set, so for a live-to-demand switch stop still
            // sees live mode.
            stop()
            mOnDemandMode = true

            //TODO inspect should we fire event before buffering?
            callbacks.onSwitchToOnDemand(segment)

            val playlist = checkNotNull(onDemandPlaylist) { "if it null so segmentNotInList should be true, and new playlist should be created" }

            // Stored on the segment so onItemTransition can decide later whether to notify the
            // segment-changed listener.
            segment.fireEvent = fireEvent
            player.prepare(playlist, playbackPosition)
        }
        // Applied on every path that reaches here, so the caller's playWhenReady always takes
        // effect.
        player.setPlayWhenReady(playWhenReady)
        ensureServiceIsRunningForeground()
        afHelper.request()
    }


    internal fun onStartPlayingSegment(segment: Segment, mediaItem: SbtMediaItem) {
        notificationHelper.update(
            segment.title, mediaMetadataSubtitle(segment),
            mediaItem.sbtMediaInfo.imageUri?.toString(),
            true
        )
    }

    override fun playLive() {
        // Guard against overlapping starts: a second call while the coroutine runs is dropped, not
        // queued.
        if (jobLive?.isActive == true) {
            // ignore repeating calls
            return
        }
        // Runs on the main dispatcher because ensureAdvertisementUseAudio suspends while fetching
        // the next pre-roll.
        jobLive = GlobalScope.launch(Dispatchers.Main) {
            Log.d(TAG, "playLive() called.")

            val stream = this@PlayerImpl.stream ?: run {
                logging("Nothing to play")
                return@launch
            }

            val station = this@PlayerImpl.station ?: run {
                logging("Nothing to play")
                return@launch
            }

            if (mOnDemandMode) {
                callbacks.onSwitchToLive(station)
            }
            mOnDemandMode = false

            // Already playing the same stream URL means nothing to restart; any other case stops
            // and rebuilds the playlist.
            if (isPlaying) {
                if (stream.url == mMediaUri) {
                    return@launch
                }
            }

            stop()

            val adMediaSourceItem = ensureAdvertisementUseAudio(station)?.let { createAdMediaSourceItem(it) }

            val liveMediaSourceItem = createLiveMediaSourceItem(station, stream)

            // listOfNotNull drops a missing ad, so the playlist is either [ad, live] or [live];
            // the ad item plays first.
            val playlist = SbtMediaSources.of(listOfNotNull(adMediaSourceItem, liveMediaSourceItem))

            playerLocalOrRemote.apply {
                prepare(playlist)
                setPlayWhenReady(true)
            }
            ensureServiceIsRunningForeground()
            mMediaUri = stream.url
            currentlyPlayingStation = station
            // Notification update
            val playlistNotEmpty = LangUtils.isNotEmpty(PlaylistDatasource.getPlaylist(station.id))
            // With playlist data the notification shows the latest track and a computed subtitle;
            // otherwise it shows station name and program name.
            if (playlistNotEmpty) {
                val currentTrack: SongInfo? = NowPlayingService.getMostRecentSongOrNull(station)
                val trackName = currentTrack?.trackName ?: ""
                val subtitle = GetSubtitleForLiveMediaPlaybackNotification(this@PlayerImpl) ?: ""
                val songThumb = (currentTrack?.thumbnailUrl).orEmpty()
                notificationHelper.update(trackName, subtitle, songThumb, true)
            } else {
                val programName = station.name
                val radioPlayer = nowPlayingService.programName.value ?: ""
                val stationThumb = getPlaylistThumbnailElementOverlayOptional(station)?.value.orEmpty()
                notificationHelper.update(programName, radioPlayer, stationThumb, true)
            }
            afHelper.request()
            sgRewind.onPlayerPlayLive()
        }
    }

    private fun logging(msg: String) {
        Log.i(TAG, msg)
    }

    override fun play() {
        if (mOnDemandMode) {
            // Passing null keeps the current segment; if that segment is already started this only
            // sets playWhenReady.
            playOnDemand(null, null, true)
        } else {
            playLive()
        }
    }

    override fun pause() {
        Log.d(TAG, "pause() called")
        playerLocalOrRemote.setPlayWhenReady(false)
        // Audio focus is released with every pause and requested again by resume and the play
        // paths.
        afHelper.cancel()
    }

    override fun resume() {
        Log.d(TAG, "resume() called")
        playerLocalOrRemote.setPlayWhenReady(true)
        afHelper.request()
    }

    @Synchronized
    override fun stop() {
        Log.v(TAG, "stop() called")
        // Runs on every stop, even when no player is started.
        MenuFragment.updateNowPlayingNone()

        val player = playerLocalOrRemote
        if (player.isStarted()) {
            player.stop()
        }

        // Identity comparison: callbacks hear onSwitchToLive when live mode is active and the
        // selected station is not the object last played, including after a station change before
        // playback began.
        if (isLiveMode && currentlyPlayingStation !== station) {
            callbacks.onSwitchToLive(station)
        }
        currentlyPlayingStation = null
        afHelper.cancel()
        sgRewind.onPlayerStop()
    }

    @Synchronized
    override fun seekTo(posMs: Long) {
        // sgRewind gets the seek first; when it reports true the underlying player is not touched.
        if (sgRewind.seek(posMs)) {
            return
        }
        playerLocalOrRemote.seekTo(posMs)
    }

    @Synchronized
    override fun seekRelative(deltaMs: Long) {
        if (sgRewind.seekRelative(deltaMs)) {
            return
        }
        // Falls back to an absolute seek from the combined position, e.g. 60_000 + (-15_000) seeks
        // to 45_000, again offered to sgRewind first.
        seekTo(position + deltaMs)
    }

    override val isStarted: Boolean
        get() {
            // True for READY or PREPARING, so a paused but prepared player still counts as
            // started.
            return Companion.isStarted(playerLocalOrRemote)
        }

    override val isPlaying: Boolean
        get() {
            return playerLocalOrRemote.isPlaying
        }

    override val isPaused: Boolean
        get() {
            return Companion.isPaused(playerLocalOrRemote)
        }

    override val playbackState: SbtPlayer.PlaybackState get() {
        return playerLocalOrRemote.playbackState
    }

    override val isPlayWhenReady: Boolean
        get() {
            return playerLocalOrRemote.isPlayWhenReady
        }

    override val position: Long get() {
        // sgRewind values take precedence whenever they are non-null; the same rule applies to
        // bufferDuration and duration below.
        return sgRewind.position ?: playerLocalOrRemote.position
    }

    val bufferDuration: Long
        get() = sgRewind.bufferDuration ?: playerLocalOrRemote.bufferDuration

    override val duration: Long get() {
        return sgRewind.duration ?: playerLocalOrRemote.duration
    }

    override fun getTimeToLive(): Long {
        // Throws IllegalStateException in on-demand mode; negative player values clamp to 0, e.g.
        // -300 gives 0.
        check(!isOnDemandMode) { "On Demand doesn't have live edge" }
        return max(0L, playerLocalOrRemote.timeToLive)
    }

    override fun getAvailableSeekDuration(): Long? {
        return sgRewind.bufferDuration
    }

    override fun registerOnTimelineChangeListener(l: Player.OnTimelineChangeListener) {
        // Duplicates are ignored, and the scanner re-checks its working state after every change
        // to its listener list.
        val listeners = mTimelineScanner.listeners
        if (!listeners.contains(l)) {
            listeners.add(l)
        }
        mTimelineScanner.ensureWorkingState()
    }

    override fun unregisterOnTimelineChangeListener(l: Player.OnTimelineChangeListener) {
        mTimelineScanner.listeners.remove(l)
        mTimelineScanner.ensureWorkingState()
    }

    override fun addCallback(callback: Player.Callback) {
        callbacks.add(callback)
    }

    override fun removeCallback(callback: Player.Callback) {
        callbacks.remove(callback)
    }

    override val isRemoteSessionEnabled: Boolean
        get() = playerRemoteContext.isConnected

    override fun disconnectRemote() {
        playerRemoteContext.disconnect()
    }

    override fun setVisualOutContainer(root: ViewGroup?) {
        playerLocal.setVisualOutContainer(root)
    }

    override val bufferedPercentage: Int get() {
        return playerLocalOrRemote.loadingPercentage
    }

    @Deprecated(
        """Don't use this method. It was introduced to spoil internal
      structure to check if YouTube player is used currently, to make necessary
      manipulation with view. Method will be deleted when correct changes to
      original architecture will be applied.""")
    override val underlyingLocalPlayer: SbtPlayer get() {
        return playerLocal
    }

    override fun skipToNext() {
        playerLocalOrRemote.next()
    }

    override fun skipToPrevious() {
        playerLocalOrRemote.previous()
    }

    override fun setUseController(useController: Boolean) {
        playerLocalOrRemote.setUseController(useController)
    }

    override val sgRewindSkipStatus: SgRewind.SkipStatus? get() {
        return sgRewind.sgRewindSkipStatus
    }

    override fun playSgRewindNext() {
        sgRewind.onPlayerPlaySgRewindNext()
    }

    override fun playSgRewindPrev() {
        sgRewind.onPlayerPlaySgRewindPrev()
    }

    override fun wasStationAudioStarted(stationId: Int): Boolean {
        // Stations never marked return false.
        return alreadyStartedStations[stationId]
    }

    override fun setStationAudioStarted(stationId: Int) {
        alreadyStartedStations.put(stationId, true)
    }

    override fun onAdWizzFound(duration: Int, context: String) {
        // AdWizz data is applied only to the station actually playing live; with none, a warning
        // is logged and nothing is stored.
        currentlyPlayingStation?.let { station ->
            val appUid = appUidProvider.sessionUid
            val underwriting = UnderwritingManager.createAdWizzUnderwriting(duration, context, station, Ctx.res(), appUid)
            underwritingManager.setAdswizzUnderwriting(station, underwriting)
            // The pre-roll is shown only when the underwriting manager says it must replay for
            // this station; the underwriting is stored either way.
            if (UnderwritingManager.isNeedToReplayUnderwriting(station)) {
                mPreroll.showPreroll(station, underwriting)
            }
        } ?: run {
            Log.w(TAG, "AdsWizz for null station received")
            return
        }
    }

    /**
     * Chooses the remote player whenever the remote context has one, otherwise the local player;
     * every playback command goes through this choice at call time.
     */
    private val playerLocalOrRemote: SbtPlayer
        get() = playerRemoteContext.player.orElse(playerLocal)!!

    //TODO triton logic should be moved from audio service to location, where show models created
    private suspend fun ensureAdvertisementUseAudio(station: Station): Underwriting? {
        //we should show advertisement before real playing
        var underwriting = (
            if (UnderwritingManager.isNeedToReplayUnderwriting(station)) {
                // No replay needed or no next pre-roll ends with null, so playLive builds a
                // live-only playlist.
                UnderwritingManagerHelper.getNextPrerollUnderwriting(station)
            } else { null }
            ) ?: return null

        // Amperwave processing may return a replacement; a null result keeps the original
        // underwriting.
        underwriting = AmperwaveLoader.default().processIfValid(underwriting, station) ?: underwriting

        // Invalid pre-rolls return null without being shown.
        var adAudio: Underwriting? = underwriting.takeIf { isValidToShowPreroll(it) } ?: return null
        if (adAudio != null) {
            // Every valid pre-roll is shown, but only audio or video ones are returned for the
            // playlist; a full visual ad is shown yet returns null.
            mPreroll.showPreroll(station, underwriting)
            // only audio and video pre-rolls are put into the playlist
            if (!isPlayablePreroll(underwriting)) {
                adAudio = null
            }
        }
        return adAudio
    }

    private fun isValidToShowPreroll(underwriting: Underwriting): Boolean {
        if (underwriting.hasAudioPreroll()) {
            val prerollUrl = underwriting.prerollUrl
            // Requires prerollUrl to be non-null whenever hasAudioPreroll is true.
            val type: MediaType? = guessMediaType(prerollUrl!!)
            // Only a known non-audio type is rejected and reported; an unrecognised type (null)
            // passes.
            if (type != null && !MimeTypes.isAudio(type.toString())) {
                GoogleServices.reportCrash(IllegalStateException("Invalid audio pre-roll URL: $prerollUrl, should be audio/* but it is $type"))
                return false
            }
        }
        // After the audio check, any of audio, video or full-visual pre-roll makes it valid.
        return isPreroll(underwriting)
    }

    private fun isPreroll(underwriting: Underwriting): Boolean {
        return underwriting.hasAudioPreroll() || underwriting.hasVideoPreroll() || underwriting.hasFullVisualAd()
    }

    private fun isPlayablePreroll(underwriting: Underwriting): Boolean {
        return underwriting.hasAudioPreroll() || underwriting.hasVideoPreroll()
    }

    override fun setOnSegmentChangeListener(listener: OnSegmentChangedListener?) {
        mOnSegmentChangedListener = listener
    }


    override fun setSegments(segments: Collection<Segment>?, parentCollectionArt: String?) {
        mSegments.clear()
        if (segments != null) {
            mSegments.addAll(segments)
        }
        // The playlist is rebuilt from mSegments so both keep the same order; null clears both to
        // empty.
        this.onDemandPlaylist = createPlaylist(mSegments, parentCollectionArt)
    }

    override val isLiveMode: Boolean
        get() = !mOnDemandMode

    override val isOnDemandMode: Boolean
        get() = mOnDemandMode


    override fun addIcyMetadataListener(listener: OnIcyMetadataListener) {
        icyMetadataListeners.add(listener)
    }

    override fun removeIcyMetadataListener(listener: OnIcyMetadataListener) {
        icyMetadataListeners.remove(listener)
    }

    ///////////////////////////////////
    private fun onRemoteConnected(playerRemote: SbtPlayer) {
        // Remote events reach the same callbacks as local ones from connection on.
        playerRemote.addPlayerListener(callbacks)
        // An idle local player means nothing to hand over; the remote waits for the next command.
        if (playerLocal.playbackState == SbtPlayer.PlaybackState.IDLE) {
            // do nothing if waiting for player command
            return
        }
        val source = playerLocal.mediaSource ?: return logOrError(Unit) { "Can't be null if playing" }

        // Hand-over copies playWhenReady, source and item index to the remote player; position is
        // copied only in on-demand mode, then local playback is paused.
        val index = playerLocal.currentItemIndex
        playerRemote.setPlayWhenReady(playerLocal.isPlayWhenReady)
        playerRemote.prepare(source, index)
        if (isOnDemandMode) {
            playerRemote.seekTo(playerLocal.position)
        }
        playerLocal.setPlayWhenReady(false)
    }

    /**
     * Logs the generated message as a warning and returns the given default.
     */
    private fun <T> logOrError(def: T, messageGenerator: () -> String): T {
        Log.w(TAG, messageGenerator())
        return def
    }

    private fun onRemoteDisconnected(playerRemote: SbtPlayer, reason: Int) {
        playerRemote.removePlayerListener(callbacks)
        // Local playback stays paused after disconnection, and callbacks are told READY with
        // playWhenReady false so the UI shows a paused state.
        playerLocal.setPlayWhenReady(false)
        callbacks.onPlayerStateChanged(SbtPlayer.PlaybackState.READY, false)
        if (isOnDemandMode) {
            // On-demand mode requires a current segment; otherwise this throws
            // IllegalArgumentException.
            val segment = requireNotNull(this.segment) { "segment can't be null" }
            // Uses the cast context's last known position when the context is a cast context and
            // reports one, otherwise -1.
            val lastKnownPosition = playerRemoteContext.let { it as? SbtPlayerCastContext }?.getLastKnownPositionBeforeDisconnection() ?: -1L
            playerLocal.seekTo(lastKnownPosition)
            callbacks.onSwitchToOnDemand(segment)
        } else {
            callbacks.onSwitchToLive(station)
        }
    }

    /**
     * Always-registered callback that drives now-playing requests, segment tracking and error
     * toasts from player events.
     */
    inner class CommonPurposeListener : Player.Callback {

        override fun onPlayerStateChanged(playbackState: SbtPlayer.PlaybackState, playWhenReady: Boolean) {
            // Only live mode talks to npService: READY starts or switches the request and keeps
            // its id, ENDED or IDLE stops it.
            if (isLiveMode) {
                if (playbackState == SbtPlayer.PlaybackState.READY) {
                    SgRewind.seeking = false
                    npSrvReqId = npService.checkAndSwitch(station, npSrvReqId)
                } else if (playbackState == SbtPlayer.PlaybackState.ENDED || playbackState == SbtPlayer.PlaybackState.IDLE) {
                    npService.stop(npSrvReqId)
                }
            }
        }

        override fun onItemTransition(src: SbtMediaSource, item: SbtMediaItem, index: Int) {
            // Analytics run for every item transition, ads included.
            Dependencies.get().useCaseSendAnalyticOnPrerollUseCase().invoke(item)
            // Identity check against the shared AD_INFO instance marks pre-roll items built by
            // createAdMediaSourceItem.
            if (item.sbtMediaInfo === Player.AD_INFO) {
                callbacks.onPrerollStarted()
                return
            }
            // The playlist index maps straight into mSegments; items not found in
            // onDemandPlaylist, such as live items, leave the segment unchanged.
            val videoIndex = SbtMediaSources.getIndexByOriginalUri(onDemandPlaylist, item.originalUri)
            if (videoIndex != SbtPlayer.INDEX_UNSET) {
                val segment = mSegments[videoIndex]
                this@PlayerImpl.segment = segment
                mMediaUri = segment.onDemandMediaUrl
                callbacks.onSwitchToOnDemand(segment)
                // Only segments started with fireEvent = true notify the segment-changed listener.
                if (segment.fireEvent) {
                    mOnSegmentChangedListener?.onSegmentChanged(segment)
                }
                this@PlayerImpl.onStartPlayingSegment(segment, item)
            }
        }

        /**
         * Shows error to the user
         */
        override fun onError(error: SbtPlayerException) {
            // TODO error should not be shown automatically, but must be handled dependent on context
            if (error.details != YtError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER) {
                // Every error except the embedded-playback YouTube case is shown as a toast.
                App.toast(Player.getUiErrorMessage(error))
            }
        }

    }

    private fun ensureServiceIsRunningForeground() {
        (app.applicationContext as App).mediaSessionHelper.ensureServiceIsRunningForeground()
    }

    inner class CloseApplicationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Stops playback, then disconnects the remote session; only a ClassCastException is
            // caught and logged.
            try {
                stop()
                disconnectRemote()
            } catch (e: ClassCastException) {
                Log.w(TAG, "Ignored exception during app close", e)
            }
        }
    }

    inner class BluetoothConnReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Refreshes the notification with null values whenever a Bluetooth device connects
            // during playback.
            if (isPlaying) {
                notificationHelper.update(null, null, null, null)
            }
        }
    }

    inner class CallStateListener : PhoneStateListener() {
        /**
         * Remembers that playback was paused by a call, so going idle resumes only playback this
         * listener paused.
         */
        private var mCallPause = false

        @Deprecated("Deprecated in Java")
        override fun onCallStateChanged(state: Int, incomingNumber: String) {
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> if (mCallPause) {
                    mCallPause = false
                    if (isOnDemandMode) {
                        // Goes through playOnDemand with a null segment, which only restores
                        // playWhenReady when that segment is already started.
                        playOnDemand(null, null, playWhenReady = true)
                    } else {
                        playerLocal.setPlayWhenReady(true)
                    }
                }
                // Ringing and off-hook both pause: on demand through pause(), which also drops
                // audio focus; live only clears playWhenReady on the local player.
                TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_RINGING -> {
                    if (isPlaying) {
                        if (isOnDemandMode) {
                            pause()
                        } else {
                            playerLocal.setPlayWhenReady(false)
                        }
                        mCallPause = true
                    }
                }
                else -> Log.i(TAG, "Unexpected call state:$state")
            }
        }
    }

    ///////////////////////////////////

    private fun createLiveMediaSourceItem(station: Station, stream: Stream): SbtMediaItem {
        // Backup URLs are the station's lower-bitrate streams, highest first; null bitrates count
        // as 0. E.g. selected 128 with others 256, 64, 32 gives backups 64 then 32.
        val alternateLinks = station.streams
            .filter { (it.bitrate ?: 0) < (stream.bitrate ?: 0) }
            .filter { it != stream }
            .sortedBy { -(it.bitrate ?: 0) }
            .map { it.url }
            .map { Uri.parse(it) }
            .map { it.ensureAdswizzListenerId() }


        val info = SbtMediaInfo(
            null,
            null,
            station.name,
            nowPlayingService.programName.value,
            null,
            null,
            getLogoForChromeCast(station).toUri(),
            null,
            null
        )

        // The stream URL must be non-null; the listenerid parameter is added here as for backups.
        val uri = stream.url!!.toUri().ensureAdswizzListenerId()
        // HLS live streams are typed ITEM_ON_DEMAND and skip the Triton preparator; other live
        // streams are ITEM_LIVE and get their URI rewritten by tritonUrlPreparator at prepare
        // time.
        return if (com.calravel.player.util.MediaType.inferFrom(uri) == com.calravel.player.util.MediaType.M3U8) {
            SbtMediaItem(
                originalUri = uri,
                contentType = SbtMediaSource.ContentType.ITEM_ON_DEMAND,
                sbtMediaInfo = info,
                backupUrls = alternateLinks
            )
        } else {
            SbtMediaItem(
                originalUri = uri,
                contentType = SbtMediaSource.ContentType.ITEM_LIVE,
                sbtMediaInfo = info,
                backupUrls = alternateLinks,
                onPrepare = { tritonUrlPreparator(it) }
            )
        }
    }

    private fun Uri.ensureAdswizzListenerId(): Uri {
        if (!enabledAdswizz) return this
        // Uri.Builder adds ?listenerid=... or &listenerid=... depending on whether a query already
        // exists; the value is the session uid.
        return buildUpon().appendQueryParameter("listenerid", appUidProvider.sessionUid).build()
    }

    private fun createAdMediaSourceItem(underwriting: Underwriting): SbtMediaItem? {
        val hasAudioPreroll = underwriting.hasAudioPreroll()
        val hasVideoPreroll = underwriting.hasVideoPreroll()
        val hasImagePreroll = underwriting.hasFullVisualAd()

        // Audio wins over video when both are present; a full visual ad yields no playlist item.
        return when {
            hasAudioPreroll ->
                SbtMediaItem(
                    originalUri = underwriting.prerollUrl!!.toUri(),
                    contentType = SbtMediaSource.ContentType.ITEM_ON_DEMAND,
                    sbtMediaInfo = Player.AD_INFO,
                    metadata = mapOf("feature.underwriting.METADATA_KEY_UNDERWRITING" to underwriting)
                )

            hasVideoPreroll ->
                SbtMediaItem(
                    originalUri = PrerollActivity.selectProperVisual(underwriting).visualUrl!!.toUri(),
                    contentType = SbtMediaSource.ContentType.ITEM_VIDEO,
                    sbtMediaInfo = Player.AD_INFO,
                    metadata = mapOf("feature.underwriting.METADATA_KEY_UNDERWRITING" to underwriting)
                )

            hasImagePreroll -> null
            else -> null
        }
    }
    ///////////////////////////////////

    companion object {

        internal fun getLogoForChromeCast(station: Station): String {
            // Requires the app context and a primary station to exist.
            val app = App.ctx()!!
            val primaryStation = app.model().primaryStation!!
            // First non-null, non-empty of: station Chromecast logo, primary station Chromecast
            // logo, primary station large logo; none gives an empty string.
            val logoUrl = sequenceOf(
                station.logoChromecastUrl,
                primaryStation.logoChromecastUrl,
                primaryStation.fullLargeLogoUrl
            )
                .firstOrNull { it.isNeitherNullNorEmpty() }

            return logoUrl.orEmpty()
        }

        //TODO extract to parent presenter all these repeated statements
        fun isStarted(player: SbtPlayer): Boolean {
            val pbState = player.playbackState
            return pbState == SbtPlayer.PlaybackState.READY || pbState == SbtPlayer.PlaybackState.PREPARING
        }

        /**
         * READY with playWhenReady false; isPlaying is the same state with playWhenReady true.
         */
        fun isPaused(player: SbtPlayer): Boolean {
            return player.playbackState == SbtPlayer.PlaybackState.READY && !player.isPlayWhenReady
        }

        fun isPlaying(player: SbtPlayer): Boolean {
            return player.playbackState == SbtPlayer.PlaybackState.READY && player.isPlayWhenReady
        }

        internal fun createPlaylist(segments: Iterable<Segment>, parentCollectionArt: String?): SbtMediaSource {
            return SbtMediaSources.of(segments.map { createOnDemandMediaSourceItem(it, parentCollectionArt) })
        }

        private fun getImageUrl(segment: Segment, parentCollectionArt: String?): String? {
            // The segment's own image wins; parentCollectionArt is used only when it is null or
            // empty.
            return if (segment.imageUrl.isNeitherNullNorEmpty()) segment.imageUrl else parentCollectionArt
        }

        internal val Segment.onDemandMediaUrl: String?
            get() = when {
                // Video is checked first, so a segment with both URLs plays its video.
                isVideo(this) -> this.videoUrl
                isAudio(this) -> this.audioUrl
                else -> null
            }

        private fun isAudio(segment: Segment): Boolean {
            return segment.audioUrl.isNeitherNullNorEmpty()
        }

        private fun isVideo(segment: Segment): Boolean {
            return segment.videoUrl.isNeitherNullNorEmpty()
        }

        private fun createOnDemandMediaSourceItem(segment: Segment, parentCollectionArt: String?): SbtMediaItem {
            // A segment carrying its own media item, as from playVideo, reuses it unchanged
            // instead of building one.
            return (segment.sbtMediaItem as SbtMediaItem?) ?: createSbtMediaItem(segment, parentCollectionArt)
        }

        private fun createSbtMediaItem(segment: Segment, parentCollectionArt: String?): SbtMediaItem {
            val uri = Uri.parse(segment.onDemandMediaUrl)
            return SbtMediaItem(
                originalUri = uri,
                contentType = if (isVideo(segment)) {
                    SbtMediaSource.ContentType.ITEM_VIDEO
                } else {
                    SbtMediaSource.ContentType.ITEM_ON_DEMAND
                },
                sbtMediaInfo = SbtMediaInfo(
                    null,
                    null,
                    segment.title,
                    mediaMetadataSubtitle(segment),
                    null,
                    null,
                    getImageUrl(segment, parentCollectionArt)?.toUri(),
                    null,
                    null
                )
            )
        }

        internal fun SbtMediaSource?.equalsByOriginalUris(other: SbtMediaSource?): Boolean {
            // Either side null gives false; otherwise both must have equal URI lists in the same
            // order.
            return !(this == null || other == null) && Arrays.equals(getUris(this), getUris(other))
        }

        private fun getUris(source: SbtMediaSource): Array<Uri> {
            return source.items.map(SbtMediaItem::originalUri).toTypedArray()
        }

        internal fun mediaMetadataSubtitle(segment: Segment): String {
            // Subtitle is the formatted authors when non-empty, else the program title when
            // non-empty, else "".
            return Optional.ofNullable(segment.formatAuthors())
                .filterNot(String::isEmpty)
                .or {
                    Optional.ofNullable(segment.program)
                        .map { it.title.orEmpty() }
                        .filterNot(String::isEmpty)
                }
                .orElse("")!!
        }
    }

    internal fun onSgRewindShiftChanged(shift: Int) {
        // Stored value and callback notification stay together, so listeners and readers see the
        // same shift.
        sgRewindShiftSeconds = shift
        callbacks.onSgRewindShiftChanged(shift)
    }

    private class TritonCallback(private val sessionManager: SessionManager) : Player.Callback {
        override fun onPlayerStateChanged(state: SbtPlayer.PlaybackState, playWhenReady: Boolean) {
            // A session starts only when READY with playWhenReady true and stops on ENDED; other
            // states leave it as is.
            if (state == SbtPlayer.PlaybackState.READY && playWhenReady) {
                sessionManager.startSession()
            } else if (state == SbtPlayer.PlaybackState.ENDED) {
                sessionManager.stopSession()
            }
        }
    }

    private inner class PbsAdsCallback : Player.Callback {

        override fun onAdEvent(adEvent: SbtPlayer.AdEvent) {
            if (adEvent.eventType === SbtPlayer.AdEvent.EventType.START) {
                Util.recordAdsStart()
            }
            val source = playerLocal.mediaSource
            val index = playerLocal.currentItemIndex
            // An index outside the source's range or a null source leaves sbtMediaItem null, and
            // the next line then throws.
            val sbtMediaItem = source?.takeIf { index in 0 until it.size }?.let { it.getItem(index) }
            val metadata = sbtMediaItem!!.metadata
            val station = station
            val showTitle = metadata["METADATA_KEY_PBS_SHOW_TITLE"] as String?
            val showSlug = metadata["METADATA_KEY_PBS_SHOW_SLUG"] as String?
            val assetTitle = metadata["METADATA_KEY_PBS_ASSET_TITLE"] as String?
            val assetSlug = metadata["METADATA_KEY_PBS_ASSET_SLUG"] as String?
            val format = MessageFormat("PBS: {0} {1}")
            // MessageFormat writes a null argument as "null", e.g. show "Frontline" and no asset
            // title give "PBS: Frontline null".
            val programTitle = format.format(arrayOf(showTitle, assetTitle))
            val programSlug = format.format(arrayOf(showSlug, assetSlug))
            val programName = station?.name
            val stationId = station?.id?.toString()
            // PRE and MID map to their own labels; every other ad type is reported as Video_Post.
            val mediaType = if (adEvent.adType === SbtPlayer.AdEvent.AdType.PRE) {
                "Video_Pre"
            } else if (adEvent.adType === SbtPlayer.AdEvent.AdType.MID) {
                "Video_Mid"
            } else {
                "Video_Post"
            }
            val adLayout = metadata["METADATA_KEY_AD_LAYOUT"] as String?
            val adIndex = metadata["METADATA_KEY_AD_INDEX"] as String?
            val params = UnderwritingOpParams(
                stationId,
                programName,
                programSlug,
                programTitle,
                mediaType,
                "400x300",
                "On_Demand",
                adLayout,
                adIndex
            )
            // Only START, SKIP and CLICK send analytics; other event types build params and send
            // nothing.
            when (adEvent.eventType) {
                SbtPlayer.AdEvent.EventType.START -> {
                    metricsModel.analytics().underwritingImpression(params)
                }
                SbtPlayer.AdEvent.EventType.SKIP -> {
                    metricsModel.analytics().underwritingSkip(params)
                }
                SbtPlayer.AdEvent.EventType.CLICK -> {
                    metricsModel.analytics().underwritingClick(params)
                }
                else -> {
                    /* do nothing */
                }
            }
        }
    }

}
