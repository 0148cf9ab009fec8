/*
 * Builds the details screen for one show: a header with an optional playable asset, an expandable
 * description, a season picker, link buttons and up to four paged thumbnail galleries. onCreate
 * reads the launch Arguments and asks the presenter to load the show, and the presenter then calls
 * back into the set*, connectGallery, refreshGallery and gotoVideo methods. Each gallery is a
 * RecyclerView with a GridAdapter that may end in a "load more" item. One shared OnMoreLookup
 * listener watches for that item to attach, asks the presenter for the next page, and is
 * registered again by refreshGallery while more pages remain. mShowTitle, set by setTitle, is
 * later read by gotoVideo and by the share action in ThmbHolder.
 */
package com.calravel.pma.feature.pbs.mm.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Html
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.google.common.base.Strings
import com.nostra13.universalimageloader.core.ImageLoader
import com.calravel.R
import com.calravel.common.ktx.android.setDisplaying
import com.calravel.common.ktx.android.setVisibility
import com.calravel.commons.android.app.Ctx
import com.calravel.commons.android.util.Ui
import com.calravel.commons.android.view.UpdatableWith
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.commons.lang.LangUtils
import com.calravel.pma.pmaIntent
import com.calravel.pma.requireLaunchArgs
import com.calravel.pma.core.resizer.Resizer
import com.calravel.pma.core.resizer.Size
import com.calravel.pma.feature.main.view.VideoPlayerActivity
import com.calravel.pma.feature.pbs.mm.data.net.dto.Link
import com.calravel.pma.feature.pbs.mm.presenters.ShowScreen
import com.calravel.pma.feature.pbs.mm.presenters.ShowScreen.Gallery
import com.calravel.pma.feature.pbs.mm.presenters.dto.ViewInfo
import com.calravel.pma.feature.share.view.ShareUtils
import com.calravel.rbm.data.Station
import com.calravel.utils.UiUtils

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

@AndroidEntryPoint
class ShowActivity : Hilt_ShowActivity(), ShowScreen.View {
    companion object {
        const val TAG = "ShowActivity"

        @JvmStatic
        @JvmOverloads
        fun starter(
            showId: String,
            showTitlePreloaded: String? = null,
            metrics: MetricsBundle? = null,
        ) = ShowActivity::class.pmaIntent(Arguments(showId, showTitlePreloaded, metrics))

        /**
         * Replaces the %%Show and %%Episode placeholders in the generic caption resource; both
         * titles are asserted non-null, so a null title throws, and an empty result comes back as
         * null. For example, a caption "%%Episode from %%Show" with show "Nova" and episode "Ep 1"
         * becomes "Ep 1 from Nova".
         */
        private fun formatShareMessage(showTitle: String?, episodeTitle: String?): String? {
            var result = Res.str(R.string.shareCaptionGeneric_onDemandVideo)
            result = result.replace("%%Show", showTitle!!)
            result = result.replace("%%Episode", episodeTitle!!)
            return Strings.emptyToNull(result)
        }
    }

    /**
     * Read from the launch intent on first access, so it must not be touched before the activity
     * has its intent.
     */
    private val arguments: Arguments by lazy(this::requireLaunchArgs)

