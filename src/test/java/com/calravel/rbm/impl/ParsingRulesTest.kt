/*
 * Calls the impl package's converters and parsing helpers directly, with no server, to pin down
 * how odd or unknown input is treated. It also reads one Underwriting document through Simple
 * XML's Persister, whose AnnotationStrategy routes @Convert-annotated fields through their
 * converters. The second test covers TimeUtils around midnight, its normalizing of minutes and its
 * ranges.
 */
package com.calravel.rbm.impl

import com.calravel.rbm.data.Codec
import com.calravel.rbm.data.DisplayMethod
import com.calravel.rbm.data.ElementOverlay
import com.calravel.rbm.data.NpDataFormat
import com.calravel.rbm.data.Program.ProgramGroupingStyle
import com.calravel.rbm.data.Underwriting
import java.util.Calendar
import java.util.Date
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.simpleframework.xml.convert.AnnotationStrategy
import org.simpleframework.xml.core.Persister

class ParsingRulesTest {

    @Test fun converters() {
        // Spaces and lowercase still give AAC, while a name with no matching Codec gives null.
        assertEquals(Codec.AAC, CodecConverter().parser(" aac "))
        assertNull(CodecConverter().parser("ogg"))
        assertEquals("BLOCKED", Codec.BLOCKED.toString())

        // serialized names, not constant names; unknown types stay UNKNOWN
        val overlayType = ElementOverlayTypeConverter()
        assertEquals(ElementOverlay.Type.SELECT_DISPLAY_METHOD, overlayType.deserialize("selectDisplayMethod"))
        assertEquals(ElementOverlay.Type.UNKNOWN, overlayType.deserialize("SELECT_DISPLAY_METHOD"))
        assertEquals(DisplayMethod.IN_NEWS_RIVER_LINK, DisplayMethodConverter().deserialize("InNewsRiverLink"))
        assertNull(DisplayMethodConverter().deserialize("Elsewhere"))
        // An unknown format gives NONE here, not null as with DisplayMethodConverter.
        assertEquals(NpDataFormat.NONE, NpDataFormatConverter().deserialize("Morse"))

        assertEquals(ProgramGroupingStyle.WEEK, ProgramGroupingStyleConverter.parse(" Week"))
        assertNull(StationOrderConverter().parser(""))
        assertNull(AirDateConverter().parser("May 6"))
        assertEquals("https://player.vimeo.com/video/76979871", VimeoIdToUrlConverter().parser("76979871"))
        assertNull(VimeoIdToUrlConverter().parser(" "))

        // pairs ordered by their second value; a repeated second value is dropped; bad syntax gives none
        assertEquals(listOf(7, 5), IntegerPairParser.parse("5-2, 7-1, 9-2"))
        // The trailing comma spoils the whole input, so even the valid 1-2 is not returned.
        assertEquals(emptyList<Int>(), IntegerPairParser.parse("1-2,"))

        val underwriting = Persister(AnnotationStrategy()).read(Underwriting::class.java,
            "<underwriting><campaign-name>c</campaign-name><allow-skip>true</allow-skip>" +
                "<start-campaign>2024-05-06T14:00:00Z</start-campaign><end-campaign>soon</end-campaign>" +
                "<preroll-type>Jingle</preroll-type></underwriting>")
        // 2024-05-06T14:00:00Z read as UTC, in epoch milliseconds.
        assertEquals(1715004000000L, underwriting.startCampaignDate!!.millis)
        // An unreadable end date gives the epoch, DateTime(0), rather than null.
        assertEquals(DateTime(0L), underwriting.endCampaignDate)
        assertEquals(Underwriting.PrerollType.Undefined, underwriting.prerollType)
    }

    @Test fun timeRules() {
        val day = TimeUtils.getDateFormat().parse("20240506")
        // With true, a midnight time counts as the end of the day and lands on the next date.
        assertEquals("20240507", TimeUtils.getOnlyDate(TimeUtils.toDate("12:00:00 AM", day, true)))
        assertEquals("20240506", TimeUtils.getOnlyDate(TimeUtils.toDate("12:00:00 AM", day, false)))

        // Seconds and milliseconds come from day, which the date-only parse leaves at zero, so
        // results compare on hour and minute alone.
        fun at(h: Int, m: Int): Date = Calendar.getInstance().apply { time = day; set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, m) }.time
        assertEquals(at(12, 45), TimeUtils.normalizeDate(at(12, 41)))
        assertEquals(at(12, 30), TimeUtils.normalizeDate(at(12, 40)))
        assertEquals(at(13, 0), TimeUtils.normalizeDate(at(12, 57)))
        // The end is earlier in the day than the start, so it counts as the next day: 23:30 to
        // 0:15 is 45 minutes.
        assertEquals(45, TimeUtils.getRangeInMinutes(at(23, 30), at(0, 15)))
        // 61 minutes give 2 hours: a started hour counts as a whole one.
        assertEquals(2, TimeUtils.getRangeInHours(at(10, 0), at(11, 1)))
    }
}
