/*
 * Builds the views of a horizontal program grid from a non-empty list of listings: program cells,
 * an optional leading offset cell, and half-hour time labels. init converts every duration to
 * pixels using one half-hour width, and finds the label start by rounding the first start down to
 * a half hour. The caller requests countForPrograms and countForTimeLabels views by position. Each
 * program cell stores its Listing in its tag, which onClick uses to open the program screen.
 */
package com.calravel.pma.feature.main.view.live.pbs

import android.content.res.Resources
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.calravel.R
import com.calravel.commons.lang.LangUtils
import com.calravel.pma.core.resizer.Resizer
import com.calravel.pma.core.resizer.Size
import com.calravel.pma.feature.pbs.tvss.ScheduleManager
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing
import com.calravel.pma.feature.pbs.tvss.ui.TvProgramActivity
import com.calravel.rbm.data.ElementOverlay

import org.joda.time.DateTime

class ProgramSheetAdapter(
    private val parent: ViewGroup,
    private val programs: List<Listing>,
    private val elementOverlayImage: ElementOverlay,
    private val scheduleCallSign: String,
    private val stationId: Int
) : View.OnClickListener {

    private val context = parent.context
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Pixel width of one half hour: the cell size plus its margin on both sides, e.g. 180 + 2 * 10
     * = 200.
     */
    private val halfHourLength: Int

    /**
     * Number of pixels for each program View
     */
    private val viewsLength: IntArray

    /**
     * Offset in pixels of first view (halfHour program can begin at 11:50 for example)
     */
    private val programsRowOffset: Int

    /**
     * Offset in pixels of the grid to primetime
     * */
    val primetimeOffsetPx: Int

    /**
     * Count of views for programs
     */
    val countForPrograms: Int

    /**
     * Count of views for times
     */
    val countForTimeLabels: Int


    private val mStartTime: DateTime

    private val mDisplayImageOptions: DisplayImageOptions


    init {
        val resources: Resources = context.resources
        halfHourLength =
            (resources.getDimensionPixelSize(R.dimen.pbs_visual_half_hour_size) + resources.getDimensionPixelSize(
                R.dimen.pbs_visual_half_hour_margin
            ) * 2)

        val length = programs.size
        val viewsLength = IntArray(length)
        for (i in 0 until length) {
            val program: Listing = programs[i]
            // Width scales with duration and is truncated to an int, e.g. 45 minutes at 200 px per
            // half hour gives 300 px.
            viewsLength[i] = (halfHourLength * (program.minutes / 30.0)).toInt()
        }
        this.viewsLength = viewsLength
        // Minutes past the last half-hour boundary, scaled to pixels: a start of 710 minutes
        // (11:50) gives 710 % 30 = 20, so 200 * 20 / 30 = 133 px.
        this.programsRowOffset = (halfHourLength * (programs.first().startTimeMinutes % 30 / 30.0)).toInt()
        // A first start of 710 minutes is slot 23, giving (38 - 23) * 200 = 3000 px; the result is
        // negative when the grid starts after slot 38.
        this.primetimeOffsetPx = (38 /*19:00 in half hours*/ -(programs.first().startTimeMinutes / 30)) * halfHourLength
        // Adds one cell for the offset view when the first program does not start on a half-hour
        // boundary.
        this.countForPrograms = programs.size + if (programsRowOffset > 0) 1 else 0

        val firstProgram = programs.first()
        val lastProgram = programs.last()

        // Despite its name, this local holds minutes: the first program's minute of the hour
        // modulo 30.
        val countForTimeLabels =
            (firstProgram.dateTime!!.minuteOfHour) % 30// number of minutes for first empty label
        val startMinutes = firstProgram.startTimeMinutes - countForTimeLabels
        val finishMinutes = lastProgram.startTimeMinutes + lastProgram.minutes
        // Integer division of the covered span, e.g. a start of 710 rounded down to 690, and a
        // last program from 900 for 60 minutes ending at 960, gives (960 - 690) / 30 = 9 labels.
        this.countForTimeLabels = (finishMinutes - startMinutes) / 30

        mStartTime = firstProgram.dateTime!!.minusMinutes(countForTimeLabels)

        mDisplayImageOptions = DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.pbs_no_image_available)
            .showImageOnFail(R.drawable.pbs_no_image_available)
            .build()
    }

    fun createViewOfTimeLabel(position: Int): View {
        // Each label is 30 minutes after the previous one and is shown as a 12-hour time with an
        // AM/PM marker.
        val dateTime = mStartTime.plusMinutes(position * 30)
        val convertView: View = layoutInflater.inflate(R.layout.pbs_visual_grid_v1_item_time, parent, false)
        val holder = convertView.requireViewById<TextView>(R.id.time)
        holder.setText(dateTime.toString("hh:mma"))
        return convertView
    }


    fun createViewProgram(position: Int): View {
        var position = position
        var view: View? = null

        // With an offset cell, position 0 is that cell and listing i sits at position i + 1, so
        // the index is shifted back.
        if (programsRowOffset > 0) {
            --position
        }
        if (position == -1) {
            return createOffsetView(programsRowOffset)
        } else {
            val listing = programs[position]

            // Listings of 15 minutes or less get the short layout, which only has its width set.
            if (listing.minutes > 15) {
                view = createFullView(listing, viewsLength[position])
            } else {
                view = createMinimizedView(viewsLength[position])
            }
            view.setOnClickListener(this)
            view.tag = listing
        }
        return view
    }

    private fun createMinimizedView(length: Int): View {
        val view: View = layoutInflater.inflate(R.layout.pbs_visual_grid_v1_item_short_program, parent, false)
        val params = view.layoutParams
        params.width = length
        view.layoutParams = params
        return view
    }

    private fun createFullView(program: Listing, length: Int): View {
        val view: View = layoutInflater.inflate(R.layout.pbs_visual_grid_v1_item_program, parent, false)
        val titleView = view.requireViewById<TextView>(R.id.visual_title)
        val summaryView = view.requireViewById<TextView>(R.id.visual_description)
        // Uses the episode description, or the program description when that is empty.
        summaryView.text = if (TextUtils.isEmpty(program.episode_description))
            program.description
        else
            program.episode_description
        titleView.text = program.title
        val layout: LinearLayout = view.requireViewById(R.id.visual_images)
        // One image per full half hour, with at least one: 20 minutes gives 1, and 90 minutes
        // gives 3. All of them show the same image, resolved through the overlay and resized to
        // 16:9.
        val iconCount: Int = if (program.minutes < 30) 1 else program.minutes / 30
        var i = 0
        while (i < iconCount) {
            val iconView = layoutInflater.inflate(R.layout.pbs_visual_grid_v1_item_image, layout, false) as ImageView
            val imageUri = ScheduleManager.getImage(program)
            val uri = Resizer.createResizerUriOrNull(elementOverlayImage.resolve(imageUri), Size.Ratio16x9)
            ImageLoader.getInstance().displayImage(uri, iconView, mDisplayImageOptions)
            layout.addView(iconView)
            ++i
        }

        val layoutParams = view.layoutParams
        layoutParams.width = length
        return view
    }

    fun createOffsetView(length: Int): View {
        val view: View = layoutInflater.inflate(R.layout.pbs_visual_grid_v1_item_program_offset, parent, false)
        val layoutParams = view.layoutParams
        layoutParams.width = length
        view.layoutParams = layoutParams
        return view
    }

    override fun onClick(v: View) {
        val listing: Listing = v.tag as Listing
        LangUtils.assertion(listing != null, "Program view should hold link to listing in tag")
        TvProgramActivity.start(v.context, listing, scheduleCallSign, stationId)
    }

    val currentProgramOffset: Int
        get() {
            // Sums the widths of the program cells before the current one; the leading offset cell
            // is not added.
            val currentProgramIndex = currentProgramIndex
            var result = 0
            for (i in 0 until currentProgramIndex) result += viewsLength[i]
            return result
        }

    val currentProgramIndex: Int
        get() {
            val now: DateTime = DateTime.now()
            val length = programs.size
            for (i in 0 until length) {
                if (programs[i].checkTime(now)) {
                    return i
                }
            }
            return 0
        }
}
