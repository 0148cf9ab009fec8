package com.calravel.pma.feature.share.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import com.calravel.App
import com.calravel.pma.feature.share.view.ShareDialogHelper.ShareType

/**
 * The player's row of share buttons, one per share method of the share menu: each shares what
 * the player plays (the live song or program, or the on-demand segment).
 */
class SharePanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        for (item in ShareUtils.loadItems(context, null)) {
            addView(Button(context).apply {
                text = item.title
                isAllCaps = false
                setOnClickListener { share(item.shareType) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    private fun share(type: ShareType) {
        val player = App.getAudioService()
        val station = player.station ?: return
        type.shareMethod().shareFromPlayer(context, station, if (player.isLiveMode) null else player.segment)
    }
}

/**
 * The method that shares a message for this type; bookmarks have none.
 */
internal fun ShareType.shareMethod(): ShareMethod = when (this) {
    ShareType.EMAIL_TYPE -> ShareMethods.EMAIL
    ShareType.SMS_TYPE -> ShareMethods.SMS
    ShareType.TWITTER_TYPE -> ShareMethods.TWITTER
    ShareType.FACEBOOK_TYPE -> ShareMethods.FACEBOOK
    ShareType.GENERIC_TYPE -> ShareMethods.GENERIC
    ShareType.BOOKMARK_TYPE -> throw IllegalStateException("Unsupported share method")
}
