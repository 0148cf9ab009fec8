/*
 * Defines five ready-made ShareMethod instances, one per channel. Each wires that channel's six
 * caption and URL string resources, an account-name function, and a ShareHandler. Email, SMS and
 * generic all use the same account function. Twitter and Facebook first prefer the station's own
 * account on that network. The instances are created once with the object and shared by every
 * caller, such as ShareDialogHelper's mapping from ShareType.
 */
package com.calravel.pma.feature.share.view

import com.calravel.R
import com.calravel.rbm.data.Station

object ShareMethods {
    /**
     * Uses the Twitter account lookup, so messages name the station's Twitter account whenever it
     * has a non-empty one.
     */
    @JvmField
    val TWITTER = ShareMethod(
        MessageTemplates(
            liveAudioCaption = R.string.shareCaptionTwitter_liveAudio,
            liveAudioShareUrl = R.string.shareCaptionTwitter_liveAudio_shareUrl,
            liveAudioMusicCaption = R.string.shareCaptionTwitter_liveAudioMusic,
            liveAudioMusicShareUrl = R.string.shareCaptionTwitter_liveAudioMusic_shareUrl,
            onDemandAudioCaption = R.string.shareCaptionTwitter_onDemandAudio,
            onDemandVideoCaption = R.string.shareCaptionTwitter_onDemandVideo
        ),
        getStationAccount = ::getStationAccountForTwitter,
        shareHandler = ShareHandlerTwitter()
    )

    @JvmField
    val EMAIL = ShareMethod(
        MessageTemplates(
            liveAudioCaption = R.string.shareCaptionEmail_liveAudio,
            liveAudioShareUrl = R.string.shareCaptionEmail_liveAudio_shareUrl,
            liveAudioMusicCaption = R.string.shareCaptionEmail_liveAudioMusic,
            liveAudioMusicShareUrl = R.string.shareCaptionEmail_liveAudioMusic_shareUrl,
            onDemandAudioCaption = R.string.shareCaptionEmail_onDemandAudio,
            onDemandVideoCaption = R.string.shareCaptionEmail_onDemandVideo
        ),
        getStationAccount = ::getStationAccountGeneric,
        shareHandler = ShareHandlerEmail()
    )

    @JvmField
    val SMS = ShareMethod(
        MessageTemplates(
            liveAudioCaption = R.string.shareCaptionSms_liveAudio,
            liveAudioShareUrl = R.string.shareCaptionSms_liveAudio_shareUrl,
            liveAudioMusicCaption = R.string.shareCaptionSms_liveAudioMusic,
            liveAudioMusicShareUrl = R.string.shareCaptionSms_liveAudioMusic_shareUrl,
            onDemandAudioCaption = R.string.shareCaptionSms_onDemandAudio,
            onDemandVideoCaption = R.string.shareCaptionSms_onDemandVideo
        ),
        getStationAccount = ::getStationAccountGeneric,
        shareHandler = ShareHandlerSms()
    )

    /**
     * Uses the Facebook account lookup, which prefers a non-empty facebookAccount over the url.
     */
    @JvmField
    val FACEBOOK = ShareMethod(
        MessageTemplates(
            liveAudioCaption = R.string.shareCaptionFacebook_liveAudio,
            liveAudioShareUrl = R.string.shareCaptionFacebook_liveAudio_shareUrl,
            liveAudioMusicCaption = R.string.shareCaptionFacebook_liveAudioMusic,
            liveAudioMusicShareUrl = R.string.shareCaptionFacebook_liveAudioMusic_shareUrl,
            onDemandAudioCaption = R.string.shareCaptionFacebook_onDemandAudio,
            onDemandVideoCaption = R.string.shareCaptionFacebook_onDemandVideo
        ),
        getStationAccount = ::getStationAccountForFacebook,
        shareHandler = ShareHandlerFacebook()
    )

    @JvmField
    val GENERIC = ShareMethod(
        MessageTemplates(
            liveAudioCaption = R.string.shareCaptionGeneric_liveAudio,
            liveAudioShareUrl = R.string.shareCaptionGeneric_liveAudio_shareUrl,
            liveAudioMusicCaption = R.string.shareCaptionGeneric_liveAudioMusic,
            liveAudioMusicShareUrl = R.string.shareCaptionGeneric_liveAudioMusic_shareUrl,
            onDemandAudioCaption = R.string.shareCaptionGeneric_onDemandAudio,
            onDemandVideoCaption = R.string.shareCaptionGeneric_onDemandVideo
        ),
        getStationAccount = ::getStationAccountGeneric,
        shareHandler = ShareHandlerGeneric()
    )

    /**
     * Fallback order: a null station gives an empty string, then a non-empty url is used,
     * otherwise the name. For example, url="" and name="X" gives "X".
     */
    private fun getStationAccountGeneric(station: Station?): String {
        return when {
            station == null -> ""
            // The !! holds because emptyToNull has just confirmed the value is non-null.
            station.url.emptyToNull() != null -> station.url!!
            else -> station.name
        }
    }

    /**
     * Works like the generic lookup but checks twitterAccount first. An empty string counts as
     * missing, so twitterAccount="" falls through to the url.
     */
    private fun getStationAccountForTwitter(station: Station?): String {
        return when {
            station == null -> ""
            station.twitterAccount.emptyToNull() != null -> station.twitterAccount!!
            station.url.emptyToNull() != null -> station.url!!
            else -> station.name
        }
    }

    /**
     * Works like the generic lookup but checks facebookAccount first, with empty values treated as
     * missing.
     */
    private fun getStationAccountForFacebook(station: Station?): String {
        return when {
            station == null -> ""
            station.facebookAccount.emptyToNull() != null -> station.facebookAccount!!
            station.url.emptyToNull() != null -> station.url!!
            else -> station.name
        }
    }

    /**
     * Treats null and "" alike, so each when branch falls through in both cases.
     */
    private fun String?.emptyToNull(): String? {
        return if (this.isNullOrEmpty()) null else this
    }
}
