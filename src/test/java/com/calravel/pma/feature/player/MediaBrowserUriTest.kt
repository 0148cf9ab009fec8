/*
 * Turns media browser ids into calls on a mapping through ServiceMethod, which is built by
 * reflection from each interface method. List methods echo their arguments so the result shows
 * which method ran and in what argument order. Play methods return Runnables that log to calls
 * once run. The test also checks the path template derived for a method.
 */
package com.calravel.pma.feature.player

import android.net.Uri
import com.calravel.pma.feature.player.service.common.BrowserUriRequestMapping
import com.calravel.pma.feature.player.service.dispatcher.ServiceMethod
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Media browser ids are URIs; their numbers and search query become the mapping method's arguments. */
@RunWith(RobolectricTestRunner::class)
class MediaBrowserUriTest {
    /**
     * This list is filled only when a returned Runnable is run, not when the method is mapped.
     */
    private val calls = mutableListOf<String>()

    /**
     * Each method spells out its arguments in its result, so a swapped station and program number
     * would show in the assertion.
     */
    private val mapping = object : BrowserUriRequestMapping<String> {
        override fun root() = listOf("root")
        override fun empty() = emptyList<String>()
        override fun live() = listOf("live")
        override fun playStation(stationId: Int) = Runnable { calls += "station $stationId" }
        override fun ondemand() = listOf("ondemand")
        override fun programs(stationId: Int) = listOf("programs of $stationId")
        override fun program(stationId: Int, programId: Int) = listOf("program $programId of $stationId")
        override fun playSegment(stationId: Int, programId: Int, segmentId: Int) =
            Runnable { calls += "segment $segmentId of $programId of $stationId" }
        override fun playForSearch(q: String) = Runnable { calls += "search $q" }
    }

    /**
     * Finds the interface method by name, builds its ServiceMethod, and applies it to the mapping
     * with the parsed URI. The !! makes the test fail at once if no ServiceMethod can be built.
     */
    private fun call(name: String, uri: String): Any? {
        val method = BrowserUriRequestMapping::class.java.methods.first { it.name == name }
        return ServiceMethod.fromMethod(method)!!.apply(mapping, Uri.parse(uri))
    }

    @Test
    fun uriNumbersAndQueryBecomeTheArguments() {
        val base = BrowserUriRequestMapping.BASE_URI
        // In /3/5 the numbers fill the parameters in order, giving stationId 3 and programId 5.
        assertEquals(listOf("program 5 of 3"), call("program", "$base/root/ondemand/3/5"))
        assertEquals(listOf("programs of 12"), call("programs", "$base/root/ondemand/12"))
        (call("playSegment", "$base/root/ondemand/3/5/8") as Runnable).run()
        (call("playStation", "$base/root/live/7") as Runnable).run()
        (call("playForSearch", "${BrowserUriRequestMapping.URI_SEARCH}?q=barn%20dance") as Runnable).run()
        // The order matches the order in which the Runnables were run. The %20 in the query comes
        // back as a space.
        assertEquals(listOf("segment 8 of 5 of 3", "station 7", "search barn dance"), calls)
        // Each numeric path slot of the program method shows as '#' in the template.
        assertEquals(
            "/root/ondemand/#/#",
            ServiceMethod.fromMethod(BrowserUriRequestMapping::class.java.methods.first { it.name == "program" })!!.uriPathTemplate
        )
    }
}
