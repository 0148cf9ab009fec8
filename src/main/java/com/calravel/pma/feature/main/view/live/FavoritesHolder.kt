/*
 * Renders a station's favorites row: a colored header with a title and a button, and a single-row
 * horizontal grid of favorite thumbnails. Construction reads the station's configuration once,
 * sizes the grid from the parsed favorites display style, and hands the size, corner radius and
 * matching add-new drawable to a FavoriteGridAdapter, with this holder as its selection listener.
 * Each update pulls the current favorites from the station's favorite manager and reloads the
 * adapter. Taps route to activities: the button and the add-new selection open favorite selection,
 * and a selected favorite opens its show or program screen.
 */
package com.calravel.pma.feature.main.view.live

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.Dimension
import androidx.annotation.DrawableRes
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calravel.App
import com.calravel.R
import com.calravel.pma._refactoring.Dependencies
import com.calravel.pma.feature.favorites.entity.FavoriteItem
import com.calravel.pma.feature.favorites.view.FavoriteSelectActivity
import com.calravel.pma.feature.main.presentation.ListItem
import com.calravel.pma.feature.main.view.ondemand.ProgramDetailsActivity
import com.calravel.pma.feature.main.view.ondemand.ProgramScreenMetricsBundle
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.data.StationLayoutDisplayStyle
import com.calravel.rbm.data.StationLayoutDisplayStyle.AspectRatio
import com.calravel.rbm.data.StationLayoutDisplayStyle.AspectRatio.BOX
import com.calravel.rbm.data.StationLayoutDisplayStyle.AspectRatio.RATIO_16x9
import com.calravel.rbm.data.StationLayoutDisplayStyle.AspectRatio.RATIO_4x3
import com.calravel.rbm.data.StationLayoutDisplayStyle.RelativeSize
import com.calravel.rbm.data.StationLayoutDisplayStyle.RelativeSize.LARGE
import com.calravel.rbm.data.StationLayoutDisplayStyle.RelativeSize.MEDIUM
import com.calravel.rbm.data.StationLayoutDisplayStyle.RelativeSize.SMALL
import com.calravel.utils.LogUtils
import com.calravel.utils.Size
import com.calravel.utils.UiUtils
import java.util.Objects

