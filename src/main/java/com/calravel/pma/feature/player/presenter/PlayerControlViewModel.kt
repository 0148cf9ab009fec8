/*
 * Turns the state of the shared Player into LiveData for the collapsed player bar, the expanded
 * controls, the prompt panel and the seek buttons, and sends user clicks back to the Player.
 * Channel ids collected from selectedChannelIdRepo, Player callbacks and the view start all lead
 * to refreshViewState, which recomputes most outputs from the player's current state. Player
 * callbacks are attached only between onViewLifecycleStart and onViewLifecycleStop. The timeline
 * listener is registered only while the enableTimelineListener flag is set and playback runs, and
 * it alone can enable the seek buttons. Observers on PlayerControlHelper LiveData are added in
 * init and removed in onCleared.
 */
package com.calravel.pma.feature.player.presenter

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calravel.R
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.messaging.GoogleServices
import com.calravel.player.SbtPlayer.PlaybackState
import com.calravel.player.SbtPlayerException
import com.calravel.pma.StationService
import com.calravel.pma.feature.main.interactor.ConfigurationRepo
import com.calravel.pma.feature.main.interactor.CountSegmentShareMenuOptions
import com.calravel.pma.feature.main.interactor.SelectedChannelIdRepo
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService
import com.calravel.pma.feature.player.Player
import com.calravel.pma.feature.player.SgRewind
import com.calravel.pma.feature.player.interactor.CanSeekCurrentLiveContentUseCase
import com.calravel.pma.feature.player.view.PlayerControlFragment
import com.calravel.pma.feature.player.view.PlayerControlHelper
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.hasStream
import javax.inject.Inject
import kotlinx.coroutines.launch

