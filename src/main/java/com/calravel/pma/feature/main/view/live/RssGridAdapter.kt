/*
 * Shows a category-filtered list of segments in a RecyclerView grid, as RSS tiles or as news-river
 * rows depending on the station layout's display style. SegmentCategoryFilter owns
 * filteredSegments, and the item count, getItem, getActualPosition and the click handler all read
 * that list. When autoscroll applies, the count becomes Int.MAX_VALUE and every position wraps
 * modulo the real size. Binding records the thumbnail URL in a ThumbnailInfo tag before starting
 * the image load, so the loading listener can tell whether a recycled view still waits for that
 * URL. Ad segments report impressions on bind and clicks in OnClickListener, both with a one-based
 * position.
 */
package com.calravel.pma.feature.main.view.live

import android.content.Context
import android.graphics.Bitmap
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.annimon.stream.function.Consumer
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.calravel.App
import com.calravel.R
import com.calravel.commons.extension.androidx.core.getColorCompat
import com.calravel.commons.lang.LangUtils
import com.calravel.model.StationLayouts
import com.calravel.pma.core.navigation.handleSegmentClick
import com.calravel.pma.feature.main.view.NewsRiverItemAdapter
import com.calravel.pma.feature.main.view.NewsRiverItemViewHolder
import com.calravel.pma.feature.main.view.SegmentCategoryFilter
import com.calravel.pra.metrics.google.UnderwritingOpParams
import com.calravel.rbm.data.SegmentShortInfo
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.data.VisualAd
import com.calravel.utils.LogUtils
import com.calravel.utils.StringUtils
import java.lang.reflect.Field
import java.util.regex.Pattern

/**
 * The view type depends only on the layout's display style, so every item in one adapter shares
 * the same type.
 */
private const val VT_RSS_ITEM_TYPE = 0

private const val VT_NEWS_RIVER_ITEM_TYPE = 1

