/*
 * Backs the sleep timer panel: actions change AlarmService, then updateView writes the stored
 * duration and on/off state to LiveData, and onStart refreshes them whenever the owner starts.
 */
package com.calravel.pma.feature.alarm.presenter

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calravel.commons.func.Tuple2
import com.calravel.pma.feature.alarm.data.AlarmService
import java.time.Duration
import javax.inject.Inject

/**
 * The sleep timer panel: how long playback goes on (hours : minutes) and on/off state.
 */
class SleepTimerToggleViewModel @Inject constructor() : ViewModel(), DefaultLifecycleObserver {

    /** Set by injection after the constructor has run. */
    @Inject
    lateinit var alarmService: AlarmService

    private val _timeText = MutableLiveData<String>()
    private val _enabled = MutableLiveData<Boolean>()
    private val _timePicker = MutableLiveData<Tuple2<Int, Int>>()

    val timeText: LiveData<String> = _timeText
    val enabled: LiveData<Boolean> = _enabled
    val timePicker: LiveData<Tuple2<Int, Int>> = _timePicker

    override fun onStart(owner: LifecycleOwner) {
        updateView()
    }

    fun onTimeTextClick() {
        val duration = alarmService.sleepDuration
        // Splits the duration into whole hours and the remaining minutes; 90 minutes opens the
        // picker at 1 and 30.
        _timePicker.value = Tuple2(duration.toHours().toInt(), (duration.toMinutes() % 60).toInt())
    }

    /**
     * A zero duration is not kept: the timer would stop playback at once.
     */
    fun onTimeSelect(hours: Int, minutes: Int) {
        val duration = Duration.ofHours(hours.toLong()).plusMinutes(minutes.toLong())
        // A timer that is running restarts from now with the new length.
        if (!duration.isZero) alarmService.setSleepDuration(duration)
        updateView()
    }

    fun onToggleClick(enabled: Boolean) {
        // Turning on counts the stored duration from now; turning off cancels the pending stop.
        alarmService.setSleepTimerEnabled(enabled)
        updateView()
    }

    fun updateView() {
        val duration = alarmService.sleepDuration
        // Zero-padded hours:minutes, so the 30-minute default shows as 00:30; hours are not
        // wrapped, so 25 hours shows as 25:00.
        _timeText.value = String.format("%02d:%02d", duration.toHours(), (duration.toMinutes() % 60).toInt())
        _enabled.value = alarmService.isSleepTimerEnabled
    }
}
