// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3:interactivemedia), which no
// registry here serves: the members the app calls. No ads are fetched, so no event is ever made.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    Ad getAd();

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    enum AdEventType {
        STARTED, SKIPPED, CLICKED
    }
}