    @Inject
    internal lateinit var mPresenter: ShowScreen.Presenter
    /**
     * Passed to loadRecent when the first season entry is chosen.
     */
    private var mShowId: String? = null
    /**
     * Stays null until the presenter calls setTitle; gotoVideo and share both read it.
     */
    private var mShowTitle: String? = null
    /**
     * Set by enableChildSecurity; gotoVideo passes its inverse as the player's childSecurity flag.
     */
    private var mForKids = false
    /**
     * A single instance shared by every gallery grid; setupOnMoreLookup removes it before adding
     * it, so no grid holds it twice.
     */
    private val mOnMoreLookup: RecyclerView.OnChildAttachStateChangeListener = OnMoreLookup()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so it is in effect while the base class runs its own creation;
        // enableChildSecurity later applies the show's own setting.
        setChildSecurityCheckEnabled(false)
        super.onCreate(savedInstanceState)
        // The base onCreate may already have finished the activity, in which case nothing is
        // inflated or loaded.
        if (isFinishing) {
            return
        }
        // Lets the layout extend under a transparent status bar, so the header image shows behind
        // it.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        setContentView(R.layout.pbs__activity_show)
        val toolbar = requireViewById<Toolbar>(R.id.header_toolbar)
        val (showId, showTitlePreloaded) = arguments
        mShowId = showId
        // mShowId is stored first because the presenter's callbacks, such as the season picker's
        // "recent" entry, depend on it.
        mPresenter.loadShow(showId)
        val header = requireViewById<View>(R.id.header)
        // The preloaded title, which may be null, serves only as the accessibility label until the
        // real title arrives.
        header.contentDescription = showTitlePreloaded
        toolbar.contentDescription = showTitlePreloaded
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            // The toolbar shows no text; the show title is written into the show panel by
            // setTitle.
            actionBar.title = null
        }
        // Shows the full show description
        val expander = object : View.OnClickListener {
            override fun onClick(v: View) {
                val description = Ui.find(requireViewById(R.id.show), R.id.description) as TextView
                description.maxLines = Int.MAX_VALUE
                v.setDisplaying(false)
            }
        }
        requireViewById<View>(R.id.read_more).setOnClickListener(expander)
        // On screens narrower than 350dp the picker label is swapped for a shorter string; this
        // expects the first child of season_select to be a TextView.
        if (UiUtils.px2dp(Ctx.res().displayMetrics.widthPixels) < 350) {
            val rootView = requireViewById<FrameLayout>(R.id.season_select)
            val seasonTitleView = rootView.getChildAt(0) as TextView
            seasonTitleView.text = getString(R.string.pbs__show_activity_select_season_short)
        }
    }

    override fun setTitle(cs: String) {
        mShowTitle = cs
        Ui.setText(requireViewById(R.id.show), R.id.title, cs)
    }

    override fun setDescription(cs: CharSequence) {
        // Uses the compact HTML mode on API 24 and above and the older single-argument overload
        // below it.
        val html = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(cs.toString(), Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(cs.toString())
        }
        Ui.setText(requireViewById(R.id.show), R.id.description, html)
    }

    override fun setHeader(info: ViewInfo) {
        // The header counts as playable only when the info has an id: only then are the click
        // handler, overlay and title panel active. The image is loaded either way.
        val assetAvailable = info.id != null
        val container = requireViewById<View>(R.id.header_image_container)
        val bigInfo = Ui.find<View>(container, R.id.info)
        container.setOnClickListener(if (!assetAvailable) null else View.OnClickListener { v: View? ->
            mPresenter.selectAsset(
                info.id
            )
        })
        val overlay = container.requireViewById<View>(R.id.overlay)
        overlay.setDisplaying(assetAvailable)
        val passportIcon = container.requireViewById<View>(R.id.passport)
        passportIcon.setVisibility(info.passport)
        bigInfo.setDisplaying(assetAvailable)
        if (assetAvailable) {
            Ui.setText(bigInfo, R.id.title, info.title)
            Ui.setText(bigInfo, R.id.subtitle, info.subtitle)
        }
        val image = info.image
        val uri = Resizer.createResizerUriOrNull(image, Size.Ratio16x9)
        val imageView = requireViewById<ImageView>(R.id.image)
        ImageLoader.getInstance().displayImage(uri, imageView)
    }

    override fun setLinks(links: List<Link>, showName: String) {
        val stayConnected = requireViewById<View>(R.id.stay_connected)
        val linksContainer = Ui.find(stayConnected, R.id.stay_connected_links) as ViewGroup
        // The section hides when there are no links. Clearing the container before adding buttons
        // keeps repeated calls from stacking duplicates.
        stayConnected.setDisplaying(LangUtils.isNotEmpty(links))
        Ui.setText(
            stayConnected,
            R.id.stay_connected_title,
            Ui.fromHtml(getString(R.string.stay_connected_1s, showName))
        )
        linksContainer.removeAllViews()
        for (link in links) {
            linksContainer.addView(createLinkButton(link, linksContainer))
        }
    }

    override fun setSeasons(seasons: List<ViewInfo>, seasonIndex: Int) {
        // With no seasons, the picker, its title and the whole controls row are hidden.
        if (seasons.isEmpty()) {
            val rootView = requireViewById<View>(R.id.season_select)
            val seasonTitleView = requireViewById<TextView>(R.id.season_title)
            rootView.setDisplaying(false)
            seasonTitleView.setDisplaying(false)
            val controls = requireViewById<View>(R.id.seasons_control)
            controls.setDisplaying(false)
        } else {
            showSeasonsControls(seasons, seasonIndex)
        }
    }

    /**
     * seasonIndex must be a valid index into seasons, or the lookup throws. The picker row is
     * shown only when there is more than one season. The dialog is built once here, and every tap
     * on the row shows that same dialog.
     */
    fun showSeasonsControls(
        seasons: List<ViewInfo>,
        seasonIndex: Int,
    ) {
        val context: Context = this
        val selected = seasons[seasonIndex]
        val rootView = requireViewById<View>(R.id.season_select)
        val seasonTitleView = requireViewById<TextView>(R.id.season_title)
        val controls = requireViewById<View>(R.id.seasons_control)
        controls.setDisplaying(true)
        rootView.setVisibility(seasons.size > 1)
        seasonTitleView.setDisplaying(true)
        val adapter = ArrayAdapter(
            context, android.R.layout.simple_list_item_1, seasons
        )
        // The first entry stands for the most recent videos
        val dialogOnClickListener = DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
            val item = adapter.getItem(which)
            // Example: with entries [recent, Season 2, Season 1], tapping index 2 calls
            // selectSeason with Season 1's id and sets the label to Season 1's title, while index
            // 0 reloads recent videos by show id.
            if (which == 0) {
                mPresenter.loadRecent(mShowId)
            } else {
                mPresenter.selectSeason(item!!.id)
            }
            seasonTitleView.text = item!!.title
            dialog.dismiss()
        }
        val dialogBuilder = AlertDialog.Builder(context)
            .setTitle(getString(R.string.pbs__show_activity_select_season))
            .setSingleChoiceItems(adapter, seasonIndex, dialogOnClickListener)
        val dialog = dialogBuilder.create()
        seasonTitleView.text = selected.title
        rootView.setOnClickListener { dialog.show() }
    }

    override fun connectGallery(gallery: Gallery, infos: List<ViewInfo>, hasMore: Boolean) {
        // Each gallery maps to its own panel; EXTRAS and SHOW_EXTRAS share a title string but fill
        // different panels.
        when (gallery) {
            Gallery.EPISODES -> {
                val episodesContainer = requireViewById<View>(R.id.episodes)
                val episodeTitles = getString(R.string.pbs__show_activity_episodes)
                populate(gallery, episodesContainer, episodeTitles, infos, hasMore)
            }

            Gallery.SPECIALS -> {
                val extrasContainer = requireViewById<View>(R.id.specials)
                val extrasTitle = getString(R.string.pbs__show_activity_specials)
                populate(gallery, extrasContainer, extrasTitle, infos, hasMore)
            }

            Gallery.EXTRAS -> {
                val clipsContainer = requireViewById<View>(R.id.clips)
                val clipsTitle = getString(R.string.pbs__show_activity_extras)
                populate(gallery, clipsContainer, clipsTitle, infos, hasMore)
            }

            Gallery.SHOW_EXTRAS -> {
                val clipsContainer = requireViewById<View>(R.id.show_extras)
                val clipsTitle = getString(R.string.pbs__show_activity_extras)
                populate(gallery, clipsContainer, clipsTitle, infos, hasMore)
            }
        }
    }

    /**
     * Expects connectGallery to have run for the same gallery first, because refresh casts the
     * grid's existing adapter to GridAdapter.
     */
    override fun refreshGallery(gallery: Gallery, hasMore: Boolean) {
        when (gallery) {
            Gallery.EPISODES -> {
                val episodesContainer = requireViewById<View>(R.id.episodes)
                refresh(episodesContainer, hasMore)
            }

            Gallery.SPECIALS -> {
                val extrasContainer = requireViewById<View>(R.id.specials)
                refresh(extrasContainer, hasMore)
            }

            Gallery.EXTRAS -> {
                val clipsContainer = requireViewById<View>(R.id.clips)
                refresh(clipsContainer, hasMore)
            }

            Gallery.SHOW_EXTRAS -> {
                val clipsContainer = requireViewById<View>(R.id.show_extras)
                refresh(clipsContainer, hasMore)
            }
        }
    }

    override fun gotoVideo(info: ViewInfo) {
        // The video value holds one of two sides: the right side is a playable video with normal
        // and cast URLs, and the left side is an asset id handled by PbsVideoBackupActivity. A
        // null video throws.
        val video = info.video!!
        if (video.isRight()) {
            // The ad index and layout keys are sent with null values; only the asset and show
            // slugs and titles carry data.
            val metadata = mapOf(
                "METADATA_KEY_AD_INDEX" to null,
                "METADATA_KEY_AD_LAYOUT" to null,
                "METADATA_KEY_PBS_ASSET_SLUG" to info.slug,
                "METADATA_KEY_PBS_ASSET_TITLE" to info.title,
                "METADATA_KEY_PBS_SHOW_SLUG" to info.showSlug,
                "METADATA_KEY_PBS_SHOW_TITLE" to info.showTitle,
            )
            val videoArgs = VideoPlayerActivity.Arguments()
            videoArgs.imageUrl = info.image
            videoArgs.description = info.description
            videoArgs.videoUrl = info.video!!.right.url()
            videoArgs.videoUrlForCast = info.video!!.right.urlForCast()
            videoArgs.videoTitle = info.title
            videoArgs.videoCollection = mShowTitle
            videoArgs.videoSubtitle = info.subtitle
            videoArgs.chapters = info.chapters
            videoArgs.shareUrl = info.webPage
            videoArgs.parentName = mShowTitle
            // Child security in the player is on unless the presenter flagged this show for kids.
            videoArgs.childSecurity = !mForKids
            videoArgs.adTagUri = info.adTagUrl
            videoArgs.metadata = metadata
            videoArgs.metrics = arguments.metrics
            // The passport flag is handed to the launcher, which decides how playback starts.
            videoArgs.startWithPassportCheck(this, info.passport)
        } else {
            val pbsAssetId = info.video!!.left
            PbsVideoBackupActivity.start(this, pbsAssetId)
        }
    }

    /**
     * Stores the flag for later video launches and forwards it to the model's child-security
     * check.
     */
    override fun enableChildSecurity(enable: Boolean) {
        mForKids = enable
        model.childSecurity.check(mForKids)
    }

    /**
     * The button is inflated without attaching to root, so the caller adds it. A tap opens the
     * link's URL in whatever app handles ACTION_VIEW.
     */
    private fun createLinkButton(link: Link, root: ViewGroup): View {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.pbs__layout_stay_connected_btn, root, false)
        val linkButton = view as ImageButton
        linkButton.setOnClickListener {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(link.url()))
            )
        }
        when (link.profile()) {
            Link.Profile.facebook -> linkButton.setImageResource(R.drawable.app_ic_facebook)
            Link.Profile.instagram -> linkButton.setImageResource(R.drawable.app_ic_instagram)
            Link.Profile.twitter -> linkButton.setImageResource(R.drawable.app_ic_twitter)
            Link.Profile.pinterest -> linkButton.setImageResource(R.drawable.app_ic_pinterest)
            Link.Profile.tumblr -> linkButton.setImageResource(R.drawable.app_ic_tumblr)
            Link.Profile.producer -> {
                val producerLink = link.url()
                // Producer links whose URL contains "pbskid" get the kids icon, and every other
                // producer link gets the general icon.
                val icon = if (producerLink.contains("pbskid")) R.drawable.app_ic_pbskids
                else R.drawable.app_ic_pbs

                linkButton.setImageResource(icon)
            }

            else -> linkButton.setImageResource(R.drawable.menu_fullwebsite_icon)
        }

        return linkButton
    }

    /**
     * Installs a new adapter on each call and hides the panel when infos is empty; the load-more
     * listener is attached only if hasMore is true.
     */
    private fun populate(
        id: Gallery,
        panel: View,
        title: CharSequence,
        infos: List<ViewInfo>,
        hasMore: Boolean,
    ) {
        val titleView = Ui.find(panel, R.id.title) as TextView
        val gridView = Ui.find(panel, R.id.grid) as RecyclerView
        panel.setDisplaying(LangUtils.isNotEmpty(infos))
        titleView.text = title
        gridView.adapter = GridAdapter(id, infos, hasMore)
        setupOnMoreLookup(hasMore, gridView)
    }

    /**
     * The adapter keeps the list it received in populate, so only the trailing load-more slot
     * changes here. notifyDataSetChanged rebinds every row, and the listener is re-registered for
     * the next page.
     */
    private fun refresh(panel: View, hasMore: Boolean) {
        val gridView = Ui.find(panel, R.id.grid) as RecyclerView
        val adapter = gridView.adapter as GridAdapter
        adapter.setHasMore(hasMore)
        adapter.notifyDataSetChanged()
        setupOnMoreLookup(hasMore, gridView)
    }

    /**
     * Removing before adding keeps at most one registration per grid, and the listener stays off
     * once no pages remain.
     */
    private fun setupOnMoreLookup(hasMore: Boolean, gridView: RecyclerView) {
        gridView.removeOnChildAttachStateChangeListener(mOnMoreLookup)
        if (hasMore) {
            gridView.addOnChildAttachStateChangeListener(mOnMoreLookup)
        }
    }

    /**
     * Parcel layout: showId, the preloaded title, then an int flag (0 or 1), followed by
     * MetricsBundle's fields only when the flag is 1. createFromParcel reads the fields back in
     * that order.
     */
    data class Arguments(val showId: String, val showTitlePreloaded: String?, val metrics: MetricsBundle? = null) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(showId)
            dest.writeString(showTitlePreloaded)
            if (metrics == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                metrics.writeToParcel(dest, flags)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Arguments> = object : Parcelable.Creator<Arguments> {
                override fun createFromParcel(source: Parcel): Arguments {
                    return Arguments(
                        source.readString()!!,
                        source.readString(),
                        if (source.readInt() == 0) {
                            null
                        } else MetricsBundle.CREATOR.createFromParcel(source)
                    )
                }

                override fun newArray(size: Int): Array<Arguments?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    // Asks the presenter for the next page once the "load more" item becomes visible
    private inner class OnMoreLookup : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            // Only the load-more view carries this tag, set in onCreateViewHolder. The listener
            // removes itself before calling loadMore, so scrolling the item out and back in does
            // not request the same page twice.
            if (GridAdapter.VT_HAS_MORE == view.tag) {
                val parent = view.parent as RecyclerView
                parent.removeOnChildAttachStateChangeListener(this)
                val adapter = parent.adapter as GridAdapter
                mPresenter.loadMore(adapter.gallery)
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {
            // ignore
        }
    }

    /**
     * Binds one ViewInfo to a thumbnail row and routes clicks back to the hosting ShowActivity;
     * clicks whose context is not a ShowActivity are ignored.
     */
    class ThmbHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), UpdatableWith<ViewInfo>, View.OnClickListener {
        private var mInfo: ViewInfo? = null
        val mTextView: TextView
        val mImageView: ImageView
        val mText2View: TextView
        val mPassportIcon: ImageView

        override fun updateWith(info: ViewInfo) {
            mInfo = info
            mTextView.text = info.title
            mText2View.text = info.subtitle
            val image = info.image
            val uri = Resizer.createResizerUriOrNull(image, Size.Ratio16x9)
            ImageLoader.getInstance().displayImage(uri, mImageView)
            mPassportIcon.setVisibility(info.passport)
        }

        override fun onClick(v: View) {
            val context = v.context
            if (context !is ShowActivity) {
                return
            }
            // The image and any other target both select the asset; only the menu button opens the
            // popup.
            when (v.id) {
                R.id.menu -> {
                    showMenuPopup(v, context)
                }
                R.id.image -> {
                    selectAsset(context)
                }
                else -> {
                    selectAsset(context)
                }
            }
        }

        private fun selectAsset(showActivity: ShowActivity) {
            // Throws if the row is clicked before updateWith has bound an info.
            showActivity.mPresenter.selectAsset(mInfo!!.id)
        }

        private fun showMenuPopup(v: View, showActivity: ShowActivity) {
            val popupMenu = PopupMenu(showActivity, v)
            popupMenu.inflate(R.menu.pbs__show_gallery_item)
            popupMenu.setOnMenuItemClickListener { item: MenuItem ->
                if (item.itemId == R.id.menu_share) {
                    // Returns true only for the share item, so the popup treats any other item as
                    // unhandled.
                    share(showActivity)
                    return@setOnMenuItemClickListener true
                } else {
                    return@setOnMenuItemClickListener false
                }
            }
            popupMenu.show()
        }

        private fun share(showActivity: ShowActivity) {
            // mShowTitle is still null if setTitle has not run, and formatShareMessage then
            // throws.
            val showTitle = showActivity.mShowTitle
            val episodeTitle = mInfo!!.title
            val shareCaption = formatShareMessage(showTitle, episodeTitle)
            // The caption is parsed as HTML and turned into plain text, which serves as both
            // subject and body of the share intent.
            val subject = Html.fromHtml(shareCaption).toString()
            val url = mInfo!!.webPage
            val shareIntent = ShareUtils.createShareIntent(subject, subject, url)
            val intent = Intent.createChooser(
                shareIntent,
                showActivity.getString(R.string.popup_share_title)
            )
            showActivity.startActivity(intent)
        }

        init {
            mTextView = Ui.find(itemView, R.id.text)
            mImageView = Ui.find(itemView, R.id.image)
            mText2View = Ui.find(itemView, R.id.text2)
            mPassportIcon = Ui.find(itemView, R.id.passport)
            val menu = itemView.requireViewById<View>(R.id.menu)
            menu.setOnClickListener(this)
            itemView.setOnClickListener(this)
            val menuParent = menu.parent as View
            // Enlarges the touch area of the small menu button
            menuParent.post {
                // Posted so the hit rect is measured after layout. Each side grows by 20dp, so a
                // 24dp-square button gets a 64dp-square touch area handled by the parent's
                // TouchDelegate.
                val menuBounds = Rect()
                menu.getHitRect(menuBounds)
                val margin = Ui.dp2px(menuParent.context, 20f)
                menuBounds.top -= margin
                menuBounds.bottom += margin
                menuBounds.left -= margin
                menuBounds.right += margin
                menuParent.touchDelegate = TouchDelegate(menuBounds, menu)
            }
        }
    }

    /**
     * Adds one trailing load-more row when mHasMore is set. For example, 10 infos with more pages
     * give 11 items: positions 0 to 9 are thumbnails and position 10 is the load-more row.
     */
    private class GridAdapter(
        val gallery: Gallery,
        private val mViewInfos: List<ViewInfo>,
        private var mHasMore: Boolean,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        companion object {
            const val VT_DEFAULT = 0
            const val VT_HAS_MORE = 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder
            if (viewType == VT_DEFAULT) {
                val view = View.inflate(parent.context, R.layout.pbs__item_clip, null)
                holder = ThmbHolder(view)
            } else {
                val view = View.inflate(parent.context, R.layout.pbs__item_load_more, null)
                // The tag lets OnMoreLookup recognise this view from the attach callback alone.
                view.tag = VT_HAS_MORE
                holder = object : RecyclerView.ViewHolder(view) {}
            }
            return holder
        }

        override fun getItemViewType(position: Int): Int {
            return if (mHasMore && position == itemCount - 1) {
                VT_HAS_MORE
            } else {
                VT_DEFAULT
            }
        }

        override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
            // The load-more holder has nothing to bind, so only thumbnail holders are updated.
            if (vh is ThmbHolder) {
                vh.updateWith(mViewInfos[position])
            }
        }

        override fun getItemCount(): Int {
            val count = mViewInfos.size
            return if (mHasMore) count + 1 else count
        }

        /**
         * Changes only the flag; the caller has to notify the adapter so the item count and view
         * types refresh.
         */
        fun setHasMore(hasMore: Boolean) {
            mHasMore = hasMore
        }
    }

    /**
     * Station id and name carried into the video player's metrics; the parcel stores the int
     * first, then the string, and createFromParcel reads them in the same order.
     */
    class MetricsBundle(
        val stationId: Int = 0,
        val stationName: String = "",
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeInt(stationId)
            writeString(stationName)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<MetricsBundle> {
                override fun createFromParcel(source: Parcel) = MetricsBundle(
                    stationId = source.readInt(),
                    stationName = source.readString()!!,
                )

                override fun newArray(size: Int) = arrayOfNulls<MetricsBundle>(size)
            }

            @Suppress("unused")
            internal fun from(station: Station) = MetricsBundle(station.id, station.name)

            @JvmStatic
            fun create(stationId: Int, stationName: String) = MetricsBundle(stationId, stationName)
        }
    }
}
