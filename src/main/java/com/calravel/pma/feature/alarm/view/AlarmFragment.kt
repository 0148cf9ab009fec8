package com.calravel.pma.feature.alarm.view

import android.os.Bundle
import android.view.View
import com.calravel.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * The menu's alarm screen: the wake-up alarm panel and the sleep timer panel.
 */
@AndroidEntryPoint
class AlarmFragment : Hilt_AlarmFragment(R.layout.fragment_alarm) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        actionBar?.setTitle(R.string.alarm)
        // The alarm opens the app over the lock screen: ask for that permission where it is needed
        CheckFullScreenIntentPermissionHelper(requireContext())
        // Only on first creation: after recreation the child manager restores both panels, and
        // replacing them would throw away the restored ones.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.alarm_toggle_container, AlarmToggleFragment())
                .replace(R.id.sleep_timer_toggle_container, SleepTimerToggleFragment())
                .commit()
        }
    }
}