class PlayerControlViewModel @Inject constructor(
    private val player: Player,
    private val selectedChannelIdRepo: SelectedChannelIdRepo,
    private val stationService: StationService,
    private val configurationRepo: ConfigurationRepo,
    private val countSegmentShareMenuOptions: CountSegmentShareMenuOptions,
) : ViewModel() {

    /**
     * Null fields mean unset. The expanded button never gets colors; the collapsed one gets them
     * from the station configuration, or nulls when there is no configuration.
     */
    data class PlayPauseBtnState(
        val playing: Boolean? = null,
        val enabled: Boolean? = null,
        val fgColor: Int? = null,
        val bgColor: Int? = null,
    )

    /**
     * NONE hides the prompt, ON_DEMAND is posted when a segment is enqueued, and LIVE carries the
     * station name when a channel selection should ask before playing live.
     */
    sealed interface PromptType {
        object NONE : PromptType
        object ON_DEMAND : PromptType
        data class LIVE(val channelName: String) : PromptType

    }

    /**
     * Added in onViewLifecycleStart and removed in onViewLifecycleStop, so these updates reach the
     * UI only while the view is started; every event except a preroll recomputes the full view
     * state.
     */
    private inner class PlayerCallback : Player.Callback {
        override fun onError(error: SbtPlayerException) {
            refreshViewState()
        }

        override fun onPlayerStateChanged(state: PlaybackState, playWhenReady: Boolean) {
            refreshViewState()
            when (state) {
                // A paused READY state keeps the timeline listener registered; only IDLE or ENDED
                // unregister it, and any other state leaves it as it is.
                PlaybackState.READY -> if (playWhenReady) onPlay() else onPause()
                PlaybackState.IDLE, PlaybackState.ENDED -> onStop()
                else -> {}
            }
        }

        private fun onPlay() {
            startListenToTimeline()
        }

        private fun onStop() {
            stopListenToTimeline()
        }

        private fun onPause() {
            // nothing to do
        }

        override fun onPrerollStarted() {
            // Shows the pause icon disabled on both buttons without a full refresh, so the next
            // state change or error overwrites it.
            showDisabledPause()
        }

        override fun onSwitchToLive(station: Station?) {
            refreshViewState()
        }

        override fun onSwitchToOnDemand(segment: Segment?) {
            refreshViewState()
        }
    }

    val handler: Handler = Handler(Looper.getMainLooper())

    @Suppress("JoinDeclarationAndAssignment")
    private val playerCallback: Player.Callback
    /**
     * Skips HLS playback, so those seek buttons keep the values set elsewhere; refreshViewState
     * turns them off whenever the player is not READY.
     */
    private val timelineChangeListener: Player.OnTimelineChangeListener = object : Player.OnTimelineChangeListener {
        override fun onTimelineChange(position: Long, positionChanged: Boolean, duration: Long, durationChanged: Boolean, buffered: Long, bufferedChanged: Boolean) {
            if (CanSeekCurrentLiveContentUseCase.isPlayingHls(player)) {
                return
            }
            if (bufferedChanged || positionChanged) {
                // The limits match the seek steps of onUserClickExpandedBackward (10 s) and
                // onUserClickExpandedForward (30 s). Example: position 12_000, buffered 50_000
                // gives 12_000 > 10_000, so backward is on, and 38_000 > 30_000, so forward is on.
                expandedSeekBackwardBtnEnabled.value = position > 10_000L
                expandedSeekForwardBtnEnabled.value = (buffered - position) > 30_000L
            }
        }
    }
    /**
     * True only between onViewLifecycleStart and onViewLifecycleStop; while false,
     * startListenToTimeline and stopListenToTimeline do nothing, so player events cannot register
     * the listener for a stopped view.
     */
    private var enableTimelineListener = false

    /**
     * Set only by onChannelSelected. It is the target of switch-to-live and the color source when
     * the player reports no current station.
     */
    var lastSelectedStation: Station? = null

    private val _displaying = MutableLiveData<Boolean>()
    private val _showBufferProgressAnimated = MutableLiveData<Boolean>()
    private val _showLoadingIndicator = MutableLiveData<Boolean>()
    private val _showLoadingIndeterminate = MutableLiveData<Unit>()
    private val _collapsedPlayPauseBtnDisplaying = MutableLiveData<Boolean>()
    private val _collapsedSwitchToLiveVisible = MutableLiveData<Boolean>()
    private val _promptPanel = MutableLiveData<PromptType>()
    private val _promptPlayBtnColor = MutableLiveData<Int>()
    private val _expandedPlaybackCtrlDisplaying = MutableLiveData<Boolean>()
    private val _expandedStopBtnEnabled = MutableLiveData<Boolean>()
    private val _expandedPlayPauseBtnState = MutableLiveData<PlayPauseBtnState>()
    private val _seekBarPanelDisplaying = MutableLiveData<Boolean>()
    private val _expandedSwitchToLiveDisplaying = MutableLiveData<Boolean>()

    val displaying: LiveData<Boolean> get() = _displaying

    val showBufferProgressAnimated: LiveData<Boolean> get() = _showBufferProgressAnimated

    /** display loading indicator */
    val showLoadingIndicator: LiveData<Boolean> get() = _showLoadingIndicator

    /** display loading indeterminate progress */
    val showLoadingIndeterminate: LiveData<Unit> get() = _showLoadingIndeterminate

    val collapsedPlayPauseBtnDisplaying: LiveData<Boolean> get() = _collapsedPlayPauseBtnDisplaying
    val collapsedPlayPauseBtnState = MutableLiveData<PlayPauseBtnState>()
    val collapsedSwitchToLiveVisible: LiveData<Boolean> get() = _collapsedSwitchToLiveVisible

    val switchToLiveColor = MutableLiveData<Int>()

    val collapsedPanelBgColor = MutableLiveData<Int>()

    val collapsedPanelTextColor = MutableLiveData<Int>()

    val onAirTextColor = MutableLiveData<Int>()

    val promptPanel: LiveData<PromptType> get() = _promptPanel

    val promptPlayBtnColor: LiveData<Int> get() = _promptPlayBtnColor

    val expandedPlaybackCtrlDisplaying: LiveData<Boolean> get() = _expandedPlaybackCtrlDisplaying
    /**
     * Starts false. Only the timeline listener sets it true, and refreshViewState resets it
     * whenever playback is not READY.
     */
    val expandedSeekBackwardBtnEnabled = MutableLiveData(false)

    val expandedStopBtnEnabled: LiveData<Boolean> get() = _expandedStopBtnEnabled

    val expandedPlayPauseBtnState: LiveData<PlayPauseBtnState> get() = _expandedPlayPauseBtnState
    val expandedSeekForwardBtnEnabled = MutableLiveData(false)

    val seekBarPanelDisplaying: LiveData<Boolean> get() = _seekBarPanelDisplaying
    val expandedSwitchToLiveDisplaying: LiveData<Boolean> get() = _expandedSwitchToLiveDisplaying
    val prevBtnDisplaying = MutableLiveData<Boolean>()
    val nextBtnDisplaying = MutableLiveData<Boolean>()
    val displaySharePanel = MutableLiveData<Boolean>()

    /**
     * Only a true value forces the player visible; false changes nothing until the next
     * refreshViewState decides visibility.
     */
    private val mForceOnDemandVisibilityObserver = Observer<Boolean> { forceOnDemand ->
        if (forceOnDemand) {
            _displaying.value = true
        }
    }
    /**
     * The prompt change is posted, so it lands after the direct write to _displaying. A null
     * segment also clears the forced on-demand visibility.
     */
    private val enqueuedSegmentObserver: Observer<Segment?> = Observer { segment ->
        if (segment != null) {
            _promptPanel.postValue(PromptType.ON_DEMAND)
            if (segment.isHidePlayer) {
                _displaying.value = false
            }
        } else {
            _promptPanel.postValue(PromptType.NONE)
            PlayerControlHelper.mForceOnDemandVisibility.setValue(false)
        }
    }
    /**
     * Works as a one-shot event: it resets the source to null, and that reset calls this observer
     * again with null, hence the early return.
     */
    private val forceHidePromptObserver: Observer<Unit?> = Observer { unit ->
        if (unit == null) {
            return@Observer
        }
        PlayerControlHelper.forceHidePrompt.setValue(null)
        _promptPanel.postValue(PromptType.NONE)
    }

    /**
     * The helper LiveData are observed with observeForever because a ViewModel has no lifecycle
     * owner, so onCleared must remove the same observer instances. The channel collection stops
     * when viewModelScope is cancelled.
     */
    init {
        playerCallback = PlayerCallback()
        viewModelScope.launch {
            selectedChannelIdRepo.updates.collect(::onChannelSelected)
        }
        PlayerControlHelper.mForceOnDemandVisibility.observeForever(mForceOnDemandVisibilityObserver)
        PlayerControlHelper.Enqueuer.enqueuedSegmentUpdates.observeForever(enqueuedSegmentObserver)
        PlayerControlHelper.forceHidePrompt.observeForever(forceHidePromptObserver)
    }

    override fun onCleared() {
        PlayerControlHelper.mForceOnDemandVisibility.removeObserver(mForceOnDemandVisibilityObserver)
        PlayerControlHelper.Enqueuer.enqueuedSegmentUpdates.removeObserver(enqueuedSegmentObserver)
        PlayerControlHelper.forceHidePrompt.removeObserver(forceHidePromptObserver)
    }

    /**
     * An id with no station in memory is reported as a crash and otherwise ignored, leaving
     * lastSelectedStation and the prompt unchanged.
     */
    private fun onChannelSelected(stationId: Int) {
        val station: Station? = stationService.getStationFromMemOrNull(stationId)
        if (station == null) {
            GoogleServices.reportCrash(NullPointerException("no station for id = '$stationId'"))
            return
        }
        lastSelectedStation = station
        PlayerControlHelper.updatePlayerState(station)
        PlayerControlHelper.autoplayIfNeeded()
        // The prompt is posted, so it reaches observers after the synchronous LiveData writes made
        // by refreshViewState below.
        if (shouldShowPromptToPlayLiveOnChannelSelect(stationId)) {
            _promptPanel.postValue(PromptType.LIVE(station.name))
        } else {
            _promptPanel.postValue(PromptType.NONE)
        }
        refreshViewState()
    }

    /**
     * True only when the resource turns automatic live start off and PlayerControlHelper reports a
     * temporary station for the queue.
     */
    private fun shouldShowPromptToPlayLiveOnChannelSelect(stationId: Int): Boolean {
        return isStartLiveWhenSwitchDisabled() && PlayerControlHelper.isTempStationForQueueSet()
    }

    private fun isStartLiveWhenSwitchDisabled(): Boolean {
        return !Res.get().getBoolean(R.bool.startLiveAudioWhenSwitchingAutomatically)
    }

    private fun playingOnDemand(player: Player): Boolean {
        return player.isOnDemandMode && player.station != null && StationService.isStationPlayable(player.station)
    }

    private fun playingDifferentChannel(player: Player, stationId: Int): Boolean {
        return !player.isOnDemandMode && PlayerControlHelper.isTempStationForQueueSet()
    }

    /**
     * Called from the preroll callback; both buttons show the playing (pause) look but cannot be
     * pressed.
     */
    fun showDisabledPause() {
        collapsedPlayPauseBtnState.value = PlayPauseBtnState(playing = true, enabled = false)
        _expandedPlayPauseBtnState.value = PlayPauseBtnState(playing = true, enabled = false)
    }

    /**
     * The collapsed play/pause button, the expanded controls and the seek bar panel are always
     * shown or hidden together.
     */
    private fun displayPlayerControls(display: Boolean) {
        _collapsedPlayPauseBtnDisplaying.value = display
        _expandedPlaybackCtrlDisplaying.value = display
        _seekBarPanelDisplaying.value = display
    }

    /**
     * A null status writes null to both prev and next LiveData, as refreshViewState does outside
     * live mode.
     */
    private fun displayPrevNextButtons(display: SgRewind.SkipStatus?) {
        this.prevBtnDisplaying.value = display?.canSkipPrev
        this.nextBtnDisplaying.value = display?.canSkipNext
    }

    private fun startListenToTimeline() {
        if (enableTimelineListener) {
            player.registerOnTimelineChangeListener(timelineChangeListener)
        }
    }

    private fun stopListenToTimeline() {
        if (enableTimelineListener) {
            player.unregisterOnTimelineChangeListener(timelineChangeListener)
        }
    }

    /**
     * The callback is added first, then the flag is set so startListenToTimeline can work.
     * Playback that already runs gets the listener here, because no new READY callback may arrive
     * for it. The refresh then pulls in the current state.
     */
    fun onViewLifecycleStart() {
        player.addCallback(playerCallback)
        enableTimelineListener = true
        if (player.isStarted) {
            startListenToTimeline()
        }
        refreshViewState()
    }

    /**
     * The timeline listener is unregistered before the flag is cleared; after this, start/stop are
     * no-ops until the next onViewLifecycleStart.
     */
    fun onViewLifecycleStop() {
        player.removeCallback(playerCallback)
        stopListenToTimeline()
        enableTimelineListener = false
    }

    /**
     * In live mode, visibility comes from the forced flag or
     * PlayerControlFragment.isPlayerCanBeShown, and controls appear only for a station with a
     * stream. Otherwise a segment must be set, because player.segment!! throws on null.
     */
    fun refreshViewState() {
        val isLiveModeOn = player.isLiveMode
        val isReady = player.playbackState == PlaybackState.READY
        val isPreparing = player.playbackState == PlaybackState.PREPARING
        val isAutoPlaying = isReady && player.isPlayWhenReady
        val station: Station?
        if (isLiveModeOn) {
            displaySharePanel.value = true
            station = NowPlayingService.identifyLiveStation()
            if (PlayerControlHelper.mForceOnDemandVisibility.value == true) {
                _displaying.value = true
            } else {
                val canBeShown = PlayerControlFragment.isPlayerCanBeShown(station)
                _displaying.value = canBeShown
                if (canBeShown) {
                    displayPlayerControls(station != null && station.hasStream())
                    displayPrevNextButtons(player.sgRewindSkipStatus)
                }
            }
        } else {
            displaySharePanel.value = countSegmentShareMenuOptions(player.segment!!) > 0
            _displaying.value = true
            displayPlayerControls(true)
            displayPrevNextButtons(null)
            _collapsedPlayPauseBtnDisplaying.value = true
            station = null
        }
        _showLoadingIndicator.value = isPreparing
        _collapsedSwitchToLiveVisible.value = shouldDisplaySwitchToLiveCollapsed()
        // Example: PREPARING gives playing = true and enabled = false. READY with playWhenReady
        // gives true and true. READY while paused gives false and true.
        _expandedPlayPauseBtnState.value = PlayPauseBtnState(playing = isPreparing || isAutoPlaying, enabled = !isPreparing)
        _expandedStopBtnEnabled.value = (isPreparing || isReady)
        if (!isReady) {
            expandedSeekBackwardBtnEnabled.value = false
            expandedSeekForwardBtnEnabled.value = false
        }
        _expandedSwitchToLiveDisplaying.value = shouldDisplaySwitchToLiveExpanded()
        var collapsedPlayPauseBtnFgColor: Int? = null
        var collapsedPlayPauseBtnBgColor: Int? = null
        // If neither station has a configuration, the colors stay null in the button state, and
        // the other color LiveData keep their earlier values.
        val currentlyPlayingStation: Station? = player.currentlyPlayingStation ?: lastSelectedStation
        val configuration = currentlyPlayingStation?.let { configurationRepo.getConfigurationForStation(it.id) }
        if (configuration != null) {
            collapsedPlayPauseBtnFgColor = configuration.playerCompressedPlayBtnFgColor
            collapsedPlayPauseBtnBgColor = configuration.playerCompressedPlayBtnBgColor
            _promptPlayBtnColor.value = collapsedPlayPauseBtnFgColor
            switchToLiveColor.value = configuration.return_to_live_text_color
            collapsedPanelBgColor.value = configuration.compressed_player_background
            collapsedPanelTextColor.value = configuration.compressed_player_text
            onAirTextColor.value = configuration.on_air_text_color
        }
        collapsedPlayPauseBtnState.value = PlayPauseBtnState(isPreparing || isAutoPlaying, !isPreparing, collapsedPlayPauseBtnFgColor, collapsedPlayPauseBtnBgColor)
    }

    private fun shouldDisplaySwitchToLiveCollapsed(): Boolean {
        // Hidden in the collapsed bar while the player reports playing; the expanded control
        // ignores that.
        return canSwitchToLive(player, lastSelectedStation) && !player.isPlaying
    }

    private fun shouldDisplaySwitchToLiveExpanded(): Boolean {
        return canSwitchToLive(player, lastSelectedStation)
    }

    /**
     * Example: playing station A live with B last selected gives true; playing B live gives false;
     * any on-demand playback with B playable gives true.
     */
    private fun canSwitchToLive(player: Player, lastSelectedStation: Station?): Boolean {
        return StationService.isStationPlayable(lastSelectedStation) && (player.isOnDemandMode || player.currentlyPlayingStation != null && player.currentlyPlayingStation != lastSelectedStation)
    }

    /// handlers

    fun onUserClickCollapsedPlayPause() {
        // isPlaying is checked after the toggle, so the indeterminate event fires whenever the
        // player is not playing at that moment, which includes right after a pause.
        onUserClickExpandedPlayPause()
        if (!player.isPlaying) {
            _showLoadingIndeterminate.value = Unit
        }
    }

    fun onUserClickCollapsedSwitchToLive() {
        onUserClickExpandedSwitchToLive()
    }

    fun onUserClickExpandedForward() {
        player.seekRelative(30_000L)
    }

    fun onUserClickExpandedStop() {
        // Clears the shared SgRewind seeking flag before stopping. The buffer animation is
        // requested only when the resource enables it.
        SeekBarViewModel.sgRewindSeekingFlag = false
        player.stop()
        if (Res.bool(R.bool.showBufferProgressBarDecreasing)) {
            _showBufferProgressAnimated.value = true
        }
    }

    fun onUserClickExpandedPlayPause() {
        // Pauses if playing and records whether the pause happened during SgRewind. Resumes if
        // paused. Otherwise starts fresh and registers the timeline listener, which does nothing
        // while the view is stopped.
        if (player.isPlaying) {
            player.pause()
            SgRewind.pausedByUser = player.sgRewindSkipStatus != null
        } else if (player.isPaused) {
            player.resume()
        } else {
            player.play()
            startListenToTimeline()
        }
    }

    fun onUserClickExpandedBackward() {
        player.seekRelative(-10_000L)
    }

    fun onUserClickExpandedSwitchToLive() {
        // Uses the station from the last channel selection, which stays null until a selection
        // resolves.
        player.setLiveDataAndSwitch(lastSelectedStation)
    }

    fun onUserClickPromptPanelClose() {
        // Written directly rather than posted, so the prompt closes before the refresh below runs.
        _promptPanel.value = PromptType.NONE
        PlayerControlHelper.mForceOnDemandVisibility.value = false
        refreshViewState()
    }

    fun onUserClickExpandedNext() {
        // The skip status is read again right after the skip so the prev and next buttons match
        // the new position.
        player.playSgRewindNext()
        displayPrevNextButtons(player.sgRewindSkipStatus)
    }

    fun onUserClickExpandedPrevious() {
        player.playSgRewindPrev()
        displayPrevNextButtons(player.sgRewindSkipStatus)
    }

}
