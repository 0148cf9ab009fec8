// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3:interactivemedia): see AdEvent.
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {
    /** Seconds into the content: 0 for a pre-roll, -1 for a post-roll. */
    double getTimeOffset();
}
