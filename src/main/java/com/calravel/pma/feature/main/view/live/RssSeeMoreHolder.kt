/*
 * Binds the row that opens the full RSS list. The show-more icon is looked up once when the holder
 * is built, and each update replaces its click listener with a navigation built from the bound
 * station layout.
 */
package com.calravel.pma.feature.main.view.live

import android.view.ViewGroup
import android.widget.ImageView

import com.calravel.R
import com.calravel.commons.extension.androidx.core.requireViewByIdCompat
import com.calravel.pma.feature.main.presentation.ListItem
import com.calravel.pma.feature.main.presenter.StationLayoutRssSeeMoreViewDataProvider
import com.calravel.pma.feature.main.view.onClickNavigate
import com.calravel.rbm.data.StationLayout

class RssSeeMoreHolder(
    parent: ViewGroup,
    holderContext: HolderContext
) : Holder(R.layout.item_live_rss_see_more, parent) {

    private val iconShowMore = itemView.requireViewByIdCompat<ImageView>(R.id.show_more_icon)

    /**
     * The listener is reset on every bind, so a reused holder always navigates for its current
     * item.
     */
    override fun update(item: ListItem<StationLayout>) {
        iconShowMore.setOnClickListener(
            onClickNavigate(
                StationLayoutRssSeeMoreViewDataProvider.invoke(item.value),
                StationLayoutRssSeeMoreViewDataProvider::onClick
            )
        )
    }

}