class RssGridAdapter(
    private val context: Context,
    private val stationLayout: StationLayout,
    segments: List<SegmentShortInfo>,
    infoToShowMax: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    private val filter = SegmentCategoryFilter(this, segments, infoToShowMax)

    /**
     * Matches "None" case-insensitively; when true, titles are set INVISIBLE and the transparent
     * overlay is hidden too.
     */
    private val textPositionNone: Boolean = "None".equals(stationLayout.textOverlayPosition, ignoreCase = true)

    private val showAudioIcon = context.resources.getBoolean(R.bool.showAudioIcon)

    private val hideTransparentOverlay = !context.resources.getBoolean(R.bool.showTransparentOverlay)

    private val onClickListener = OnClickListener(stationLayout)

    /**
     * The same placeholder serves empty URLs and failed loads; resetViewBeforeLoading clears a
     * recycled view's old bitmap, and ARGB_4444 uses half the memory per pixel of ARGB_8888.
     */
    private val displayImageOptions: DisplayImageOptions = getNoImageResId().let { imgRes ->
        DisplayImageOptions.Builder()
            .showImageForEmptyUri(imgRes)
            .showImageOnFail(imgRes)
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.ARGB_4444)
            .build()
    }

    private val thumbnailsLoadingListener = ThumbnailsLoadingListener(context)

    /**
     * Autoscroll turns on only with a positive delay, a layout that is not fit-width, and touch
     * accessibility off.
     */
    private val infinite = App.isAccessibilityWithTouchEnabled().let { accessibilityWithTouchEnabled ->
        (
            stationLayout.autoscrollDelay > 0
            && !stationLayout.isFitWidth
            && !accessibilityWithTouchEnabled
        )
    }

    // An infinite (autoscrolling) grid reports an unbounded count and wraps positions around the real items
    override fun getItemCount(): Int = actualItemCount.let {
        // An empty list stays at 0 even when infinite, so no wrapped position is ever asked of an
        // empty list.
        if (infinite && it > 0) {
            Int.MAX_VALUE
        } else {
            it
        }
    }

    /**
     * A getter, so it always follows the filter's latest results.
     */
    private val actualItemCount get() = filter.filteredSegments.size

    /**
     * Wraps any position into the real list, e.g. with 5 items position 12 maps to index 2; the
     * list must be non-empty, or the modulo divides by zero.
     */
    fun getItem(position: Int): SegmentShortInfo =
        filter.filteredSegments[position % filter.filteredSegments.size]

    override fun getItemViewType(position: Int) = stationLayout.displayStyle.displayStyle.size.isForNewsRiver.let { isNewsRiverStyle ->
        if (isNewsRiverStyle) {
            VT_NEWS_RIVER_ITEM_TYPE
        } else {
            VT_RSS_ITEM_TYPE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        VT_RSS_ITEM_TYPE -> RssItemViewHolder(createRssItemView(), stationLayout)
        VT_NEWS_RIVER_ITEM_TYPE -> NewsRiverItemViewHolder(createNewsRiverItemView()).also { it.itemView.setOnClickListener(this.onClickListener) }
        else -> throw IllegalStateException("Unknown view type")
    }

    private fun createNewsRiverItemView() = NewsRiverItemAdapter.createNewsRiverItemView(
        context,
        NewsRiverItemAdapter.evaluateStyleSimple(stationLayout.displayStyle.displayStyle),
        stationLayout.displayStyle.displayStyle,
        titleMaxLines = 3
    )

    /**
     * Dispatches on the holder class; news-river rows bind without the RSS-specific visibility,
     * thumbnail-tag and metrics logic below.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = when (holder) {
        is RssItemViewHolder -> onBindViewHolderRss(holder, position)
        is NewsRiverItemViewHolder -> holder.bind(getItem(position), null, displayImageOptions, false).also { holder.itemView.setOnClickListener(OnClickListener(stationLayout)) }
        else -> Unit
    }

    private fun onBindViewHolderRss(holder: RssItemViewHolder, position: Int) {

        val segmentShortInfo = getItem(position)

        holder.segmentShortInfo = segmentShortInfo

        val categoryTextView = holder.categoryTextView

        if (categoryTextView != null) {
            if (stationLayout.isShowCategoryName) {
                categoryTextView.visibility = View.VISIBLE

                // A null category still sets empty text, so a recycled tile does not keep the
                // previous segment's category.
                if (segmentShortInfo.category != null) {
                    categoryTextView.text = Html.fromHtml(segmentShortInfo.category)
                } else {
                    categoryTextView.text = ""
                }
            } else {
                categoryTextView.visibility = View.GONE
            }
        }

        if (segmentShortInfo.hasVideo) {
            holder.playIconImageView.visibility = View.VISIBLE
            holder.streamIconImageView.visibility = View.GONE
        } else {
            holder.playIconImageView.visibility = View.GONE
        }


        val titleIsEmpty = StringUtils.isBlank(segmentShortInfo.title)
        val hideTitle = titleIsEmpty || textPositionNone

        // A blank title clears the content description but leaves the old title text, which the
        // INVISIBLE state below hides while keeping its layout space.
        if (titleIsEmpty) {
            holder.itemView.contentDescription = null
        } else {
            val spanned = Html.fromHtml(segmentShortInfo.title)
            holder.titleTextView.text = spanned
            holder.itemView.contentDescription = spanned
        }


        holder.titleTextView.setVisibility(if (hideTitle) View.INVISIBLE else View.VISIBLE)

        // The overlay shows only when the resource enables it and the title is visible.
        val showTransparentOverlay = !hideTransparentOverlay && !hideTitle

        with(holder.overlayImageView) {
            setVisibility(if (showTransparentOverlay) View.VISIBLE else View.INVISIBLE)
        }

        segmentShortInfo.generateNextDfpUid()

        val imageUrl = segmentShortInfo.imageUrl

        // Shadows the field: the icon needs both the resource flag and audio on this segment.
        val showAudioIcon = showAudioIcon && segmentShortInfo.hasAudio

        holder.streamIconImageView.visibility =
            if (showAudioIcon) View.VISIBLE else View.GONE

        LogUtils.d(TAG, "segment: " + segmentShortInfo.title + " image:" + imageUrl)
        // The tag must hold the new URL before displayImage starts, because
        // ThumbnailsLoadingListener compares against it.
        ThumbnailInfo.getFrom(holder).updateBy(imageUrl, holder, segmentShortInfo)
        ImageLoader.getInstance().displayImage(imageUrl, holder.thumbnailView, displayImageOptions, thumbnailsLoadingListener)
        val actualPosition = getActualPosition(position)
        holder.actualPosition = actualPosition

        // Only ad infos with internalId 0 count as impressions, reported with the wrapped
        // position.
        if(segmentShortInfo.internalId == 0L && segmentShortInfo is VisualAd.AdShortInfo) {
            App.ctx()!!.metrics().analytics().underwritingImpression(createMetricsParams(segmentShortInfo, StationLayouts.getNameForAnalytic(stationLayout), actualPosition))
        }
    }

    /**
     * Maps adapter positions to real indices when infinite, e.g. with 4 items position 9 gives 1;
     * otherwise the position is returned unchanged.
     */
    internal fun getActualPosition(position: Int): Int = if (infinite) {
        position % filter.filteredSegments.size
    } else {
        position
    }

    override fun getFilter(): Filter = filter

    /**
     * Chooses among the no_image drawables by the layout's aspect ratio, with ratios parsed from
     * their names by evalDeclaredAspectRatio; with no candidate it uses R.drawable.no_image.
     */
    private fun getNoImageResId() =
        stationLayout.displayStyle
            .displayStyle
            .aspectRatio
            .closestTo(getAllNoImageResNames(), Companion::evalDeclaredAspectRatio)
            .firstOrNull()
            ?.let {
                context.resources.getIdentifier(
                    it, "drawable", context.packageName
                )
            }
            ?: R.drawable.no_image

    /**
     * Reflects over every R.drawable field and keeps names that are exactly "no_image" or
     * "no_image_" followed by digits, "x" and digits; "no_image_16x9" passes, "no_image_dark" does
     * not.
     */
    private fun getAllNoImageResNames(): List<String> =
        R.drawable::class.java.fields
            .mapNotNull { it.readIntConst() }
            .filter { it.startsWith("no_image") }
            .filter { name ->
                name
                    .substring(8)   // skip "no_image"
                    .let { part ->
                        part.isEmpty() || """_(\d*?)x(\d*)""".toRegex().matches(part)
                    }
            }

    /**
     * getInt(null) reads the static field's value; any failure is logged and yields null, so
     * mapNotNull drops that field.
     */
    private fun Field.readIntConst(): String? = try {
        context.resources.getResourceEntryName(getInt(null))
    } catch (e: Throwable) {
        errorLogger("Can't read resource name").accept(e)
        null
    }

    /**
     * The tile is created with the filtered count as it stands when the holder is created.
     */
    private fun createRssItemView() = RssItem.create(context, stationLayout, count = filter.filteredSegments.size)

    /**
     * Click handling is delegated to its own OnClickListener, and the holder registers itself on
     * the item view in init.
     */
    class RssItemViewHolder (
        rssItem: RssItem,
        stationLayout: StationLayout
    ) : RecyclerView.ViewHolder(rssItem), View.OnClickListener by OnClickListener(stationLayout) {

        val playIconImageView = rssItem.playIconImageView

        val titleTextView = rssItem.titleTextView

        // Seeding the tag with an empty ThumbnailInfo lets the ThumbnailInfo.getFrom casts succeed
        // before the first bind.
        val thumbnailView = rssItem.thumbnailImageView.apply { tag = ThumbnailInfo() }

        val categoryTextView = rssItem.categoryTextView

        val streamIconImageView = rssItem.streamIconImageView

        val overlayImageView: View = rssItem.overlayImageView

        val mStationLayout = stationLayout

        var segmentShortInfo: SegmentShortInfo? = null

        var actualPosition = 0

        init {
            rssItem.setOnClickListener(this)
        }
    }

    /**
     * Paints a placeholder background color while an image loads and removes it once loading
     * completes.
     */
    class ThumbnailsLoadingListener(context: Context) : SimpleImageLoadingListener() {

        private val mImageLoadingBgColor = context.resources.getColorCompat(R.color.image_loading_bg, null)

        /**
         * The background is cleared on any completion, whether or not the view still expects this
         * URL.
         */
        override fun onLoadingComplete(imageUri: String?, view: View, loadedImage: Bitmap?) {
            // Disable background
            view.background = null
        }

        override fun onLoadingStarted(imageUri: String?, view: View) {
            if (!check(imageUri, view)) return

            // Show the loading background color
            view.setBackgroundColor(mImageLoadingBgColor)
        }

        /**
         * True only when the view's tag still holds this URI, so a view already rebound to another
         * image is not repainted.
         */
        private fun check(imageUri: String?, view: View?) = when {
            (view == null) -> false
            LangUtils.equals(ThumbnailInfo.getFrom(view).url, imageUri) -> true
            else -> false
        }

    }

    /**
     * Lives in the thumbnail view's tag and links the view back to its current URL, holder and
     * segment.
     */
    class ThumbnailInfo {
        var url: String? = null
        var holder: RssItemViewHolder? = null
        var info: SegmentShortInfo? = null

        fun updateBy(url: String?, holder: RssItemViewHolder?, info: SegmentShortInfo?) =
            apply {
                this.url = url
                this.holder = holder
                this.info = info
            }

        companion object {
            /**
             * Both lookups cast the tag directly, so they throw if the tag is not a ThumbnailInfo.
             */
            fun getFrom(h: RssItemViewHolder) = h.thumbnailView.tag as ThumbnailInfo

            fun getFrom(view: View) = view.tag as ThumbnailInfo
        }
    }

    companion object {

        private const val TAG = "RssGridAdapter"

        /**
         * Parses the ratio from a drawable name: "no_image" gives 1, "no_image_16x9" gives about
         * 1.78, a width of 0 gives positive infinity, and no "_WxH" match gives negative infinity.
         * An empty digit group, as in "no_image_x9", makes toInt throw, which is logged and also
         * gives negative infinity. A zero height with a nonzero width divides to positive
         * infinity.
         */
        internal fun evalDeclaredAspectRatio(resName: String): Float {
            return try {
                resName.substring(8)    // skipping "no_image"
                    .let { part ->
                        when {
                            part.isEmpty() -> 1F
                            else -> Pattern.compile("_(\\d*?)x(\\d*)")
                                .matcher(part)
                                .let { matcher ->
                                    when {
                                        matcher.find() -> {
                                            matcher.group(1)!!.toInt().toFloat().let { width ->
                                                matcher.group(2)!!.toInt().toFloat().let { height ->
                                                    when (width) {
                                                        0F -> Float.POSITIVE_INFINITY
                                                        else -> (width / height)
                                                    }
                                                }
                                            }
                                        }
                                        else ->
                                            Float.NEGATIVE_INFINITY
                                    }
                                }
                        }
                    }
            } catch (e: Throwable) {
                errorLogger("Can't parse no_image name format").accept(e)
                Float.NEGATIVE_INFINITY
            }
        }

        /**
         * Wraps a warning log in a Consumer so the reflection and parsing paths can report a
         * caught Throwable.
         */
        internal fun errorLogger(msg: String) = Consumer<Throwable> { Log.w(TAG, msg, it) }

        /**
         * Converts the zero-based position to one-based text, so position 0 is reported as "1".
         */
        internal fun createMetricsParams(info: VisualAd.AdShortInfo, layout: String, position: Int) =
            UnderwritingOpParams(info.extra, layout, (position + 1).toString())
    }

    /**
     * Shared by both holder types: it finds the adapter through the clicked view's parent, so the
     * view must be a direct child of a RecyclerView whose adapter is an RssGridAdapter.
     */
    class OnClickListener(val stationLayout: StationLayout) : View.OnClickListener {

        override fun onClick(v: View) {
            val parent = v.parent as RecyclerView
            val adapter = parent.adapter as RssGridAdapter
            val childPosition = parent.getChildAdapterPosition(v)
            // A view being removed or not yet laid out has no adapter position, and its click is
            // ignored.
            if (childPosition == RecyclerView.NO_POSITION) return
            val actualPosition = adapter.getActualPosition(childPosition)
            // The raw child position is passed on because getItem does its own wrapping.
            val segmentInfo = adapter.getItem(childPosition)

            // The ad click is recorded before navigation, using the same ad condition and position
            // mapping as the bind-time impression.
            if(segmentInfo.internalId == 0L && segmentInfo is VisualAd.AdShortInfo) {
                App.ctx()!!.metrics().analytics().underwritingClick(createMetricsParams(segmentInfo, StationLayouts.getNameForAnalytic(stationLayout), actualPosition))
            }

            with(v.context) {
                handleSegmentClick(this@with, stationLayout, segmentInfo)
            }
        }
    }
}
