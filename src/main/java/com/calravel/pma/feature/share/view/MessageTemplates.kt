package com.calravel.pma.feature.share.view

import androidx.annotation.StringRes

/**
 * One channel's caption and share URL templates (string resources with %% placeholders).
 */
class MessageTemplates(
    @StringRes val liveAudioCaption: Int,
    @StringRes val liveAudioShareUrl: Int,
    @StringRes val liveAudioMusicCaption: Int,
    @StringRes val liveAudioMusicShareUrl: Int,
    @StringRes val onDemandAudioCaption: Int,
    @StringRes val onDemandVideoCaption: Int,
)
