/*
 * Tracks which underwriting banner is live for the selected station, and builds AdsWizz
 * underwriting from resource-configured zones. refreshLiveUnderwriting caches both the regular
 * banner and any AdsWizz underwriting stored for the station, and getLiveBannerUnderwriting picks
 * one of them according to two boolean resources. setAdswizzUnderwriting stores per-station
 * AdsWizz underwriting and notifies observers of updates. The static helpers build the banner set
 * and AdsWizz URLs, and decide whether a large visual may replay based on the last play time.
 */
package com.calravel.component;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.SparseArray;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.lang.LangUtils;
import com.calravel.messaging.GoogleServices;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Underwriting;
import com.calravel.rbm.data.VisualAd;
import com.calravel.rbm.data.extra.ExtrasService;
import com.calravel.rbm.impl.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class UnderwritingManager
{

    private static final String TAG = UnderwritingManager.class.getSimpleName();
    /**
     * True only when both AdsWizz resource flags are set; it then makes the AdsWizz underwriting
     * the live banner.
     */
    private final boolean showAdswizz;
    private Underwriting liveBannerUnderwriting;
    private Underwriting adwizzUnderwriting;
    /**
     * AdsWizz underwriting keyed by station id, filled by setAdswizzUnderwriting and read by
     * refreshLiveUnderwriting.
     */
    private final SparseArray<Underwriting> adswizzUnderwritings;
    private final Observable updates = new Observable()
    {
        @Override
        public void notifyObservers()
        {
            // Observable delivers notifications only after setChanged, so calling it here lets a
            // plain notifyObservers call reach observers every time.
            setChanged();
            super.notifyObservers();
        }
    };

    public UnderwritingManager(Context context)
    {
        Resources resources = context.getResources();
        showAdswizz = resources.getBoolean(R.bool.streamMetadataAdWizz)
                && resources.getBoolean(R.bool.streamMetadataAdWizzDisplayFixedTopBanner);

        adswizzUnderwritings = new SparseArray<>();
    }

    public void refreshLiveUnderwriting(Station station)
    {
        liveBannerUnderwriting = UnderwritingManagerHelper.getNextBannerUnderwriting(station);
        // Null when no AdsWizz underwriting has been stored for this station.
        adwizzUnderwriting = adswizzUnderwritings.get(station.getId());
    }

    public Underwriting getLiveBannerUnderwriting()
    {
        // Either choice can be null, before refreshLiveUnderwriting runs or when nothing is stored
        // for the station.
        return showAdswizz ? adwizzUnderwriting : liveBannerUnderwriting;
    }

    public Underwriting getSegmentBannerUnderwriting(){
        Station station = App.ctx().model().getLiveSelectedStation();
        Underwriting segmentBanner = liveBannerUnderwriting;
        // Falls back to the live selected station's next banner only when none has been cached by
        // refreshLiveUnderwriting.
        if(segmentBanner == null && station != null) {
            segmentBanner = UnderwritingManagerHelper.getNextBannerUnderwriting(station);
        }
        return segmentBanner;
    }

    public void setAdswizzUnderwriting(Station st, Underwriting underwriting)
    {
        // Storing does not change the cached adwizzUnderwriting; it is picked up on the next
        // refreshLiveUnderwriting for that station.
        adswizzUnderwritings.put(st.getId(), underwriting);
        updates.notifyObservers();
    }

    public Observable getUpdates()
    {
        return updates;
    }


    public static Underwriting createAdWizzUnderwriting(
            int defaultBannerDuration,
            String adWizzContext,
            Station station,
            Resources res,
            String adListenerId)
    {
        // urls format:
        // station_id, fullmedium_zone_id, leaderboard_zone_id
        String[] adZones = res.getStringArray(R.array.streamMetadataAdWizzArray);
        // Each URL is built as baseUrl?zoneid=Z&context=C&cb=S&listenerId=L, where S is the
        // current time in whole seconds.
        String baseUrl = res.getString(R.string.streamMetadataAdWizzBaseUrl);

        // These stay 0 when no configured entry matches the station id.
        int fullmediumZoneId = 0;
        int leaderboardZoneId = 0;

        // search zones for the station
        for (String zones : adZones)
        {
            if (LangUtils.isEmpty(zones))
            {
                continue;
            }
            String[] parts = zones.split(",");
            if (LangUtils.isEmpty(parts))
            {
                continue;
            }

            try
            {
                // Only the first entry whose leading id equals the station id is used.
                if (Integer.parseInt(parts[0]) == station.getId())
                {
                    fullmediumZoneId = Integer.parseInt(parts[1]);
                    leaderboardZoneId = Integer.parseInt(parts[2]);
                    break;
                }
            }
            catch (NumberFormatException ex)
            {
                // A malformed entry is reported and skipped, and the search goes on with the next
                // one.
                GoogleServices.reportCrash(ex);
            }
        }

        StringBuilder fullMediumUrl = new StringBuilder();

        fullMediumUrl.append(baseUrl).append("?zoneid=").append(fullmediumZoneId);
        fullMediumUrl.append("&context=").append(adWizzContext);

        String timestamp = "&cb=" + (System.currentTimeMillis() / 1000);
        fullMediumUrl.append(timestamp);

        fullMediumUrl.append("&listenerId=").append(adListenerId);

        StringBuilder leaderBoardUrl = new StringBuilder();
        leaderBoardUrl.append(baseUrl).append("?zoneid=").append(leaderboardZoneId);
        leaderBoardUrl.append("&context=").append(adWizzContext);

        // The cache-buster value is read again here, so it can differ by a second from the one in
        // the full medium URL.
        timestamp = "&cb=" + (System.currentTimeMillis()/ 1000);
        leaderBoardUrl.append(timestamp);

        leaderBoardUrl.append("&listenerId=").append(adListenerId);

        Log.i("AdWizz", "AdWizz leaderboard URL: " + leaderBoardUrl);
        Log.i("AdWizz", "AdWizz Large Visual URL: " + fullMediumUrl);

        // Capacity 9 fits the eight banners from createBanners plus the full medium ad.
        List<VisualAd> visualAds = new ArrayList<>(9);
        visualAds.addAll(createBanners(leaderBoardUrl.toString()));

        visualAds.add(createAd(fullMediumUrl.toString(), "FullMedium",
                null, 0, 0));

        Underwriting underwriting = new Underwriting();
        underwriting.setAllowSkip(false);
        underwriting.setDisplayDuration(defaultBannerDuration);
        underwriting.setVisualAds(visualAds);
        // Both zone ids are passed on, including 0 when no zone was found.
        ExtrasService.setupAdsWizzAllInfo(station, underwriting, adWizzContext, fullmediumZoneId, leaderboardZoneId);

        return underwriting;
    }

    private static List<VisualAd> createBanners(String bannerURL)
    {
        ArrayList<VisualAd> lst = new ArrayList<>(8);
        // Three styles by two orientations give six 640 by 100 banners; the two extra-large ones
        // make eight.
        String[] styles = {"BannerSmall", "BannerMedium", "BannerLarge"};
        String[] ors = {Underwriting.LANDSCAPE, Underwriting.PORTRAIT};
        for (String style : styles) {
            for (String or : ors) {
                lst.add(createAd(bannerURL, style, or, 640, 100));
            }
        }
        lst.add(createAd(bannerURL, "BannerXLarge", Underwriting.PORTRAIT, 1536, 100));
        lst.add(createAd(bannerURL, "BannerXLarge", Underwriting.LANDSCAPE, 2048, 100));
        return lst;
    }

    private static VisualAd createAd(String visualUrl, String visualAdStyle, String visualAdOrientation,
                                     int width, int height)
    {
        VisualAd visualAd = new VisualAd();
        visualAd.setVisualUrl(visualUrl);
        visualAd.setStyle(visualAdStyle);
        visualAd.setOrientation(visualAdOrientation);
        visualAd.setWidth(width);
        visualAd.setHeight(height);
        return visualAd;
    }

    public static boolean isNeedToReplayUnderwriting(Station station)
    {
        boolean result = true;
        if (station == null)
        {
            // With no station there is no play time to check, so replay is allowed.
            return result;
        }
        if (Res.bool(R.bool.underwritingReplayDelayAcrossAllStreams))
        {
            // With the across-all-streams flag set, the primary station's last play time and delay
            // are used, whatever station was passed.
            station = App.ctx().model().getPrimaryStation();
        }
        long lastPlayTime = App.getSettings().getLargeVisualPlayTime(station);
        long underwritingReplayDelay = TimeUtils.minutes(station.getReplayUnderwritingDelay());
        // Replay is refused while the time since the last large visual play is below the station's
        // delay. For example, a delay of 5 is turned into a duration by TimeUtils.minutes(5), and
        // a smaller pastFrom value gives false.
        if (TimeUtils.pastFrom(lastPlayTime) < underwritingReplayDelay)
        {
            result = false;
        }
        return result;
    }
}
