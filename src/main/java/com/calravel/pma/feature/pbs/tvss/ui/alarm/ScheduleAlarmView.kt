/*
 * An image button that turns the alarm for one listing on or off and tints itself with an active
 * or inactive colour to show the state. setListing stores the listing and reads its current state
 * from the app's program alarm manager. Each click asks that manager to flip the alarm, but only
 * when CheckAlarmPermissionHelper(context) is true. The button stays checked only if enabling the
 * alarm succeeded.
 */
package com.calravel.pma.feature.pbs.tvss.ui.alarm

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageButton

import com.calravel.App
import com.calravel.R
import com.calravel.commons.extension.androidx.core.getColorCompat
import com.calravel.pma.feature.alarm.view.CheckAlarmPermissionHelper
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing

class ScheduleAlarmView @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.imageButtonStyle
): AppCompatImageButton(context, attrs, defStyle), View.OnClickListener {

	private var isChecked = false
	private var listing: Listing? = null

	init {
		setOnClickListener(this)
		// Applies the inactive tint at once, so the button shows a state before any listing is
		// set.
		updateView()
	}

	override fun onClick(v: View) {
		var isChecked = isChecked
		if(CheckAlarmPermissionHelper(context)) {
			val app: App = context.applicationContext as App
			val alarmEnabled = app.programAlarmManager.setAlarmEnabled(listing, !isChecked)
			// Turning off always ends unchecked. Turning on ends checked only if setAlarmEnabled
			// returned true, so a refused alarm leaves the button inactive.
			isChecked = !isChecked && alarmEnabled
		} else {
			isChecked = false
		}
		this.isChecked = isChecked
		updateView()
	}

	fun setListing(listing: Listing) {
		this.listing = listing
		val app: App = context.applicationContext as App
		// Takes its state from the manager rather than keeping the old one, so a reused button
		// shows the new listing's alarm.
		isChecked = app.programAlarmManager.hasAlarm(listing)
		updateView()
	}

	private fun updateView() {
		updateColorFilter()
	}

	private fun updateColorFilter() {
		clearColorFilter()
		// MULTIPLY tints the drawable's own pixels with the chosen colour.
		setColorFilter(context.getColorCompat(if(isChecked)R.color.pbs_grid_alarm_active else R.color.pbs_grid_alarm_inactive), PorterDuff.Mode.MULTIPLY)
	}
}
