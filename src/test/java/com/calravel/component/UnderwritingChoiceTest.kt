/*
 * Checks how UnderwritingManagerHelper chooses among a station's underwritings: weighted random
 * banners, the preroll pick and lookup by id. Each underwriting is read from XML by a Simple XML
 * Persister with an AnnotationStrategy. The builder leaves out optional elements whose arguments
 * are null, so the choices see missing frequency, preroll or visual ads.
 */
package com.calravel.component

import com.calravel.rbm.data.Station
import com.calravel.rbm.data.Underwriting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.simpleframework.xml.convert.AnnotationStrategy
import org.simpleframework.xml.core.Persister

class UnderwritingChoiceTest {

    /**
     * Frequency, preroll and visual-ad elements appear only when given. The end date defaults far
     * in the future, so the campaign counts as active unless an earlier end is passed.
     */
    private fun underwriting(id: String, frequency: Int?, style: String?, preroll: String? = null,
                             end: String = "2099-12-31T23:59:59Z"): Underwriting =
        Persister(AnnotationStrategy()).read(Underwriting::class.java,
            "<underwriting><underwriting-id>$id</underwriting-id><campaign-name>c-$id</campaign-name><allow-skip>true</allow-skip>" +
                (frequency?.let { "<frequency>$it</frequency>" } ?: "") +
                "<start-campaign>2020-01-01T00:00:00Z</start-campaign><end-campaign>$end</end-campaign>" +
                (preroll?.let { "<preroll-type>Audio</preroll-type><preroll-url>$it</preroll-url>" } ?: "") +
                (style?.let { "<visual-ads><visual-ad><style>$it</style><visual-url>/ad-$id.png</visual-url></visual-ad></visual-ads>" } ?: "") +
                "</underwriting>")

    @Test fun bannersByWeightAmongActiveOnes() {
        val station = Station().apply {
            id = 77
            underwritings = listOf(
                underwriting("light", 1, "BannerSmall"),
                underwriting("heavy", 3, "BannerLarge"),
                underwriting("audio", 5, null, preroll = "/preroll.mp3"),
                underwriting("ended", 9, "BannerSmall", end = "2021-01-01T00:00:00Z"))
        }
        // Takes 400 draws. "audio" has no visual ad and "ended" is past its end date, so neither
        // can be picked. With weights 1 and 3, heavy is expected about 300 times, and the range
        // 270..330 allows for the randomness.
        val counts = (1..400).map { UnderwritingManagerHelper.getNextBannerUnderwriting(station)!!.underwritingId }
            .groupingBy { it }.eachCount()
        // only the active banners, three heavy ones for each light one
        assertEquals(setOf("light", "heavy"), counts.keys)
        assertTrue(counts.toString(), counts.getValue("heavy") in 270..330)

        // The audio underwriting is the only one with a preroll, so it is the preroll pick.
        assertEquals("audio", UnderwritingManagerHelper.getNextPrerollUnderwriting(station)!!.underwritingId)
        assertEquals("heavy", UnderwritingManagerHelper.getActiveUnderwritingById(station, "heavy")!!.underwritingId)
        // Lookup by id still checks the campaign dates, so the ended underwriting gives null.
        assertNull(UnderwritingManagerHelper.getActiveUnderwritingById(station, "ended"))
    }
}
