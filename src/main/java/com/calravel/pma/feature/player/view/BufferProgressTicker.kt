/*
 * Rx consumer that advances a shared counter on each tick and shows the result as the expanded
 * buffer ring's progress.
 */
package com.calravel.pma.feature.player.view

import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.atomic.AtomicInteger

internal class BufferProgressTicker(
	private val counter: AtomicInteger,
	private val step: Int,
	private val count: Int,
	private val fragment: PlayerControlFragment
) : Consumer<Long> {
	override fun accept(interval: Long) {
		// getAndAdd returns the old value, so with counter 0, step 5 and count 100 the ticks show
		// 0, 0.05, 0.1.
		val nextProgress = 1f * counter.getAndAdd(step) / count
		fragment.expanded.holoCircularBufferProgress.setProgress(nextProgress)
	}
}
