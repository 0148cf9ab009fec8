/*
 * Backs an expandable navigation menu with two fixed groups, main and more, whose rows come from
 * the app's NavigationDatasource lists. Each row's look depends on its group and on whether it
 * matches the stored selection, so the child view type encodes both. Holder applies the colours
 * once, when a row is inflated, and reuse is safe only because recycled rows keep the same type.
 * The title, icon and now-playing button are bound on every call. setPlayingSource stores the
 * current source and refreshes the list, and canDisplayNowPlaying then decides which single row
 * shows the playing button.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.calravel.R
import com.calravel.commons.extension.androidx.core.getColorCompat
import com.calravel.news.NewsFragment
import com.calravel.pma.core.navigation.MenuItem
import com.calravel.pma.core.navigation.NavigationDatasource
import com.calravel.pma.feature.main.view.live.LiveFragment
import com.calravel.pma.feature.main.view.ondemand.OnDemandFragment
import com.calravel.rbm.data.Segment

internal class ExpandedMenuAdapter(private val context: Context) : BaseExpandableListAdapter() {

    /**
     * Both child lists come from this one source, so getChildrenCount and getChild always index
     * the same lists.
     */
    private val navigationDatasource = NavigationDatasource.forAppMenu(context)
    private val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    /**
     * The selection starts at the first main row (group 0, child 0) and changes only through
     * selectedItem.
     */
    private var selectedChildIndex = 0
    private var selectedGroupIndex = 0

    /**
     * Rows read this listener only while they are bound, so a new listener reaches a visible row
     * only after that row is rebound.
     */
    private var mOnPlayingButtonListener: View.OnClickListener? = null

    private var playingSource: MenuFragment.PlayingSource? = null

    /**
     * These resource flags only choose which group layout getGroupType reports, not whether the
     * groups exist.
     */
    private val showMainMenuHeader = context.resources.getBoolean(R.bool.showNavigationPanelIcon)
    private val showMoreMenuHeader = context.resources.getBoolean(R.bool.showMoreSectionHeader)

    fun getPlayingSource(): MenuFragment.PlayingSource? = playingSource
    var playingSegment: Segment? = null
        private set

    /**
     * There are four types, one for each pairing of group and selection. The list therefore
     * recycles a row only into a row styled the same way, which matters because Holder sets
     * colours only when it is created.
     */
    override fun getChildTypeCount(): Int {
        return 4
    }

    /**
     * With the selection at (0, 2), child 2 of group 0 gives CHILD_TYPE_MAIN_SELECTED and child 2
     * of group 1 gives CHILD_TYPE_MORE. Any group position other than 0 or 1 throws.
     */
    override fun getChildType(groupPosition: Int, childPosition: Int): Int {
        val selected = selected(childPosition, groupPosition)
        return when (groupPosition) {
            GROUP_POS_MAIN -> if (selected) CHILD_TYPE_MAIN_SELECTED else CHILD_TYPE_MAIN
            GROUP_POS_MORE -> if (selected) CHILD_TYPE_MORE_SELECTED else CHILD_TYPE_MORE
            else -> error("Unexpected group position $groupPosition")
        }
    }

    private fun selected(childPosition: Int, groupPosition: Int) =
            selectedChildIndex == childPosition && selectedGroupIndex == groupPosition

    override fun getGroupCount(): Int {
        return 2
    }

    override fun getGroupTypeCount(): Int {
        return 3
    }

    /**
     * If showMainMenuHeader is false and showMoreMenuHeader is true, group 0 gives
     * GROUP_TYPE_NO_HEADER (the blank layout) and group 1 gives GROUP_TYPE_MORE_HEADER.
     */
    override fun getGroupType(groupPosition: Int): Int {
        return when {
            (groupPosition == GROUP_POS_MAIN) && showMainMenuHeader -> GROUP_TYPE_MAIN_HEADER
            (groupPosition == GROUP_POS_MORE) && showMoreMenuHeader -> GROUP_TYPE_MORE_HEADER
            else -> GROUP_TYPE_NO_HEADER
        }
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return when (groupPosition) {
            GROUP_POS_MAIN -> navigationDatasource.mainMenuItems.size
            GROUP_POS_MORE -> navigationDatasource.moreMenuItems.size
            else -> 0
        }
    }

    /**
     * Groups carry no data. Unit only marks the two valid positions, and any other position gets
     * null.
     */
    override fun getGroup(groupPosition: Int): Unit? {
        return when (groupPosition) {
            GROUP_POS_MAIN -> Unit
            GROUP_POS_MORE -> Unit
            else -> null
        }
    }

    override fun getChild(groupPosition: Int, childPosition: Int): MenuItem {
        val menuItem = when (groupPosition) {
            GROUP_POS_MAIN -> navigationDatasource.mainMenuItems[childPosition]
            GROUP_POS_MORE -> navigationDatasource.moreMenuItems[childPosition]
            else -> error("Unknown group position: $groupPosition")
        }
        return menuItem
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * The title and icon are set on every bind. The button and its listener are set on both
     * branches, so a recycled row never keeps the visibility or click handler of the item it
     * showed before.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val holder = getChildHolder(groupPosition, childPosition, convertView, parent)
        val menuItem = getChild(groupPosition, childPosition)
        holder.titleView.text = menuItem.title
        holder.iconImageView.setImageResource(menuItem.iconResId)
        if (canDisplayNowPlaying(menuItem, playingSource)) {
            holder.nowPlayingButton.visibility = View.VISIBLE
            holder.nowPlayingButton.setOnClickListener(mOnPlayingButtonListener)
        } else {
            holder.nowPlayingButton.visibility = View.GONE
            holder.nowPlayingButton.setOnClickListener(null)
        }
        return holder.view
    }

    /**
     * The holder lives in the view's tag. The cast yields null when either the view or its tag is
     * null, which sends getChildHolder down the create path.
     */
    private fun restoreHolder(view: View?): Holder? = view?.tag as Holder?
    private fun ExpandedMenuAdapter.storeHolder(holder: Holder) {
        holder.view.tag = holder
    }


    private fun getChildHolder(groupPosition: Int, childPosition: Int, convertView: View?, parent: ViewGroup): Holder {
        return restoreHolder(convertView)
                ?: this.createHolder(groupPosition, childPosition, parent)
                        .also { storeHolder(it) }
    }

    private fun createHolder(groupPosition: Int, childPosition: Int, parent: ViewGroup): Holder {
        val childType = getChildType(groupPosition, childPosition)
        return when (childType) {
            CHILD_TYPE_MAIN, CHILD_TYPE_MAIN_SELECTED -> Holder(
                    inflater.inflate(R.layout.item_menu, parent, false), childType)
            CHILD_TYPE_MORE, CHILD_TYPE_MORE_SELECTED -> Holder(
                    inflater.inflate(R.layout.item_menu_more, parent, false), childType)
            else -> error("Unknown child type $childType")
        }
    }

    /**
     * Group views hold no data. A convertView is returned as it is, and the group type matters
     * only when a new view has to be inflated.
     */
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            view = when (getGroupType(groupPosition)) {
                GROUP_TYPE_MAIN_HEADER -> inflater.inflate(R.layout.item_menu_top_header, parent, false)
                GROUP_TYPE_MORE_HEADER -> inflater.inflate(R.layout.item_menu_header, parent, false)
                GROUP_TYPE_NO_HEADER -> inflater.inflate(R.layout.blank_layout, parent, false)
                else -> error("Unknown group view type")
            }
        }
        return view!!
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Only the indexes are stored, with no refresh. Row colours change once the list rebinds, for
     * example after setPlayingSource calls notifyDataSetChanged.
     */
    fun selectedItem(groupPosition: Int, childPosition: Int) {
        selectedChildIndex = childPosition
        selectedGroupIndex = groupPosition
    }


    fun setOnPlayingListener(listener: View.OnClickListener?) {
        mOnPlayingButtonListener = listener
    }

    /**
     * The refresh makes every visible row check canDisplayNowPlaying again against the new source.
     */
    fun setPlayingSource(source: MenuFragment.PlayingSource?, segment: Segment?) {
        this.playingSource = source
        this.playingSegment = segment
        notifyDataSetChanged()
    }

    /**
     * The styling is fixed at construction from childType. Both item_menu and item_menu_more must
     * contain all four ids, because requireViewById throws when an id is missing.
     */
    class Holder(val view: View, childType: Int) {
        private val parentView: View = view.requireViewById(R.id.parentView)
        val titleView: TextView = view.requireViewById(R.id.title)
        val iconImageView: ImageView = view.requireViewById(R.id.iconImageView)
        val nowPlayingButton: ImageView = view.requireViewById(R.id.nowPlayingButton)

        init {
            val context = view.context
            if (childType == CHILD_TYPE_MAIN_SELECTED || childType == CHILD_TYPE_MORE_SELECTED) {
                parentView.setBackgroundColor(context.getColorCompat(R.color.menu_selected_color))
                titleView.setTextColor(context.getColorCompat(R.color.menu_selected_text_color))
                // MULTIPLY mode tints the icon's own pixels with the selected colour and leaves
                // transparent areas untouched.
                iconImageView.setColorFilter(context.getColorCompat(R.color.menu_selected_icons_color), PorterDuff.Mode.MULTIPLY)
            } else {
                parentView.setBackgroundColor(Color.TRANSPARENT)
                when (childType) {
                    CHILD_TYPE_MAIN -> titleView.setTextColor(context.getColorCompat(R.color.menu_main_text_color))
                    else -> titleView.setTextColor(context.getColorCompat(R.color.menu_more_text_color))
                }
                iconImageView.setColorFilter(context.getColorCompat(R.color.menu_icons_color), PorterDuff.Mode.MULTIPLY)
            }
        }
    }


    companion object {
        private const val TAG = "ExpandedMenuAdapter"
        private const val GROUP_TYPE_MAIN_HEADER = 0
        private const val GROUP_TYPE_MORE_HEADER = 1
        private const val GROUP_TYPE_NO_HEADER = 2

        private const val GROUP_POS_MAIN = 0
        private const val GROUP_POS_MORE = 1

        private const val CHILD_TYPE_MAIN = 0
        private const val CHILD_TYPE_MAIN_SELECTED = 1
        private const val CHILD_TYPE_MORE = 2
        private const val CHILD_TYPE_MORE_SELECTED = 3

        /**
         * An item whose key equals LiveFragment's class name and whose originalKey is "home" shows
         * the button while the source is LIVE. An originalKey containing '@' gives false, and a
         * null originalKey also gives false, because null is not == true.
         */
        internal fun canDisplayNowPlaying(menuItem: MenuItem, playingSource: MenuFragment.PlayingSource?): Boolean {
            return withoutQualifier(menuItem) == true &&
                    matchToPlayingSource(menuItem, playingSource)
        }

        // true when the original key has no '@' qualifier, null when there is no original key
        private fun withoutQualifier(menuItem: MenuItem): Boolean? {
            return menuItem.originalKey?.let { '@' !in it }
        }


        /**
         * The key is compared, ignoring case, with the fully qualified class name of the fragment
         * for that source. A null source matches no item.
         */
        private fun matchToPlayingSource(menuItem: MenuItem, playingSource: MenuFragment.PlayingSource?): Boolean {
            return when (playingSource) {
                MenuFragment.PlayingSource.LIVE -> menuItem.key.equals(LiveFragment::class.java.name, true)
                MenuFragment.PlayingSource.ON_DEMAND -> menuItem.key.equals(OnDemandFragment::class.java.name, true)
                MenuFragment.PlayingSource.NEWS -> menuItem.key.equals(NewsFragment::class.java.name, true)
                else -> false
            }
        }
    }
}
