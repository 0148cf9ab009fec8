/*
 * Records when a large visual ad was shown and opens the preroll screen for video or full visual
 * ads. It also reports audio preroll impressions to analytics. showPreroll stores the play time
 * before starting PrerollActivity, and sendImpressionEvent works apart from it.
 */
package com.calravel.pma.feature.player.preroll;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.pra.metrics.google.UnderwritingOpParams;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Underwriting;
import com.calravel.utils.LogUtils;

public class PrerollHandler {

    private static final String TAG = PrerollHandler.class.getSimpleName();

    public void showPreroll(Station selectedStation, Underwriting underwriting) {
        LogUtils.d(TAG, "showPreroll " + underwriting);

        long currentTimeMillis = System.currentTimeMillis();

        // When the resource flag is set, the time is stored against the model's primary station,
        // so all streams share one time; otherwise each selected station keeps its own.
        boolean isFeatureEnabled = Res.bool(R.bool.underwritingReplayDelayAcrossAllStreams);
        if (isFeatureEnabled) {
            Station stationFromSettings = App.ctx().model().getPrimaryStation();
            App.getSettings().setLargeVisualPlayTime(stationFromSettings, currentTimeMillis);
        } else {
            App.getSettings().setLargeVisualPlayTime(selectedStation, currentTimeMillis);
        }

        boolean hasVideoPreroll = underwriting.hasVideoPreroll();
        boolean hasFullVisualAd = underwriting.hasFullVisualAd();
        underwriting.hasAudioPreroll();

        // An audio-only preroll opens no screen here, but its play time is still recorded.
        if (hasVideoPreroll || hasFullVisualAd) {
            PrerollActivity.starter(underwriting).start(App.ctx());
        }
    }

    public static void sendImpressionEvent(Underwriting underwriting, Station station) {
        App.ctx().metrics().analytics().underwritingImpression(createAudioUnOpParams(underwriting, station));
    }

    //FIXME: values are hardcoded.
    private static UnderwritingOpParams createAudioUnOpParams(Underwriting underwriting, Station station) {
        // Type, live flag and swipe direction are constants, so every impression is reported as an
        // audio preroll from the live audio panel.
        return
            new UnderwritingOpParams(
                /* stationId */ String.valueOf(station.getId()),
                /* stationName */ station.getName(),
                /* underwritingId */ String.valueOf(underwriting.getUnderwritingId()),
                /* underwritingName */ underwriting.getCampaignName(),
                /* underwritingType */ "Audio_Pre",
                /* underwritingCategory */ null,
                /* liveHls */ "Live",
                /* swipeDirection */ "Audio_Panel",
                /* progId */ null);
    }
}
