/*
 * Builds the text and link for one share channel and hands them to that channel's ShareHandler.
 * Each instance pairs a set of string-resource templates with a function that produces the station
 * account name. shareFromPlayer picks between the live and on-demand paths. shareLiveAudio and
 * shareOnDemand fill the templates through ShareUtils, and each path ends in share, which only
 * delegates to the handler.
 */
package com.calravel.pma.feature.share.view

import android.content.Context
import android.text.Html

import com.calravel.App
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService
import com.calravel.pma.feature.nowplaying.entity.ShareNowPlayingSchedule
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station

class ShareMethod(
    private val messageTemplates: MessageTemplates,
    private val getStationAccount: (Station?) -> String,
    private val shareHandler: ShareHandler
) {
    /**
     * In live mode, when the program panel is off, the program name and URL come from
     * ShareNowPlayingSchedule through a callback. The share then happens only when that callback
     * runs. Outside live mode, segment must be non-null or this throws.
     */
    fun shareFromPlayer(context: Context, station: Station, segment: Segment?) {
        if (App.getAudioService().isLiveMode) {
            val song = PlaylistDatasource.getMostRecentSong(station.id)
            if (NowPlayingService.isProgramPanelEnabled(context)) {
                val programName = App.ctx()!!.nowPlaying().currentSong.value?.programName.orEmpty()
                shareLiveAudio(context, station, song, programName, station.url)
            } else {
                ShareNowPlayingSchedule.get { schedule ->
                    shareLiveAudio(context, station, song, schedule.programName, schedule.programUrl)
                }
            }
        } else {
            shareOnDemand(context, station, segment!!)
        }
    }

    fun shareLiveAudio(context: Context, station: Station, songInfo: SongInfo?, programName: String?, programUrl: String?) {
        // The caption depends on isValidToShowInPlaylist, but the URL template below depends only
        // on songInfo being non-null. So a song that is not valid to show gets the plain caption
        // together with the music URL template.
        val captionStringResId = if (PlaylistDatasource.isValidToShowInPlaylist(songInfo)) {
            messageTemplates.liveAudioMusicCaption
        } else {
            messageTemplates.liveAudioCaption
        }
        val messageTemplate = context.getString(captionStringResId)
        val message = ShareUtils.substituteVariables(messageTemplate, programName, null, getStationAccount(station), station.url, songInfo)

        val shareUrlTemplate = if (songInfo == null) {
            context.getString(messageTemplates.liveAudioShareUrl)
        } else {
            context.getString(messageTemplates.liveAudioMusicShareUrl)
        }
        val shareUrl = ShareUtils.processUrlTemplate(shareUrlTemplate, programUrl)

        share(context, message, shareUrl)
    }

    /**
     * Segment titles may contain HTML; fromHtml turns them into plain text before templating. A
     * segment with no program gives an empty program title.
     */
    fun shareOnDemand(context: Context, station: Station, segment: Segment) {
        shareOnDemand(
            context,
            station,
            title = Html.fromHtml(segment.title).toString(),
            programTitle = segment.program?.title.orEmpty(),
            linkToContent = segment.url,
            isVideo = segment.hasVideo()
        )
    }

    fun shareOnDemand(context: Context, station: Station?, title: String?, programTitle: String?, linkToContent: String?, isVideo: Boolean = false, message: String? = null) {
        // A supplied message is sent as it is, skipping the templates. Otherwise the template is
        // filled, and station may be null, in which case the account function receives null and
        // the url is null.
        if (message == null) {
            val captionStringResId = if (isVideo) messageTemplates.onDemandVideoCaption else messageTemplates.onDemandAudioCaption
            val messageTemplate = context.getString(captionStringResId)
            share(context, ShareUtils.substituteVariables(messageTemplate, programTitle, title, getStationAccount(station), station?.url, null), linkToContent)
        } else {
            share(context, message, linkToContent)
        }
    }

    fun share(context: Context, message: CharSequence?, url: String?) {
        shareHandler.share(context, message, url)
    }
}
