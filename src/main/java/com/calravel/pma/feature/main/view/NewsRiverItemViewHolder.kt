/*
 * Fills a recycled NewsRiverItemView with one SegmentShortInfo. It sets the title, image, HTML
 * summary, audio icon and click listener, and then colors the card by its airing state. Every bind
 * sets all of these again, so a reused holder does not keep the look of a previous segment.
 */
package com.calravel.pma.feature.main.view

import android.text.Spanned

import androidx.annotation.ColorRes
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.calravel.R
import com.calravel.pma.feature.main.interactor.AiringState
import com.calravel.rbm.data.SegmentShortInfo

class NewsRiverItemViewHolder(itemView: NewsRiverItemView) : RecyclerView.ViewHolder(itemView) {
    // Matches <img> tags so they can be stripped from the summary before rendering it as HTML
    private val imgTagsRegex = Regex("""(?:</img>)|(?:<img.+?>)""")

    /**
     * Read once per holder, and combined with each segment's hasAudio on every bind.
     */
    private val mShowAudioIcon = itemView.resources.getBoolean(R.bool.showAudioIcon)

    fun String.toSpannableAsHtml(@Suppress("SameParameterValue") flags: Int = HtmlCompat.FROM_HTML_MODE_LEGACY): Spanned =
            HtmlCompat.fromHtml(this, flags)

    fun bind(info: SegmentShortInfo, listener: NewsRiverItemAdapter.OnItemClickListener?, displayImageOptions: DisplayImageOptions?, hideDescription: Boolean = false) {
        (itemView as NewsRiverItemView).run {

            setTitle(info.title)

            setImage(info.imageUrl, displayImageOptions)

            // Hiding the description passes null, which a list-style card treats like empty text,
            // giving a 3-line centered title. Otherwise img tags are removed before parsing, so
            // "<p>Hi<img src=x></p>" is rendered from "<p>Hi</p>". The lazy .+? stops at the first
            // >.
            val text = if (hideDescription) null else itemView.context.run {
                info.summary?.let {
                    imgTagsRegex.replace(it, "").toSpannableAsHtml()
                }
            }

            setText(text)

            setDisplayAudioIcon(mShowAudioIcon && info.hasAudio)

            // With a null listener, no new click listener is set on this bind.
            listener?.let { clickListener ->
                setOnClickListener { clickListener.onItemClick(info) }
            }

            // A null airing state falls back to the default card colors, so each bind sets all
            // three colors either way.
            val airingState = with(AiringState) { info.airingState() }
            if (airingState != null) setColorsFor(airingState) else setDefaultColors()
        }
    }

    private fun setColorsFor(airingState: AiringState) {
        when (airingState) {
            AiringState.EXPIRED -> setColors(
                    R.color.river_card_expired_background,
                    R.color.river_card_expired_text_primary,
                    R.color.river_card_expired_text_secondary)

            AiringState.ENABLED -> setColors(
                    R.color.river_card_enabled_background,
                    R.color.river_card_enabled_text_primary,
                    R.color.river_card_enabled_text_secondary)

            AiringState.FUTURE -> setColors(
                    R.color.river_card_future_background,
                    R.color.river_card_future_text_primary,
                    R.color.river_card_future_text_secondary)
        }
    }

    private fun setDefaultColors() {
        setColors(
                R.color.river_card_background,
                R.color.river_card_text_primary,
                R.color.river_card_text_secondary)
    }

    /**
     * Sets the card background from a resource, then the title color and then the body text color,
     * using the card's own setters.
     */
    private fun setColors(@ColorRes bg: Int, @ColorRes title: Int, @ColorRes description: Int) {
        (itemView as NewsRiverItemView).run {
            setBackgroundResource(bg)
            setTitleColor(title)
            setTextColor(description)
        }
    }
}
