// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3:interactivemedia): see AdEvent.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    AdPodInfo getAdPodInfo();
}
