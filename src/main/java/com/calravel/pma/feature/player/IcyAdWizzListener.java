/*
 * Turns ICY stream metadata into ad notifications. Each metadata map is checked for an ad flag,
 * and then a duration and an ad context are read from it. The stored callback receives both only
 * when the context is non-empty, and no other state is kept between events.
 */
package com.calravel.pma.feature.player;

import com.calravel.player.stream.icy.IcyMetadata;
import com.calravel.player.stream.icy.OnIcyMetadataListener;
import com.calravel.utils.LogUtils;

import java.util.Map;

public class IcyAdWizzListener implements OnIcyMetadataListener {
    private static final String TAG = "IcyMetadataListener";
    private static final String ICY_TAG_ADW_AD = "adw_ad";
    private static final String ICY_TAG_DURATION_MILLISECONDS = "durationMilliseconds";
    private static final String ICY_TAG_ADSWIZZCONTEXT = "adswizzContext";
    private final OnAdWizzFoundListener mOnAdWizzFoundListener;
    private static final String ICY_TAG_METADATA = "metadata";


    public IcyAdWizzListener(OnAdWizzFoundListener onAdWizzFoundListener) {
        mOnAdWizzFoundListener = onAdWizzFoundListener;
    }

    @Override
    public void onMetadata(IcyMetadata icyMetadata) {
        processingAdWizz(icyMetadata);
    }

    private void processingAdWizz(IcyMetadata icyMetadata) {
        Map<String, String> metaData = icyMetadata.data;

        if (isAdWizzEnabled(metaData)) {
            // Integer division truncates to whole seconds, so 2500 ms becomes 2, and a missing or
            // unparsable duration gives 0.
            int duration = getDurationMillis(metaData) / 1000;
            String adwizzContext = getAdwizzContext(metaData);

            // An ad with no context is dropped even when the flag is set.
            if (!adwizzContext.isEmpty()) {
                mOnAdWizzFoundListener.onAdWizzFound(duration, adwizzContext);
            }
        }
    }

    private static boolean isAdWizzEnabled(Map<String, String> metadata) {
        final String enabled = metadata.get(ICY_TAG_ADW_AD);
        // Boolean.parseBoolean accepts only "true" in any letter case, so "1" or "yes" leave ads
        // off.
        return enabled != null && Boolean.parseBoolean(enabled);
    }

    private static String getAdwizzContext(Map<String, String> metaData) {
        String adswizzContext = metaData.get(ICY_TAG_ADSWIZZCONTEXT);
        if (adswizzContext != null) {
            return adswizzContext;
        }
        // This falls back to a generic metadata value of the form "adswizzContext=<value>".
        // substring(15) skips exactly that 15-character prefix, so "adswizzContext=abc" gives
        // "abc", and anything else gives "".
        String metadata = metaData.get(ICY_TAG_METADATA);
        return (metadata != null && metadata.startsWith("adswizzContext=")) ? metadata.substring(15) : "";
    }

    private static int getDurationMillis(Map<String, String> metaData) {
        String durationMillis = metaData.get(ICY_TAG_DURATION_MILLISECONDS);
        int duration = 0;
        if (durationMillis != null) {
            try {
                duration = Integer.parseInt(durationMillis);
            } catch (NumberFormatException e) {
                LogUtils.w(TAG, "Error parsing durationMilliseconds", e);
            }
        }
        return duration;
    }

    public interface OnAdWizzFoundListener {
        void onAdWizzFound(int duration, String adwizzContext);
    }
}
