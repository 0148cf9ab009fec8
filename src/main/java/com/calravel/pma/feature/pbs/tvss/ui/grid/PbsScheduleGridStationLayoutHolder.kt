/*
 * Builds one station's program grid and ties it to a PbsGridPresentationLayerDraft. The init block
 * subscribes to the draft's LiveData, wires the date caption, arrow and navigation controls to it,
 * and starts the first load. Each schedule the draft emits goes to updateViews. updateViews
 * rebuilds the time and program columns, highlights the program on air and schedules a
 * re-highlight for when the next program starts. programSheetAdapter and previousHighlightedView
 * are set there and read by the highlight and scroll methods, which dereference the adapter with
 * !!, so they expect a schedule to have been shown first.
 */
package com.calravel.pma.feature.pbs.tvss.ui.grid

import android.app.DatePickerDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View

import com.calravel.App
import com.calravel.common.ktx.android.app.hideButtons
import com.calravel.common.ktx.android.app.submitOnSelect
import com.calravel.commons.android.app.Scheduler
import com.calravel.commons.lang.LangUtils
import com.calravel.databinding.PbsGridStationLayoutBinding
import com.calravel.pma.feature.main.view.live.LiveFragment
import com.calravel.pma.feature.main.view.live.StationLayoutAdapter
import com.calravel.pma.feature.pbs.passport.view.SimpleTextBar
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Schedule
import com.calravel.pma.feature.pbs.tvss.presentation.PbsGridPresentationLayerDraft
import com.calravel.R
import com.calravel.rbm.data.Station

import java.util.Calendar

import org.joda.time.DateTime

