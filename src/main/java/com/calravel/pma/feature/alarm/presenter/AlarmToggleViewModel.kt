/*
 * Backs the wake-up alarm panel: each user action changes AlarmService, directly or through
 * ChangeAlarmTimeUseCase, and updateView then reads the stored state back into LiveData for the
 * view. onStart refreshes it whenever the owner starts, so changes made elsewhere show up.
 * alarmService is injected after the constructor, so it must be set before any of these run.
 */
package com.calravel.pma.feature.alarm.presenter

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calravel.commons.func.Tuple2
import com.calravel.pma.feature.alarm.data.AlarmService
import com.calravel.pma.feature.alarm.interactor.ChangeAlarmTimeUseCase
import com.calravel.rbm.impl.TimeUtils
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import javax.inject.Inject

/**
 * The wake-up alarm panel: its time (12-hour text) and on/off state.
 */
class AlarmToggleViewModel @Inject constructor(
    private val changeAlarmTime: ChangeAlarmTimeUseCase,
) : ViewModel(), DefaultLifecycleObserver {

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
        // The picker opens at the stored time, or at 07:00 when none is stored.
        val time = alarmService.alarmTime
        _timePicker.value = Tuple2(time.hour, time.minute)
    }

    fun onTimeSelect(hours: Int, minutes: Int) {
        // Also reschedules the alarm when it is on, so the refresh shows the new time.
        changeAlarmTime(hours, minutes)
        updateView()
    }

    fun onToggleClick(enabled: Boolean) {
        alarmService.setAlarmEnabled(enabled)
        updateView()
    }

    /**
     * Shows the stored state again.
     */
    fun updateView() {
        val time = alarmService.alarmTime
        // Today's date is attached only so the time of day can go through a Date formatter; 19:05
        // becomes today at 19:05 local time.
        val date = Date.from(LocalDate.now().atTime(time).atZone(ZoneId.systemDefault()).toInstant())
        _timeText.value = TimeUtils.getAlarmTimeFormat().format(date)
        _enabled.value = alarmService.isAlarmEnabled
    }
}
