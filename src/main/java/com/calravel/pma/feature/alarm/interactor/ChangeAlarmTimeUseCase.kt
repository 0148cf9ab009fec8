package com.calravel.pma.feature.alarm.interactor

import com.calravel.pma.feature.alarm.data.AlarmService
import java.time.LocalTime
import javax.inject.Inject

/**
 * Stores the new wake-up time; an alarm that is on is moved to it.
 */
class ChangeAlarmTimeUseCase @Inject constructor(private val alarmService: AlarmService) {
    operator fun invoke(hours: Int, minutes: Int) {
        // LocalTime.of throws DateTimeException for hours outside 0–23 or minutes outside 0–59.
        alarmService.setAlarmTime(LocalTime.of(hours, minutes))
    }
}
