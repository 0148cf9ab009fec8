/*
 * Parses one VAST 3.0 inline ad that has a linear creative and a companion banner, and checks the
 * fields Vast3 extracts. It then checks the HTML snippet built from the companion's static
 * resource, once from the parsed ad and once from the raw XML.
 */
package com.calravel.pma.core.vast

import com.calravel.pma.core.vast.Vast3.companions
import com.calravel.pma.core.vast.Vast3.linear
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class Vast3Test {
    /**
     * The companion's click-through holds an escaped ampersand and double quotes, so the snippet's
     * attribute escaping is exercised on values that were already entity-decoded.
     */
    private val vast = """
        <VAST version="3.0">
          <Ad id="ad-7">
            <InLine>
              <AdSystem>Stand-in</AdSystem>
              <AdTitle>Bakery spot</AdTitle>
              <Impression>https://ads.example.org/imp?id=7</Impression>
              <Creatives>
                <Creative>
                  <Linear>
                    <Duration>00:00:15.500</Duration>
                    <MediaFiles>
                      <MediaFile type="audio/mpeg" bitrate="128">https://ads.example.org/7.mp3</MediaFile>
                    </MediaFiles>
                  </Linear>
                </Creative>
                <Creative>
                  <CompanionAds>
                    <Companion width="300" height="250">
                      <StaticResource creativeType="image/png">https://ads.example.org/7.png</StaticResource>
                      <TrackingEvents><Tracking event="creativeView">https://ads.example.org/view?id=7</Tracking></TrackingEvents>
                      <CompanionClickThrough>https://bakery.example.org/?a=1&amp;b="2"</CompanionClickThrough>
                    </Companion>
                  </CompanionAds>
                </Creative>
              </Creatives>
            </InLine>
          </Ad>
        </VAST>
    """.trimIndent()

    @Test fun inlineAdWithLinearAndCompanion() {
        val ad = Vast3.parseXml(vast) as Vast3.VastInline
        assertEquals("ad-7", ad.adId)
        assertEquals("Bakery spot", ad.adTitle)
        assertEquals("https://ads.example.org/imp?id=7", ad.impression)
        val linear = ad.linear!!
        // The Duration text 00:00:15.500 in hours:minutes:seconds.millis form reads as 15 s plus
        // 500 ms.
        assertEquals(15.seconds + 500.milliseconds, linear.duration)
        // The bitrate attribute "128" comes out as the number 128.
        assertEquals(listOf(Vast3.MediaFile("https://ads.example.org/7.mp3", "audio/mpeg", "", 128)), linear.mediaFiles)
        val companion = ad.companions.single()
        assertEquals(300, companion.width)
        // creativeViewTrackinEvent holds the URL of the Tracking element whose event is
        // creativeView.
        assertEquals("https://ads.example.org/view?id=7", companion.creativeViewTrackinEvent)

        // The snippet shows the image, links it, tracks the view, and escapes the ad's values.
        val html = createHtmlSnippetFromVastStaticResource(ad)!!
        assertTrue(html, html.contains("src=\"https://ads.example.org/7.png\""))
        // The parser turns &amp; into &, then the snippet writes = as &#x3D;, & as &amp; and " as
        // &quot;. Decoding and then re-escaping are both checked.
        assertTrue(html, html.contains("href=\"https://bakery.example.org/?a&#x3D;1&amp;b&#x3D;&quot;2&quot;\""))
        // The view-tracking URL is placed as an image src, with its = escaped the same way.
        assertTrue(html, html.contains("src=\"https://ads.example.org/view?id&#x3D;7\""))
        // The overload that takes the raw XML string must give the very same snippet as the parsed
        // ad.
        assertEquals(html, createHtmlSnippetFromVastStaticResource(vast))
    }
}
