/*
 * Fills one schedule cell with a listing: it tags the view with the listing, highlights the
 * background when `checkTime` accepts the current time, and shows the title and a description. It
 * then fills the image strip with one copy of the listing's resized 16x9 picture per half hour of
 * running time. Rows are recycled, so each call resets everything the previous bind set.
 */
package com.calravel.pma.feature.main.view.live.pbs2

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.calravel.R
import com.calravel.databinding.PbsVisualGridV2ItemProgramBinding
import com.calravel.pma.core.resizer.Resizer
import com.calravel.pma.core.resizer.Size
import com.calravel.pma.feature.pbs.tvss.ScheduleManager
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing
import com.calravel.rbm.data.ElementOverlay

import org.joda.time.DateTime

internal class ProgramHolder(
    parent: ViewGroup, private val elementOverlayImage: ElementOverlay
) :
    CellHolder<PbsVisualGridV2ItemProgramBinding, Cell.Program>(parent, PbsVisualGridV2ItemProgramBinding::inflate) {
    /**
     * The same options serve every image in this holder; null or failed URLs fall back to the
     * no-image drawable.
     */
    private val mDisplayImageOptions: DisplayImageOptions = DisplayImageOptions.Builder()
        .cacheInMemory(true).cacheOnDisk(true)
        .showImageForEmptyUri(R.drawable.pbs_no_image_available)
        .showImageOnFail(R.drawable.pbs_no_image_available).build()
    private val highlightBgColor = itemView.resources.getColor(R.color.pbs_visual_current_program_highlight)

    override fun bind(data: Cell.Program) {
        val listing = data.listing

        // The adapter's click handler reads this tag back and fails if it is not a Listing, so it
        // must be set on every bind.
        itemView.tag = listing
        // Both branches set a colour, because a recycled view would otherwise keep the previous
        // row's highlight.
        if (listing.checkTime(DateTime.now())) {
            itemView.setBackgroundColor(highlightBgColor)
        } else {
            itemView.setBackgroundColor(Color.WHITE)
        }
        binding.visualTitle.text = data.listing.title
        binding.visualDescription.text =
            if (!TextUtils.isEmpty(listing.episode_description)) listing.episode_description else listing.description

        // Integer division: 30 minutes or less gives 1 image, 45 gives 1, 60 gives 2 and 90 gives
        // 3.
        val imageCount = if (listing.minutes <= 30) 1 else listing.minutes / 30
        val inflater = LayoutInflater.from(itemView.context)
        binding.visualImages.run {
            // Clears images left from the previous bind, which would otherwise accumulate in a
            // recycled view.
            removeAllViews()
            repeat(imageCount) {
                val imageView = inflater.inflate(
                    R.layout.pbs_visual_grid_v2_item_image, binding.visualImages, false
                ) as ImageView

                val picture = ScheduleManager.getImage(listing)
                val url = Resizer.createResizerUriOrNull(
                    elementOverlayImage.resolve(picture),
                    Size.Ratio16x9
                )
                ImageLoader.getInstance().displayImage(url, imageView, mDisplayImageOptions)
                addView(imageView)
            }
        }
    }
}