internal class FavoritesHolder(
    parent: ViewGroup,
    holderContext: HolderContext
)
    : Holder(R.layout.station_layout_favorites, parent), View.OnClickListener,
        FavoriteGridAdapter.OnFavoriteItemSelectedListener {
    /**
     * checkNotNull throws IllegalStateException at construction if the holder context has no
     * station, so the rest of the holder uses station without null checks.
     */
    private val station = checkNotNull(holderContext.station)
    /**
     * Assigned once from the run block in init; update reads its adapter back and casts it to
     * FavoriteGridAdapter.
     */
    private val gridView: RecyclerView

    init {
        val repo = Dependencies.get().configurationProvider()
        // Configuration is keyed by station id and supplies the header colors and the favorites
        // display style string used below.
        val configuration = repo.getConfigurationForStation(station.id)

        (itemView as ViewGroup).getChildAt(0).setBackgroundColor(configuration.stationLayoutHeaderBgColor)

        // requireNonNull throws NullPointerException if the parent has no context; this context
        // inflates the adapter's items and resolves strings and dimensions.
        val context = Objects.requireNonNull(parent.context)
        run {
            val titleView = ViewCompat.requireViewById<TextView>(itemView, R.id.title)
            titleView.setTextColor(configuration.stationLayoutHeaderTextColor)
            titleView.text = context.getString(R.string.favorites_holder_title)

            val buttonView = ViewCompat.requireViewById<TextView>(itemView, R.id.button)
            // Fixes the button width at 75 dp, converted to pixels by UiUtils.dp2px.
            buttonView.width = UiUtils.dp2px(75)
            buttonView.setOnClickListener(this)
        }
        gridView = run {
            val gridRecycler = ViewCompat.requireViewById<RecyclerView>(itemView, R.id.grid)
            // A span count of 1 with horizontal orientation lays the thumbnails out as one
            // scrolling row.
            gridRecycler.layoutManager = GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false)

            val displayStyle = configuration.favoritesDisplayStyle
            // The raw style string is parsed once into aspect ratio and relative size; the raw
            // string itself is also passed on for the corner radius lookup.
            val style = StationLayoutDisplayStyle.parse(displayStyle)
            val size = calculateSize(context, style)

            // The add-new drawable follows the aspect ratio: 4x3 and box each get their own, and
            // every other ratio, including 16x9, uses the 16x9 drawable.
            @DrawableRes val addNewRes: Int = when {
                RATIO_4x3 === style.aspectRatio ->
                    R.drawable.favorites_thumbnail_add_new_4x3
                BOX === style.aspectRatio ->
                    R.drawable.favorites_thumbnail_add_new_box
                else ->
                    R.drawable.favorites_thumbnail_add_new_16x9
            }

            // Sizes the recycler to exactly the thumbnail height computed above.
            gridRecycler.layoutParams.height = size.height
            // Passing this holder as the listener routes grid selections to onFavoriteItemSelected
            // and onAddFavoriteSelected below.
            gridRecycler.adapter = FavoriteGridAdapter(
                LayoutInflater.from(context),
                station,
                RssItem.getOutlineCornerRadiusFromRes(context.resources, displayStyle),
                size,
                addNewRes,
                this)

            gridRecycler
        }
    }

    override fun update(item: ListItem<StationLayout>) {
        // The cast holds because gridView is private and its adapter is set only in init.
        val adapter = gridView.adapter as FavoriteGridAdapter

        // Favorites are read fresh on every bind, and notifyDataSetChanged redraws the whole grid
        // rather than diffing changes.
        val store = App.ctx().model().getFavoriteManger(station)
        adapter.setItems(store.favorites)
        adapter.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        FavoriteSelectActivity.startWithList(v.context, station)
    }

    /**
     * Expects a non-null item; the !! throws NullPointerException on null before any activity
     * starts.
     */
    override fun onFavoriteItemSelected(item: FavoriteItem?) {
        openListOfEpisodes(itemView.context, item!!)
    }

    override fun onAddFavoriteSelected() {
        FavoriteSelectActivity.start(itemView.context, station)
    }

    companion object {
        private const val TAG = "FavoritesHolder"

        /**
         * Height comes from a dimension resource chosen by aspect ratio and relative size; width
         * is then computed from that height by the ratio's widthByHeight.
         */
        internal fun calculateSize(context: Context, displayStyle: StationLayoutDisplayStyle): Size {
            val resources = context.resources
            val height = getHeightForDisplayStyle(resources, displayStyle)
            return Size(
                    displayStyle.aspectRatio.widthByHeight(height),
                    height)
        }

        @Dimension
        private fun getHeightForDisplayStyle(
                res: Resources,
                displayStyle: StationLayoutDisplayStyle): Int {
            val aspectRatio: AspectRatio = displayStyle.aspectRatio
            // Box and 16x9 have their own tables; any other ratio, including 4x3, falls through to
            // the 4x3 heights.
            return when (aspectRatio) {
                BOX -> getHeightForBox(res, displayStyle.size)
                RATIO_16x9 -> getHeightFor16x9(res, displayStyle.size)
                else -> getHeightFor4x3(res, displayStyle.size)
            }
        }

        @Dimension
        private fun getHeightFor4x3(
                res: Resources, size: RelativeSize): Int {
            // Small, medium and large map to the 4x3 height dimensions; any other size logs at
            // info level and falls back to the medium height, so an unrecognized size still
            // renders.
            @DimenRes val resId = when (size) {
                SMALL -> R.dimen.small_4x3_height
                MEDIUM -> R.dimen.medium_4x3_height
                LARGE -> R.dimen.big_4x3_height
                else -> {
                    LogUtils.i(TAG,
                            "Unknown size: Medium 4x3 height used instead.")
                    R.dimen.medium_4x3_height
                }
            }
            // getDimensionPixelSize converts the dimension to whole pixels for the current display
            // density.
            return res.getDimensionPixelSize(resId)
        }

        @Dimension
        private fun getHeightFor16x9(
                res: Resources, size: RelativeSize): Int {
            // Same mapping as the 4x3 table, using the 16x9 height dimensions and the same medium
            // fallback.
            @DimenRes val resId = when (size) {
                SMALL -> R.dimen.small_16x9_height
                MEDIUM -> R.dimen.medium_16x9_height
                LARGE -> R.dimen.big_16x9_height
                else -> {
                    LogUtils.i(TAG,
                            "Unknown size: Medium 16x9 height used instead.")
                    R.dimen.medium_16x9_height
                }
            }
            return res.getDimensionPixelSize(resId)
        }

        @Dimension
        private fun getHeightForBox(
                res: Resources, size: RelativeSize): Int {
            // Box sizes use one dimension per size, used here as the height; medium is again the
            // fallback.
            @DimenRes val resId = when (size) {
                SMALL -> R.dimen.small_box_size
                MEDIUM -> R.dimen.medium_box_size
                LARGE -> R.dimen.big_box_size
                else -> {
                    LogUtils.i(TAG,
                            "Unknown size: Medium box height used instead.")
                    R.dimen.medium_box_size
                }
            }
            return res.getDimensionPixelSize(resId)
        }

        /**
         * @param context Android Context
         * @param item    A Favorite item that corresponds to a program that contains episodes
         */
        private fun openListOfEpisodes(context: Context, item: FavoriteItem) {
            val program = item.program
            val sourceStationId = item.sourceStationId
            val sourceStationName = item.sourceStationName

            // Shows open ShowActivity by showId, which is asserted non-null; everything else opens
            // ProgramDetailsActivity with the whole program.
            if (program.isShow) {
                // Metrics are attached only when both the source station id and name are present;
                // otherwise null is passed.
                val metricsBundle = if (sourceStationId != null && sourceStationName != null)
                    ShowActivity.MetricsBundle.create(sourceStationId, sourceStationName)
                else
                    null
                context.startActivity(
                        ShowActivity.starter(program.showId!!, program.title, metricsBundle))
            } else {
                val metricsBundle = if (sourceStationId != null && sourceStationName != null)
                    ProgramScreenMetricsBundle.create(sourceStationId, sourceStationName)
                else
                    null
                ProgramDetailsActivity.start(context, program, metricsBundle)
            }
        }
    }
}
