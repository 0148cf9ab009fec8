/*
 * Builds the view for one RSS segment of a station layout. It inflates the item layout into
 * itself, rounds the thumbnail container's corners, styles the title and pads it away from a
 * rounded corner, then sizes the thumbnail and places the title and icons by the layout's text
 * overlay position. The init block runs outline, title and layout setup in that order, all reading
 * the corner radius computed first. Companion functions turn a display-style value into pixels:
 * fixed styles read dimension resources and take width from an aspect ratio, while fit-width
 * styles derive height from the display width.
 */
package com.calravel.pma.feature.main.view.live

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.graphics.drawable.shapes.Shape
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.IntRange
import androidx.annotation.Px

import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.app.Ctx
import com.calravel.commons.android.util.Ui
import com.calravel.databinding.ItemRssBoxBinding
import com.calravel.model.ScreenSize
import com.calravel.model.screenSizeParsed
import com.calravel.rbm.data.DisplayStyle
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.data.StationLayoutDisplayStyle
import kotlin.math.sqrt

class RssItem(
        context: Context,
        private val stationLayout: StationLayout,
        private val count: Int
) : LinearLayout(context) {

    /**
     * Passing this view as parent puts the inflated views directly inside this LinearLayout.
     */
    private val binding = ItemRssBoxBinding.inflate(LayoutInflater.from(context), this)
    val categoryTextView: TextView = binding.categoryTextView
    val titleTextView: TextView = binding.title
    val playIconImageView: ImageView = binding.playIconImageView
    val streamIconImageView: ImageView = binding.streamIconImageView
    val thumbnailImageView: ImageView = binding.thumbImageView
    val overlayImageView: ImageView = binding.overlayImageView

    /**
     * These casts need the title and both icons to sit directly in a RelativeLayout, or
     * construction throws ClassCastException; setupLayout adds rules to these same objects.
     */
    private val titleLayoutParams: RelativeLayout.LayoutParams = titleTextView.layoutParams as RelativeLayout.LayoutParams
    private val playIconLayoutParams: RelativeLayout.LayoutParams = playIconImageView.layoutParams as RelativeLayout.LayoutParams
    private val streamIconLayoutParams: RelativeLayout.LayoutParams = streamIconImageView.layoutParams as RelativeLayout.LayoutParams

    /**
     * Property initializers run before the init block, so this radius is ready when setupOutline
     * and setupTitle read it.
     */
    private val outlineCornerRadius: Float = getOutlineCornerRadiusFromRes(resources, stationLayout.displayStyle.value)

    /**
     * Both are filled by setupLayout during construction, so callers read the final thumbnail size
     * in pixels once the item exists.
     */
    var bgWidth = 0
    var bgHeight = 0

    init {
        gravity = Gravity.CENTER
        orientation = VERTICAL

        setupOutline()
        setupTitle()
        setupLayout()
    }

    private fun setupOutline() {
        binding.thumbnailContainer.setBackgroundRoundRectOutline(outlineCornerRadius)
    }

    private fun setupTitle() {
        val resources = context.resources
        val typedValue = TypedValue()

        // typedValue.float reinterprets the raw resource data as a float, so these entries must
        // hold plain float values rather than dp dimensions.
        resources.getValue(R.dimen.stationLayoutSegmentTitleShadowRadius, typedValue, true)
        val shadowRadius = typedValue.float

        resources.getValue(R.dimen.stationLayoutSegmentTitleShadowX, typedValue, true)
        val shadowX = typedValue.float

        resources.getValue(R.dimen.stationLayoutSegmentTitleShadowY, typedValue, true)
        val shadowY = typedValue.float

        val shadowColor = resources.getColor(R.color.station_layout_title_text_shadow)
        titleTextView.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor)

        if (resources.getBoolean(R.bool.stationLayoutSegmentTextCenter)) {
            titleTextView.gravity = Gravity.CENTER_HORIZONTAL
        } else {
            titleTextView.gravity = Gravity.LEFT
        }

        // With no rounded corner nothing can clip the text, so the padding stays as set in the
        // layout.
        if (outlineCornerRadius <= 0) {
            return
        }

        // adjust text padding if outlineCornerRadius intersects with text starting point
        val paddingLeft = titleTextView.paddingLeft
        val paddingBottom = titleTextView.paddingBottom
        // The corner arc's center sits radius pixels in from the left and bottom edges, and these
        // offsets run from the text's start point to that center.
        val offsetX = outlineCornerRadius - paddingLeft
        val offsetY = outlineCornerRadius - paddingBottom

        // A negative offset means the padding already reaches past the curve on that axis, so the
        // text start cannot fall in the clipped corner.
        if (offsetX < 0 || offsetY < 0) {
            return
        }

        // A distance to the arc center shorter than the radius puts the text start inside the
        // visible rounded area; a positive diff is how far it lies in the clipped corner. Example:
        // radius 20, padding 0 and 0 give offsets 20 and 20, distance 28.28, diff 8.28.
        val diff = hypotenuse(offsetY, offsetX) - outlineCornerRadius

        if (diff < 0) {
            return
        }

        // extra 3dp of horizontal space
        val spaceForCompatibility = (3 * resources.displayMetrics.density).toInt()
        // Dividing the diagonal overshoot by about the square root of 2 splits it into equal
        // horizontal and vertical shifts; with diff 8.28 this gives 5, so left padding grows by 5
        // plus 3dp and bottom padding by 5.
        val diffApprox = (diff / 1.41f).toInt()

        titleTextView.setPadding(
                paddingLeft + diffApprox + spaceForCompatibility,
                titleTextView.paddingTop,
                titleTextView.paddingRight,
                paddingBottom + diffApprox
        )
    }

    private fun hypotenuse(katet1: Float, katet2: Float): Float {
        return sqrt(katet1 * katet1 + katet2 * katet2)
    }

    private fun setupLayout() {
        val displayStyle = stationLayout.displayStyle

        // These locals shadow the bgWidth and bgHeight properties and are copied into them just
        // below.
        val displayWidth = Ui.getDisplayWidthPixels(context)
        val bgWidth = resolveWidth(context, stationLayout, displayWidth, count)
        val bgHeight = resolveHeight(stationLayout, displayWidth)

        this.bgWidth = bgWidth
        this.bgHeight = bgHeight

        // The container's existing params are changed in place while the view is still being
        // built, before any layout pass.
        binding.thumbnailContainer.layoutParams.apply {
            width = bgWidth
        }
        binding.thumbnailContainer.layoutParams.apply {
            height = bgHeight
        }

        // Shrink text view for RectSmall
        if (displayStyle.isRect && displayStyle.displayStyle.size == StationLayoutDisplayStyle.RelativeSize.SMALL) {
            // Small rectangle styles keep the title to half the thumbnail width.
            titleLayoutParams.width = bgWidth / 2
        }

        // The overlay position is matched without regard to case. Top puts the play icon below the
        // title and the stream icon at the bottom right; Bottom mirrors this; None hides the title
        // and sets no play-icon rule. Any other value adds no rules, so the XML placement stays.
        if (stationLayout.textOverlayPosition.equals("Top", ignoreCase = true)) {
            playIconLayoutParams.addRule(RelativeLayout.BELOW, R.id.title)
            streamIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            streamIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        } else if (stationLayout.textOverlayPosition.equals("Bottom", ignoreCase = true)) {
            playIconLayoutParams.addRule(RelativeLayout.ABOVE, R.id.title)
            streamIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            streamIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        } else if (stationLayout.textOverlayPosition.equals("None", ignoreCase = true)) {
            streamIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            streamIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            titleTextView.visibility = GONE
        }
        thumbnailImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // Reassigning the title's params goes through the view's setter, which requests a new
        // layout with the added rules.
        titleTextView.layoutParams = titleLayoutParams
    }

    companion object {
        private const val TAG = "RssItem"

        // These are padding constants between rss segments.
        const val ITEM_SPACING_DP = 10f

        fun create(context: Context, stationLayout: StationLayout, count: Int): RssItem {
            return RssItem(context, stationLayout, count)
        }

        /**
         * A radius of zero or less leaves the background untouched. Otherwise all eight radius
         * values (an x and y pair for each corner) are equal, so every corner rounds alike, and
         * clipToOutline clips the children to that shape.
         */
        fun View.setBackgroundRoundRectOutline(
                @Px cornerRadius: Float,
                @ColorInt color: Int? = null
        ) {
            if (cornerRadius <= 0) {
                return
            }

            val outerRadius = FloatArray(8) { cornerRadius }
            val shape: Shape = RoundRectShape(outerRadius, null, null)
            val drawable = ShapeDrawable(shape)
            color?.let { drawable.paint.color = it }
            background = drawable
            clipToOutline = true
        }

        @Px
        fun getOutlineCornerRadiusFromRes(resources: Resources, value: String?): Float {
            val id = value?.let { style ->
                when (style) {
                    "largeBox" -> R.dimen.stationLayoutSegmentOutlineCornerRadiusLargeBox
                    "large16x9" -> R.dimen.stationLayoutSegmentOutlineCornerRadiusLarge16x9
                    "large2x3" -> R.dimen.stationLayoutSegmentOutlineCornerRadiusLarge2x3
                    "large4x3" -> R.dimen.stationLayoutSegmentOutlineCornerRadiusLarge4x3
                    "smallRect" -> R.dimen.stationLayoutSegmentOutlineCornerRadiusSmallRect
                    "smallBox" -> R.dimen.stationLayoutSegmentOutlineCornerRadiusSmallBox
                    "small16x9" -> R.dimen.stationLayoutSegmentOutlineCornerRadiusSmall16x9
                    "small4x3" -> R.dimen.stationLayoutSegmentOutlineCornerRadiusSmall4x3
                    "small2x3" -> R.dimen.stationLayoutSegmentOutlineCornerRadiusSmall2x3
                    "largeRect" -> R.dimen.stationLayoutSegmentOutlineCornerRadiusLargeRect
                    "medRect" -> R.dimen.stationLayoutSegmentOutlineCornerRadiusMediumRect
                    "medBox" -> R.dimen.stationLayoutSegmentOutlineCornerRadiusMediumBox
                    "largeFitWidth" -> R.dimen.stationLayoutSegmentOutlineCornerRadiusLargeFitWidth
                    "medFitWidth" -> R.dimen.stationLayoutSegmentOutlineCornerRadiusMediumFitWidth
                    "smallFitWidth" -> R.dimen.stationLayoutSegmentOutlineCornerRadiusSmallFitWidth
                    "medium2x3" -> R.dimen.stationLayoutSegmentOutlineCornerRadiusMedium2x3
                    "med16x9" -> R.dimen.stationLayoutSegmentOutlineCornerRadiusMedium16x9
                    "med4x3" -> R.dimen.stationLayoutSegmentOutlineCornerRadiusMedium4x3
                    else -> R.dimen.stationLayoutSegmentOutlineCornerRadius
                }
            } ?: R.dimen.stationLayoutSegmentOutlineCornerRadius
            return resources.getDimension(id)
        }

        @Px
        @IntRange(from = 0)
        fun resolveHeight(stationLayout: StationLayout, displayWidth: Int): Int {
            val displayStyle = stationLayout.displayStyle
            val height = if (displayStyle.isFitWidth) {
                val screenSize = stationLayout.screenSize
                val activeScreenSize = if (screenSize.isNullOrEmpty()) {
                    ScreenSize.getSystemValue(App.ctx()!!)
                } else {
                    stationLayout.screenSizeParsed!!
                }
                resolveHeightForFitWidthStyle(displayStyle, activeScreenSize, displayWidth)
            } else {
                resolveHeightForFixedSize(displayStyle)
            }
            return height.toInt()
        }

        @Px
        private fun resolveHeightForFixedSize(displayStyle: DisplayStyle): Float {
            val res = Ctx.res()
            return when (displayStyle.value) {
                "largeBox" -> res.getDimension(R.dimen.big_box_size)
                "large16x9" -> res.getDimension(R.dimen.big_16x9_height)
                "large2x3" -> res.getDimension(R.dimen.big_2x3_height)
                "large4x3" -> res.getDimension(R.dimen.big_4x3_height)
                "smallRect" -> res.getDimension(R.dimen.small_rect_height)
                "smallBox" -> res.getDimension(R.dimen.small_box_size)
                "small16x9" -> res.getDimension(R.dimen.small_16x9_height)
                "small4x3" -> res.getDimension(R.dimen.small_4x3_height)
                "small2x3" -> res.getDimension(R.dimen.small_2x3_height)
                "largeRect" -> res.getDimension(R.dimen.big_rect_height)
                "medRect" -> res.getDimension(R.dimen.medium_rect_height)
                "medBox" -> res.getDimension(R.dimen.medium_box_size)
                "largeFitWidth" -> res.getDimension(R.dimen.big_box_size)
                "medFitWidth" -> res.getDimension(R.dimen.medium_box_size)
                "smallFitWidth" -> res.getDimension(R.dimen.small_box_size)
                "medium2x3" -> res.getDimension(R.dimen.medium_2x3_height)
                "med16x9" -> res.getDimension(R.dimen.medium_16x9_height)
                "med4x3" -> res.getDimension(R.dimen.medium_4x3_height)
                else -> res.getDimension(R.dimen.medium_rect_height) // Default to medium rect
            }
        }

        private fun resolveWidth(context: Context, stationLayout: StationLayout, displayWidth: Int, itemsPerRow: Int): Int {
            // Fixed styles ignore the display width; fit-width items span the display minus the
            // spacing on both sides. Example: a 1080px display at density 3 has 30px padding,
            // giving width 1020.
            val padding = Ui.dp2px(context, ITEM_SPACING_DP)
            val displayStyle = stationLayout.displayStyle
            if (!displayStyle.isFitWidth) {
                return resolveWidthForFixedSize(displayStyle).toInt()
            }
            return displayWidth - (padding * 2)
        }

        @Px
        fun resolveWidthForFixedSize(displayStyle: DisplayStyle): Float {
            val height = resolveHeightForFixedSize(displayStyle)
            return displayStyle.displayStyle.aspectRatio.applyToHeightSafe(height)
        }

        @Px
        private fun resolveHeightForFitWidthStyle(displayStyle: DisplayStyle, size: ScreenSize, displayWidth: Int): Float {
            if (!displayStyle.isFitWidth) {
                throw IllegalArgumentException("Display style should be any of FitWidth")
            }
            val aspectRatio = getFitWidthAspectRatio(displayStyle, size)
            return (displayWidth - Ui.dp2px(App.ctx(), 20f)) / aspectRatio
        }

        /**
         * The ratio is the screen-size width over the display-style's relative height, both in the
         * same abstract units.
         */
        private fun getFitWidthAspectRatio(displayStyle: DisplayStyle, size: ScreenSize): Float {
            val relativeWidth = relativeWidth(size)
            val relativeHeight = relativeHeight(displayStyle)
            return relativeWidth / relativeHeight
        }

        private fun relativeWidth(size: ScreenSize): Float = when (size) {
            ScreenSize.SMALL -> 640f
            ScreenSize.MEDIUM -> 1024f
            ScreenSize.LARGE -> 1536f
            ScreenSize.XLARGE -> 2048f
        }

        /**
         * An unknown relative size is logged and treated like SMALL.
         */
        private fun relativeHeight(displayStyle: DisplayStyle): Float {
            val relativeSize = displayStyle.displayStyle.size
            return when (relativeSize) {
                StationLayoutDisplayStyle.RelativeSize.SMALL -> 100f
                StationLayoutDisplayStyle.RelativeSize.MEDIUM -> 150f
                StationLayoutDisplayStyle.RelativeSize.LARGE -> 200f
                else -> {
                    Log.w(TAG, "Unknown display-style.size: $relativeSize")
                    100f // default value if relative-size is unknown
                }
            }
        }

        private fun resolveWidthForFitWidthStyle(displayWidth: Int, itemsPerRow: Int, itemSpacing: Int): Float {
            return displayWidth - (itemSpacing * (itemsPerRow + 1)).toFloat() / itemsPerRow
        }
    }
}
