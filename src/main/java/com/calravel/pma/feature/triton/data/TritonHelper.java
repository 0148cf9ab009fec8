/*
 * Turns Triton sideband ad metadata and its HTML into an Underwriting that holds one "FullMedium"
 * visual ad. The result is empty when the metadata has no parameters or a zero cue duration. The
 * cue duration is treated as milliseconds and becomes the display time in seconds.
 * setupAnalyticExtra then names the campaign and fills the extras.
 */
package com.calravel.pma.feature.triton.data;

import com.annimon.stream.Optional;
import com.calravel.R;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.triton.entity.SidebandMetadata;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Underwriting;
import com.calravel.rbm.data.VisualAd;

import java.util.ArrayList;
import java.util.List;

public class TritonHelper {
    public static Optional<Underwriting> createUnderwriting(SidebandMetadata sidebandMetadata, String html, Station station) {
        if (sidebandMetadata.parameters == null) {
            return Optional.empty();
        }

        int duration = LangUtils.intValue(sidebandMetadata.parameters.cue_time_duration);

        if (LangUtils.intValue(duration) == 0) {
            return Optional.empty();
        }

        Underwriting ad = new Underwriting();

        List<VisualAd> l = new ArrayList<>();
        VisualAd visualAd = new VisualAd();

        visualAd.setRawHtml(html);
        visualAd.setStyle("FullMedium");

        visualAd.setWidth(0);
        visualAd.setHeight(0);

        l.add(visualAd);

        ad.setVisualAds(l);


        // Integer division truncates, so 15500 ms becomes 15 seconds and 999 ms becomes 0.
        ad.setDisplayDuration((int) (duration / 1000L));
        ad.setAllowSkip(Res.bool(R.bool.triton_displaySkipButton));

        setupAnalyticExtra(ad, sidebandMetadata, station);
        return Optional.of(ad);
    }


    private static void setupAnalyticExtra(Underwriting ad, SidebandMetadata sidebandMetadata, Station station) {
        // Depends on createUnderwriting having put exactly one visual ad in the list. The ad-level
        // extras take station data when a station is given; otherwise the visual ad's extras are
        // filled from the ad.
        VisualAd visualAd = ad.getVisualAds().get(0);

        String title = "Triton AdId: " + sidebandMetadata.parameters.ad_id;
        ad.setCampaignName(title);

        if (null != station) {
            ad.getExtras().fill(station);
        } else {
            visualAd.extras().fill(ad);
        }

        // The underwritingId reuses the campaign title, for example "Triton AdId: 42".
        visualAd.extras().underwritingId = title;
    }
}
