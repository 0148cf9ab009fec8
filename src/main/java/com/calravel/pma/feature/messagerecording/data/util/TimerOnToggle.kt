/*
 * Runs an action after a delay each time a Boolean toggle stream turns true, and drops the pending
 * timer when the stream turns false. schedule first cancels any earlier setup, then stores the
 * delay and action and subscribes to the stream. cancel disposes both subscriptions and clears the
 * stored values. The canceled flag guards both paths, so toggle events arriving after cancel are
 * ignored and repeated cancels do nothing.
 */
package com.calravel.pma.feature.messagerecording.data.util

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * This class can schedule any [Action] to be fired when toggle changes its state to `true`,
 * with given [delay][delayMillis] from the moment toggle turns to `true`.
 */
class TimerOnToggle(
    private val toggleUpdates: Observable<Boolean>
) {
    private var delayMillis: Long = 0
    private var action: Action? = null

    private val timerDisposable = AtomicReference<Disposable?>()
    private val toggleDisposable = AtomicReference<Disposable?>()

    /**
     * The flag starts true, so calling cancel before any schedule is a no-op.
     */
    private val canceled = AtomicBoolean(true)

    fun schedule(delayMillis: Long, action: Action) {
        cancel()

        canceled.set(false)
        this.delayMillis = delayMillis
        this.action = action

        DisposableHelper.set(toggleDisposable, subscribeToToggleUpdates())
    }

    fun cancel() {
        // getAndSet lets only one caller run the teardown.
        if (canceled.getAndSet(true).not()) {
            DisposableHelper.set(timerDisposable, null)
            DisposableHelper.set(toggleDisposable, null)
            delayMillis = 0
            action = null
        }
    }

    private fun subscribeToToggleUpdates(): Disposable =
        toggleUpdates.subscribe { isToggleOn -> onToggleStateChange(isToggleOn) }

    private fun onToggleStateChange(isToggleOn: Boolean) {
        if (canceled.get()) return
        val action = this.action

        if (isToggleOn) {
            // DisposableHelper.set disposes any timer already running, so each new true value
            // restarts the full delay.
            DisposableHelper.set(timerDisposable, startTimer(delayMillis, action))
        } else {
            DisposableHelper.set(timerDisposable, null)
        }
    }

    private fun startTimer(delayMillis: Long, action: Action?): Disposable =
        Completable.timer(delayMillis, TimeUnit.MILLISECONDS)
            .subscribe(action!!)
}
