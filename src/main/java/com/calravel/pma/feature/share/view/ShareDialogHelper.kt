/*
 * Offers a share chooser for either a segment or a free message and link, and performs the chosen
 * share. The item list is loaded once, at construction, by ShareUtils.loadItems. showShareDialog
 * displays that list through ShareAdapter, and the dialog's click listener passes the tapped
 * position to clickOn. clickOn can also be called directly with a known index. It maps the item's
 * ShareType to a ShareMethod from ShareMethods, except for bookmarks, which go to ShareBookmark.
 */
package com.calravel.pma.feature.share.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.calravel.App
import com.calravel.R
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station

import kotlin.jvm.JvmStatic

@Deprecated("Refactor this class.")
class ShareDialogHelper @JvmOverloads constructor(
        private val context: Context,
        private val segment: Segment?,
        private val linkToContent: String? = null,
        private val message: String? = null) {


    /**
     * clickOn indexes into this list. Dialog positions and any index passed in from outside must
     * therefore follow the same order.
     */
    val shareItems: ArrayList<ShareItem> = ShareUtils.loadItems(context, segment)
    private val onShareItemClickListener: DialogInterface.OnClickListener = DialogInterface.OnClickListener { _, which -> clickOn(which) }

    /**
     * toString returns the title, so the item shows as plain text wherever it is turned into a
     * string.
     */
    class ShareItem(@JvmField val shareType: ShareType, val title: CharSequence) {
        override fun toString(): String {
            return title.toString()
        }
    }
    class ShareAdapter(context: Context, private val items: ArrayList<ShareItem>) : BaseAdapter() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): CharSequence {
            return items[position].title
        }

        /**
         * Every row reports id 0, so rows are told apart only by position.
         */
        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * A given convertView is reused with only its title rebound. item_share is inflated only
         * when no view is offered for recycling.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val title = (convertView ?: inflater.inflate(R.layout.item_share, parent, false)).also { view ->
                view.findViewById<TextView>(R.id.title)!!.text = getItem(position)
            }
            return title
        }

    }
    /**
     * Each constant carries a string key. parse returns the first constant whose key equals the
     * value it is given.
     */
    enum class ShareType(private val key: String) {

        BOOKMARK_TYPE("bookmark_type"),
        EMAIL_TYPE("email_type"),
        FACEBOOK_TYPE("facebook_type"),
        GENERIC_TYPE("generic_type"),
        SMS_TYPE("sms_type"),
        TWITTER_TYPE("twitter_type");

        companion object {
            @JvmStatic
            fun parse(value: String): ShareType {
                // first throws NoSuchElementException when no key matches. For example,
                // parse("email_type") gives EMAIL_TYPE, while parse("email") throws.
                return ShareType.entries.first { it.key == value }
            }
        }
    }

    fun showShareDialog() {
        AlertDialog.Builder(context).apply {
            setTitle(R.string.popup_share_title)
            setIcon(android.R.drawable.ic_menu_share)
            setAdapter(ShareAdapter(context, shareItems), onShareItemClickListener)
            create().show()
        }
    }

    /**
     * A position outside shareItems throws. When a segment is present, message and linkToContent
     * are ignored. When segment, message and link are all null, the tap does nothing.
     */
    fun clickOn(position: Int) {
        val shareType = shareItems[position].shareType

        // message types
        if (segment != null) {

            // Segment shares need a selected live station. If none is selected, this throws
            // instead of sharing.
            val channel: Station = (App.ctx()!!.model().liveSelectedStation ?: throw IllegalStateException("some channel should be selected already"))

            // bookmark type should be handled differently - with no need to send message
            when (shareType) {
                // Bookmarks are routed here because shareHandler has no mapping for BOOKMARK_TYPE
                // and would throw.
                ShareType.BOOKMARK_TYPE -> ShareBookmark.shareThroughBookmark(context, channel.id, segment, App.ctx()!!.stationCacheService())
                else -> shareHandler(shareType).shareOnDemand(context, channel, segment)
            }
        } else {
            if (message != null || linkToContent != null) {
                // content URL types
                shareHandler(shareType).share(context, message, linkToContent)
            }

        }
    }


    /**
     * BOOKMARK_TYPE reaches the else branch and throws, so a bookmark chosen on the message/link
     * path ends here with an exception.
     */
    private fun shareHandler(shareType: ShareType): ShareMethod {
        return when (shareType) {
            ShareType.EMAIL_TYPE -> ShareMethods.EMAIL
            ShareType.SMS_TYPE -> ShareMethods.SMS
            ShareType.TWITTER_TYPE -> ShareMethods.TWITTER
            ShareType.FACEBOOK_TYPE -> ShareMethods.FACEBOOK
            ShareType.GENERIC_TYPE -> ShareMethods.GENERIC
            else -> throw IllegalStateException("Unsupported share method")
        }
    }

    companion object {
        const val TAG = "ShareUtils"
    }



}
