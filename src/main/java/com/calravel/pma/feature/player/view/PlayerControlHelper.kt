package com.calravel.pma.feature.player.view

import androidx.lifecycle.MutableLiveData
import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.app.Ctx
import com.calravel.pma.StationService
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station

/**
 * PlayerControlHelper provides player control methods for the ui.
 */
object PlayerControlHelper {

    /** Update the player to reflect the given station. Has queue behavior. If switching automatically is
     *  disabled and another station (or on demand content) is already playing, the given station is only
     *  queued when it is playable; otherwise the player switches to it.
     *
     * @param station Station object representing the station that we are updating the player to reflect.
     */
    @JvmStatic
    fun updatePlayerState(station: Station) {
        // The queueing rules below only apply when switching automatically is disabled. Otherwise
        // the player always switches.
        val audioService = App.getAudioService()
        if (!isAutoplayOnSwitch()) {
            // Queue only if a station is set and started, and it is either a different station or
            // on-demand content is playing.
            if (audioService.station != null && audioService.isStarted && (station != audioService.currentlyPlayingStation || audioService.isOnDemandMode)) {
                //put station on stack
                if (StationService.isStationPlayable(station)) {
                    tempStationForQueue = station
                } else {
                    // A non-playable station clears the slot, so an older queued station is not
                    // played later.
                    tempStationForQueue = null
                }
            } else {
                audioService.setLiveDataAndSwitchIfPlayableAndLiveModeAndIdle(station)
                tempStationForQueue = null
            }
        } else {
            audioService.setLiveDataAndSwitchIfPlayableAndLiveModeAndIdle(station)
            tempStationForQueue = null
        }
    }

    fun isAutoplayOnSwitch(): Boolean {
        return Ctx.resBool(R.bool.startLiveAudioWhenSwitchingAutomatically)
    }

    /**
     * Holds a single queued station. Each call to updatePlayerState overwrites or clears it.
     */
    private var tempStationForQueue: Station? = null

    @JvmStatic
    fun playStationForQueue() {
        if (tempStationForQueue != null && isAutoplayOnSwitch()) {
        }
        App.getAudioService().setLiveDataAndSwitch(tempStationForQueue)
    }

    fun isTempStationForQueueSet(): Boolean {
        return tempStationForQueue != null
    }

    @JvmStatic
    fun autoplayIfNeeded(){
        val audioService = App.getAudioService()
        val settings = App.getSettings()
        val station = audioService.station ?: return
        val isStarted = audioService.isStarted
        val autostartResBool = Ctx.resBool(R.bool.startLiveAudioAutomatically)
        val stationAudioStarted = audioService.wasStationAudioStarted(station.id)
        val showTutorial = Ctx.resBool(R.bool.showTutorial)
        // This is false only on the first start when the tutorial is enabled.
        val tutorialVerifiedOrNotShown =
            if (settings.isFirstStart && showTutorial) false else true
        if (!isStarted && autostartResBool && !stationAudioStarted && tutorialVerifiedOrNotShown) {
            //let this only autoplay once per station
            audioService.setStationAudioStarted(station.id)
            audioService.playLive()
        }
    }

    // region mainly view level variables

    var mForceOnDemandVisibility = MutableLiveData<Boolean>(false)

    @JvmStatic
    fun forceOnDemandVisibility(force: Boolean){
        mForceOnDemandVisibility.value = force
    }

    var forceHidePrompt = MutableLiveData<Unit?>(null)

    @JvmStatic
    fun hidePrompt(){
        // Setting Unit again still notifies observers, because LiveData dispatches every set, even
        // when the value is unchanged.
        forceHidePrompt.value = Unit
    }

    object Enqueuer {
        var enqueuedSegmentUpdates = MutableLiveData<Segment?>()
        @JvmStatic
        var enqueuedSegment: Segment?
            get() = enqueuedSegmentUpdates.value
            set(value) {
                // Writes go through the LiveData, so observers of enqueuedSegmentUpdates see every
                // change to enqueuedSegment.
                enqueuedSegmentUpdates.value = value
            }
    }
// endregion
}