class PbsScheduleGridStationLayoutHolder(
	private val context: Context,
	private val scheduleCallSign: String,
	private val pbsChannelId: String,
	private val stationId: Int,
	stationAtop: Station?
) {
	/**
	 * Holds the last row given the highlight colour, so the next highlight can give that row back
	 * a plain background.
	 */
	private var previousHighlightedView: View? = null
	private var programSheetAdapter: ProgramSheetAdapter? = null
	private val vm = PbsGridPresentationLayerDraft(stationId, scheduleCallSign)
	private val vb = PbsGridStationLayoutBinding.inflate(LayoutInflater.from(context))
	private val handler = Handler(Looper.getMainLooper())

	private val highlightBgColor: Int
	private val evenBackgroundColor: Int
	private val oddBackgroundColor: Int

	init {
		// observeForever has no lifecycle owner, so these observers stay attached for as long as
		// vm holds them. The value-dependent handlers use !!, so a null emission would throw.
		vm.dateCaption.observeForever { dateCaption -> vb.dateCaption.text = dateCaption }
		vm.showProgress.observeForever { show -> vb.progressBar.visibility = if (show!!) View.VISIBLE else View.GONE }
		vm.showContent.observeForever { show -> vb.scrollView.visibility = if (show!!) View.VISIBLE else View.GONE }
		vm.showEmpty.observeForever { show -> vb.empty.empty.visibility = if (show!!) View.VISIBLE else View.GONE }
		vm.showDatePicker.observeForever { selectedDay -> buildDatePicker(selectedDay!!).show() }
		vm.showErrorMsg.observeForever { showGenericError() }
		vm.updateViews.observeForever { schedule -> updateViews(schedule!!) }

		val res = context.resources
		highlightBgColor = res.getColor(R.color.pbs_grid_current_program_highlight)
		evenBackgroundColor = res.getColor(R.color.pbs_grid_even_list_item)
		oddBackgroundColor = res.getColor(R.color.pbs_grid_odd_list_item)

		vb.dateCaption.setOnClickListener { vm.onUserClickDateCaption() }
		vb.leftButton.setOnClickListener { vm.onUserClickLeftArrow() }
		vb.rightButton.setOnClickListener { vm.onUserClickRightArrow() }

		// Item 0 jumps back to the current program and item 1 jumps to primetime. Any other id is
		// ignored.
		vb.navigationBar.listener = SimpleTextBar.OnItemClickListener { id ->
			when (id) {
				0 -> highlightCurrentProgram()
				1 -> scrollToPrimetime()
			}
		}

		// The first load takes no date argument. Later loads come from the date picker, which
		// passes the chosen day.
		vm.loadSchedule()
		if (stationAtop != null) {
			val adapter = StationLayoutAdapter(context, stationAtop, vm.getStationLayouts(stationAtop))
			adapter.populateAtopOf(vb.stationLayouts, null)
		}
	}

	private fun buildDatePicker(selectedDay: DateTime): DatePickerDialog {
		// Joda months run 1–12 and the picker's run 0–11. Joda March (3) opens the picker on month
		// 2, and a picked month 2 reloads as DateTime month 3 at midnight.
		val dp = DatePickerDialog(context, { _, year, month, dayOfMonth -> vm.loadSchedule(DateTime(year, month + 1, dayOfMonth, 0, 0)) }, selectedDay.year, selectedDay.monthOfYear - 1, selectedDay.dayOfMonth)

		dp.hideButtons()
		dp.submitOnSelect()

		// Only days from 31 days ago to 15 days ahead of now can be picked.
		dp.datePicker.minDate = Calendar.getInstance().apply { add(Calendar.DATE, -31) }.timeInMillis
		dp.datePicker.maxDate = Calendar.getInstance().apply { add(Calendar.DATE, 15) }.timeInMillis

		return dp
	}

	/**
	 * The caller adds this inflated root to its own layout.
	 */
	val view: View
		get() = vb.root

	private fun showGenericError() {
		App.toast(context.getString(R.string.pbs__schedule_failed_to_load_schedule))
	}

	private fun updateViews(schedule: Schedule) {
		val listings = getListings(schedule)
		vb.timeSheet.removeAllViews()
		vb.programSheet.removeAllViews()

		// With no listings the columns stay cleared and the empty view shows. programSheetAdapter
		// keeps whatever it held before.
		if (LangUtils.isEmpty(listings)) {
			vb.empty.empty.visibility = View.VISIBLE
			return
		}

		val timeSheetAdapter = TimeSheetAdapter(vb.timeSheet, listings)
		for (i in 0 until timeSheetAdapter.count) {
			val timeView = timeSheetAdapter.getView(i)
			vb.timeSheet.addView(timeView)
		}

		val programSheetAdapter = ProgramSheetAdapter(vb.programSheet, scheduleCallSign, pbsChannelId, listings, stationId)
		this.programSheetAdapter = programSheetAdapter
		for (i in 0 until programSheetAdapter.count) {
			val programView = programSheetAdapter.getView(i)
			vb.programSheet.addView(programView)
		}

		// Must run after the program rows are added, because it looks up the child at
		// currentProgramIndex.
		highlightCurrentProgram()

		// Move the highlight once the next program starts
		val nextProgramIndex = programSheetAdapter.currentProgramIndex + 1
		// With currentProgramIndex 3 and 10 listings, the callback fires at listing 4's start
		// time. When the current program is the last one, nothing is scheduled.
		if (nextProgramIndex < listings.size) {
			val millis = listings[nextProgramIndex].dateTime!!.millis
			Scheduler.getDefault().scheduleAtTime(LiveFragment.SCHEDULER_TOKEN, {
				// Checked again when the callback fires, because the user may have moved to
				// another day by then.
				if (vm.isToday()) {
					highlightCurrentProgram()
				}
			}, millis)
		}

		vb.scrollView.visibility = View.VISIBLE
	}

	private fun getListings(schedule: Schedule): List<Listing> {
		return schedule.searchFeedListingsByShortName(pbsChannelId)
	}

	private fun highlightCurrentProgram() {
		if (vm.isToday()) {
			val counter: Int = programSheetAdapter!!.currentProgramIndex
			if (previousHighlightedView != null) {
				previousHighlightedView!!.setBackgroundColor(if (counter % 2 == 0) evenBackgroundColor else oddBackgroundColor)
			}
			// When no row exists at that index, the method returns without highlighting or
			// scrolling.
			val currentProgramView = vb.programSheet.getChildAt(counter) ?: return
			currentProgramView.setBackgroundColor(highlightBgColor)
			previousHighlightedView = currentProgramView

			smoothScrollToCurrentProgram()
		} else {
			// On other days there is no program on air, so the view just scrolls to the top.
			smoothScrollToTop()
		}
	}

	private fun scrollToPrimetime() {
		smoothScrollTo(programSheetAdapter!!.primetimeOffset)
	}

	private fun smoothScrollToTop() {
		smoothScrollTo(0)
	}

	private fun smoothScrollToCurrentProgram() {
		smoothScrollTo(programSheetAdapter!!.currentProgramOffset)
	}

	private fun smoothScrollTo(yPos: Int) {
		// Posting defers the scroll until after the current main-thread work, such as updateViews
		// adding rows, has finished.
		handler.post { vb.scrollView.smoothScrollTo(0, yPos) }
	}

	companion object {
		private const val TAG = "PbsScheduleGrid"
	}
}
