/*
 * Bound mutable property reference that exposes a View's visibility as a Boolean, reading and
 * writing the receiver's visibility directly.
 */
package com.calravel.pma.feature.player.view

import android.view.View
import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound reference to the View.isVisible extension property of androidx.core.view
internal class ViewIsVisibleReference(receiver: Any?) : MutablePropertyReference0Impl(
	receiver,
	Class.forName("androidx.core.view.ViewKt"),
	"isVisible",
	"isVisible(Landroid/view/View;)Z",
	1
) {
	override fun get(): Any? {
		return (receiver as View).visibility == View.VISIBLE
	}

	/**
	 * False always hides with GONE, never INVISIBLE, while get reads both INVISIBLE and GONE as
	 * false.
	 */
	override fun set(value: Any?) {
		(receiver as View).visibility = if (value as Boolean) View.VISIBLE else View.GONE
	}
}
