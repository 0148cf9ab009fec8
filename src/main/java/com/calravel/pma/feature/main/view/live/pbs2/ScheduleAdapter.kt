/*
 * Feeds a RecyclerView with schedule cells placed by pixel rectangles in a CoordGrid.
 * `addPrograms` lays out each chunk of listings to the right of what is already there. The chunk
 * has a top row of half-hour time labels and a second row of program cells whose widths are
 * proportional to their minutes. After the first chunk, `addNextDayAndLoadingIndicators` appends a
 * next-day delimiter and a loading cell, and `removeLoadingIndicator` drops that last cell again.
 * `clearData` resets the grid and the remembered delimiter position.
 */
package com.calravel.pma.feature.main.view.live.pbs2

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.calravel.R
import com.calravel.pma.common.ui.dp2px
import com.calravel.pma.feature.main.view.live.pbs2.commongrid.CoordGrid
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing
import com.calravel.rbm.data.ElementOverlay

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatterBuilder
import java.time.format.SignStyle
import java.time.temporal.ChronoField

internal class ScheduleAdapter(
    val context: Context,
    val onProgramClick: (Listing) -> Unit
) : RecyclerView.Adapter<CellHolder<*, out Cell>>() {

    /**
     * Read only when a program holder is created, so changing it affects only holders created
     * afterwards.
     */
    var elementOverlayImage: ElementOverlay = ElementOverlay.NO_OVERLAY

    val cells = CoordGrid<Cell>()
    /**
     * X coordinate where the first chunk's time row ended; it stays fixed until `clearData`.
     */
    private var leftDayDelimiter: Int? = null

    /**
     * Builds a two-line label such as "Tuesday" then "March 22nd" in an English locale; the day
     * number is followed by text mapped from the same field to its ordinal suffix.
     */
    private val dayDelimiterTimeFormatter = DateTimeFormatterBuilder()
        .appendText(ChronoField.DAY_OF_WEEK).appendLiteral("\n")
        .appendText(ChronoField.MONTH_OF_YEAR).appendLiteral(' ')
        .appendValue(ChronoField.DAY_OF_MONTH, 1, 2, SignStyle.NEVER)
        .appendText(ChronoField.DAY_OF_MONTH, (0..31).map { it.toLong() to getLastDigitSuffix(it) }
            .toMap())
        .toFormatter()
    private val bottomFirstRow = 43.dp2px.toInt()
    private val bottomSecondRow = bottomFirstRow + 175.dp2px.toInt()
    /**
     * Pixel width of one half-hour cell including its margins on both sides; `min2px` scales
     * minutes from this.
     */
    private val halfHourLength = context.resources.run {
        getDimensionPixelSize(R.dimen.pbs_visual_half_hour_size) +
                getDimensionPixelSize(R.dimen.pbs_visual_half_hour_margin) * 2
    }
    /**
     * Fails fast when a clicked view has no Listing tag; ProgramHolder sets it in `bind`.
     */
    private val onClick: (View) -> Unit = {
        val listing = it.tag as? Listing
            ?: error("need to set listing in view's tag in onBindViewHolder")
        onProgramClick(listing)
    }

    override fun getItemCount(): Int = cells.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder<*, out Cell> {
        // `viewType` is the ordinal produced by `getItemViewType`, so it indexes straight back
        // into ViewType.
        val resType = ViewType.values()[viewType]
        return when (resType) {
            ViewType.VT_DAY_DELIM -> CellHolder.forDayDelimiter(parent)
            ViewType.VT_PROGRAM -> {
                val holder = CellHolder.forProgram(
                    parent, elementOverlayImage
                )
                setupClickListener(holder)
                holder
            }

            ViewType.VT_SHORT_PROGRAM -> {
                val holder = CellHolder.forShortProgram(parent)
                setupClickListener(holder)
                holder
            }

            ViewType.VT_TIME_CELL -> CellHolder.forTime(parent)
            ViewType.VT_LOAD_INDICATOR -> CellHolder.forLoadingIndicator(parent)
        }
    }

    override fun onBindViewHolder(holder: CellHolder<*, out Cell>, position: Int) {
        holder.realBind(cells[position])
    }

    override fun getItemViewType(position: Int): Int = when (cells.payload(position)) {
        is Cell.Program -> ViewType.VT_PROGRAM
        is Cell.Time -> ViewType.VT_TIME_CELL
        is Cell.DayDelimiter -> ViewType.VT_DAY_DELIM
        is Cell.ShortProgram -> ViewType.VT_SHORT_PROGRAM
        is Cell.Loading -> ViewType.VT_LOAD_INDICATOR
    }.ordinal

    fun addPrograms(programs: List<Listing>) {
        // A `right` of Int.MIN_VALUE is treated as an empty grid, so the first chunk starts at x =
        // 0 and later chunks continue at the current right edge.
        val offset = if (cells.right == Int.MIN_VALUE) 0 else cells.right
        val chunk = buildDesiredGrid(programs, offset)
        val oldSize = cells.size
        val newSize = chunk.size
        cells += chunk
        notifyItemRangeInserted(oldSize, newSize)
    }

    fun addNextDayAndLoadingIndicators() {
        // Throws if no chunk has been laid out since the last `clearData`.
        val delimiterLeft = leftDayDelimiter!!
        val delimiterRight = delimiterLeft + halfHourLength
        val nextDay = ZonedDateTime.now().plusDays(1)
        val delimiterText = dayDelimiterTimeFormatter.format(nextDay)
        // The delimiter spans both rows and one half hour, placed at the end of the first chunk's
        // time row.
        val delimiter = Rect(delimiterLeft, 0, delimiterRight, bottomSecondRow) to
                Cell.DayDelimiter(delimiterText)
        cells += delimiter
        val loadingRight = delimiterRight + halfHourLength
        val loadingIndicator =
            Rect(delimiterRight, 0, loadingRight, bottomSecondRow) to Cell.Loading
        cells += loadingIndicator
        // Notifies the two cells just appended, the delimiter and the loading indicator.
        notifyItemRangeInserted(cells.size - 2, 2)
    }

    fun removeLoadingIndicator() {
        // Expects the last cell to be the loading indicator appended by
        // `addNextDayAndLoadingIndicators`.
        val removePosition = cells.lastIndex
        cells.removeLast()
        notifyItemRemoved(removePosition)
    }

    fun clearData() {
        val oldSize = cells.size
        cells.clear()
        // Cleared so the next `buildDesiredGrid` records a fresh delimiter position.
        leftDayDelimiter = null
        notifyItemRangeRemoved(0, oldSize)
    }

    /**
     * Lays out a row of half-hour time cells and, below it, the program cells,
     * starting at the given horizontal offset.
     */
    private fun buildDesiredGrid(
        sortedPrograms: List<Listing>,
        offset: Int
    ): CoordGrid<Cell> {
        // `first()` and `last()` throw on an empty list; the layout assumes the listings are
        // ordered by start time.
        val firstProgram = sortedPrograms.first()
        val lastProgram = sortedPrograms.last()
        // A first program starting at minute 10 or 40 of the hour gives 10, so the time row starts
        // 10 minutes earlier, on the half-hour boundary.
        val firstEventMinutes = firstProgram.dateTime!!.minuteOfHour % INTERVAL_MINUTES
        val gridStartMinutes = firstProgram.startTimeMinutes - firstEventMinutes
        // If the last program starts 90 minutes after the grid start and lasts 45, this gives 135
        // / 30 = 4 labels. The trailing 15 minutes get no label of their own.
        val rowsCount =
            (lastProgram.startTimeMinutes + lastProgram.minutes - gridStartMinutes) / INTERVAL_MINUTES
        val gridStart = firstProgram.dateTime!!.minusMinutes(firstEventMinutes)
        val grid = CoordGrid<Cell>()
        var left = offset
        for (i in 0 until rowsCount) {
            val time = gridStart.plusMinutes(i * INTERVAL_MINUTES)
            val right = left + halfHourLength
            // Joda pattern, giving labels like "09:30AM".
            val timeStr = time.toString("hh:mma")
            grid.add(left, 0, right, bottomFirstRow, Cell.Time(timeStr))
            left = right
        }
        if (leftDayDelimiter == null) {
            leftDayDelimiter = left
        }
        // Programs start offset by their minutes into the half hour, e.g. 10 minutes gives a third
        // of `halfHourLength`. They are then placed back to back, so gaps between listings are not
        // drawn.
        left = offset + min2px(sortedPrograms.first().startTimeMinutes % INTERVAL_MINUTES)
        sortedPrograms.forEach {
            val minutes = it.minutes
            val right = left + min2px(minutes)
            // Exactly 15 minutes or less uses the short program cell.
            if (minutes > 15) {
                grid.add(
                    left, bottomFirstRow, right, bottomSecondRow,
                    Cell.Program(minutes, it)
                )
            } else {
                grid.add(
                    left, bottomFirstRow, right, bottomSecondRow,
                    Cell.ShortProgram(minutes, it)
                )
            }
            left = right
        }
        return grid
    }

    private fun setupClickListener(holder: CellHolder<*, out Cell>) {
        holder.itemView.setOnClickListener(onClick)
    }

    /**
     * Scales through Float before truncating: with a 300 px half hour, 45 minutes gives 450 px and
     * 10 minutes gives 100 px.
     */
    private fun min2px(minutes: Int) =
        (minutes.toFloat() * halfHourLength / INTERVAL_MINUTES).toInt()

    /**
     * Constant ordinals are the view-type integers passed between `getItemViewType` and
     * `onCreateViewHolder`.
     */
    enum class ViewType {
        VT_DAY_DELIM,
        VT_LOAD_INDICATOR,
        VT_PROGRAM,
        VT_SHORT_PROGRAM,
        VT_TIME_CELL,
    }

    companion object {
        const val INTERVAL_MINUTES = 30

        /**
         * From 20 up only the last digit counts, so 21, 22, 23 and 31 get "st", "nd", "rd" and
         * "st". Below 20 the whole number is matched, so 11, 12 and 13 get "th".
         */
        fun getLastDigitSuffix(number: Int): String = when (if (number >= 20) number % 10 else number) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }
}
