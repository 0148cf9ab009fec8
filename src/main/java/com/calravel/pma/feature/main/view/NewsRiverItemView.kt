/*
 * Shows one segment card, and its Style picks which layout resource is inflated into the view. The
 * constructor inflates first, then looks up the children and sets up line limits, padding,
 * background and image width. The holder then calls the setters for title, image, text, audio icon
 * and colors. For list styles, setText also changes the title's line limit and vertical centering,
 * depending on whether there is body text.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.calravel.R
import com.calravel.common.ktx.android.setDisplaying
import com.calravel.commons.android.util.Ui
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.commons.extension.androidx.core.getColorCompat
import com.calravel.commons.extension.androidx.core.requireViewByIdCompat
import com.calravel.pma.core.resizer.Resizer
import com.calravel.pma.core.resizer.Size
import com.calravel.rbm.data.StationLayoutDisplayStyle.AspectRatio

class NewsRiverItemView(
        context: Context,
        private val style: Style,
        imageRatio: AspectRatio,
        titleMaxLines: Int? = null
) : ConstraintLayout(context) {

    @JvmOverloads
    constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0
    ) : this(context, Style.RIGHT, AspectRatio.UNKNOWN)

    /**
     * isImageRatioAdjustable is true only for DEFAULT, RIGHT and LEFT, and isListItem is true only
     * for RIGHT and LEFT.
     */
    enum class Style {
        DEFAULT,
        NO_THUMB,
        LARGE_THUMB,
        RIGHT,
        LEFT;

        fun isImageRatioAdjustable() = this != NO_THUMB && this != LARGE_THUMB

        fun isListItem() = this == RIGHT || this == LEFT
    }

    /**
     * RECT, FIT_WIDTH and UNKNOWN all fall back to the 2x1 resizer size, and each other ratio maps
     * to its own size.
     */
    private val resizerSize: Size = when(imageRatio) {
        AspectRatio.RECT, AspectRatio.FIT_WIDTH, AspectRatio.UNKNOWN -> Size.Ratio2x1
        AspectRatio.RATIO_16x9 -> Size.Ratio16x9
        AspectRatio.RATIO_4x3 -> Size.Ratio4x3
        AspectRatio.RATIO_3x2 -> Size.Ratio3x2
        AspectRatio.RATIO_2x3 -> Size.Ratio2x3
        AspectRatio.BOX -> Size.Ratio1x1
    }

    /**
     * Kotlin runs initializers in the order they are declared, so this inflate must stay above the
     * title, imageView, text and speakerIcon lookups. Those lookups need the inflated children.
     */
    init {
        inflate(context, selectLayoutFor(style), this)
    }

    private val title = requireViewByIdCompat<TextView>(R.id.title).apply {
        titleMaxLines?.let { maxLines = it } }

    /**
     * NO_THUMB is the one style that looks up no image view, so setImage and the width adjustment
     * skip it.
     */
    private val imageView = when (style) {
        Style.NO_THUMB -> null
        else -> requireViewByIdCompat<ImageView>(R.id.image)
    }

    private val text = requireViewByIdCompat<TextView>(R.id.text)

    private val speakerIcon = requireViewByIdCompat<View>(R.id.ic_speaker)

    init {
        // List rows allow 2 lines of body text and every other style allows TEXT_MAX_LINES (5).
        text.maxLines = when {
            style.isListItem() -> 2
            else -> TEXT_MAX_LINES
        }

        text.setLinkTextColor(context.getColorCompat(R.color.river_card_text_link))

        // Uses 8dp on every side, except that non-list cards get no bottom padding.
        val contentPadding = Ui.dp2px(context, CONTENT_PADDING)
        setPadding(contentPadding, contentPadding, contentPadding,
                when {
                    style.isListItem() -> contentPadding
                    else -> 0
                })

        setBackgroundColor(context.getColorCompat(R.color.river_card_background))

        // Width is derived from the height the layout already gives the image, using the chosen
        // ratio. LARGE_THUMB, NO_THUMB and an UNKNOWN ratio keep the layout's own width.
        if (imageView != null && style.isImageRatioAdjustable() && imageRatio != AspectRatio.UNKNOWN)
            imageView.layoutParams.let { it.width = imageRatio.widthByHeight(it.height) }

        // Only some layouts have a read_more view. Tapping it passes the click on to the card, so
        // the card's own click listener handles it.
        findViewById<TextView?>(R.id.read_more)?.run {
            setOnClickListener { this@NewsRiverItemView.performClick() }
        }
    }

    private fun selectLayoutFor(style: Style) = when (style) {
        Style.DEFAULT -> R.layout.view_news_river_article_thumb
        Style.NO_THUMB -> R.layout.view_news_river_article_no_thumb
        Style.LARGE_THUMB -> R.layout.view_news_river_article_large_thumb
        Style.RIGHT -> R.layout.view_news_river_article_right
        Style.LEFT -> R.layout.view_news_river_article_left
    }

    fun setTitle(title: String?) {
        this.title.text = title
    }

    fun setImage(imageUri: String?, displayImageOptions: DisplayImageOptions?) {
        imageView?.run {
            // A URI that is already a resizer URI is used as it is. Any other URI, or a null one,
            // goes through createResizerUriOrNull with this card's resizerSize.
            val imageUriResizer = imageUri?.let { with(Resizer) { it.takeIfResizerUri() } }
                    ?: Resizer.createResizerUriOrNull(imageUri, resizerSize)
            ImageLoader.getInstance().displayImage(imageUriResizer, imageView, displayImageOptions)
        }
    }

    fun setText(text: CharSequence?) {
        this.text.text = text

        // Non-list cards stop here. Title changes only apply when the title's params are
        // RelativeLayout ones, and otherwise the as? cast makes the block do nothing.
        if (!style.isListItem()) return

        (title.layoutParams as? RelativeLayout.LayoutParams)?.run {
            // With no text the title may use 3 lines and is centered vertically. With text it
            // drops to 2 lines and loses the centering rule, so recycled rows switch back
            // correctly.
            when {
                text.isNullOrEmpty() -> {
                    title.setMaxLinesOpt(TITLE_MAX_LINES_IN_LIST_IF_NO_TEXT)
                    addRuleOpt(RelativeLayout.CENTER_VERTICAL)
                }
                else -> {
                    title.setMaxLinesOpt(TITLE_MAX_LINES_IN_LIST)
                    removeRuleOpt(RelativeLayout.CENTER_VERTICAL)
                }
            }
        }
    }

    fun setDisplayAudioIcon(displaying: Boolean) {
        speakerIcon.setDisplaying(displaying)
    }

    fun setTitleColor(@ColorRes colorRes: Int) {
        title.setTextColor(Res.color(colorRes))
    }

    fun setTextColor(@ColorRes colorRes: Int) {
        text.setTextColor(Res.color(colorRes))
    }

    companion object {
        const val TEXT_MAX_LINES_IN_LIST = 2
        const val TITLE_MAX_LINES_IN_LIST = 2
        const val TITLE_MAX_LINES_IN_LIST_IF_NO_TEXT = 3
        const val TEXT_MAX_LINES = 5

        const val CONTENT_PADDING = 8f

        /**
         * Setting maxLines is skipped when it already matches, so the TextView is only touched on
         * a real change.
         */
        internal fun TextView.setMaxLinesOpt(v: Int) {
            if (this.maxLines != v)
                this.maxLines = v
        }

        /**
         * A rule value of 0 means the rule is unset, so the rule is only added when it is missing.
         */
        internal fun RelativeLayout.LayoutParams.addRuleOpt(rule: Int) {
            if (rules[rule] == 0) addRule(rule)
        }

        /**
         * Removes the rule only when it is set to RelativeLayout.TRUE, and leaves anchored or
         * unset values as they are.
         */
        internal fun RelativeLayout.LayoutParams.removeRuleOpt(rule: Int) {
            if (rules[rule] == RelativeLayout.TRUE) removeRule(rule)
        }
    }
}
