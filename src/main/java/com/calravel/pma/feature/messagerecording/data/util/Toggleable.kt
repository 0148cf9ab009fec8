package com.calravel.pma.feature.messagerecording.data.util

import io.reactivex.rxjava3.core.Observable

/**
 * Something that is on or off, and tells each change.
 */
interface Toggleable {
    val isOn: Boolean

    /**
     * Emits the current state on subscription, then each change.
     */
    fun updates(): Observable<Boolean>

    fun toggle()

    fun turnOff()

    companion object {
        /**
         * Turns the toggleable off once it has been on for [delayMillis].
         */
        fun setupOffTimer(toggleable: Toggleable, delayMillis: Long): TimerOnToggle =
            TimerOnToggle(toggleable.updates()).apply {
                // turnOff rather than toggle, so a timer firing after the state has already
                // changed cannot flip it back on.
                schedule(delayMillis) { toggleable.turnOff() }
            }
    }
}
