/*
 * Bound function reference that, when invoked with a Boolean, passes it to displaySeekBarPanel on
 * the PlayerControlFragment given as receiver.
 */
package com.calravel.pma.feature.player.view

import kotlin.jvm.internal.FunctionReferenceImpl

internal class DisplaySeekBarPanelReference(receiver: Any?) : FunctionReferenceImpl(
	1,
	receiver,
	com.calravel.pma.feature.player.view.PlayerControlFragment::class.java,
	"displaySeekBarPanel",
	"displaySeekBarPanel(Z)V",
	0
), Function1<Boolean, Any?> {
	override fun invoke(display: Boolean) {
		(receiver as PlayerControlFragment).displaySeekBarPanel(display)
	}
}
