/*
 * Checks two groups of helpers by their observable output. First, the weighted pick iterator: in
 * strict mode (randomize = false) each key's share matches its weight exactly and runs stay short;
 * in random mode shares land near the weights; keys with zero or negative weight never appear.
 * Second, the three necklace generators must give the same set of canonical strings.
 */
package com.calravel.common

import com.calravel.common.math.necklace.fixedContentNecklacesProceduralV1
import com.calravel.common.math.weightedUniformDistribution
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import com.calravel.common.math.necklace.funver1.cycles as cyclesV1
import com.calravel.common.math.necklace.funver2.cycles as cyclesV2

class MathRulesTest {
    /**
     * Reads exactly n items with next(), so an iterator that runs out early makes the test fail
     * instead of returning a shorter list.
     */
    private fun <T> Iterator<T>.take(n: Int) = List(n) { next() }

    /**
     * Marks matching picks as x and all others as space, then takes the longest x stretch. For
     * example, a,a,b,a becomes "xx x", which gives a maximum run of 2.
     */
    private fun maxRun(items: List<String>, item: String) =
        items.joinToString("") { if (it == item) "x" else " " }.split(" ").maxOf { it.length }

    @Test
    fun strictDistributionFollowsWeightsAndLimitsRuns() {
        val picks = mapOf("a" to 3.0, "b" to 1.0, "zero" to 0.0).weightedUniformDistribution(randomize = false).take(400)
        // Weights 3 and 1 over 400 picks give exact counts of 300 and 100. No more than three a's
        // appear in a row, and b's never repeat back to back.
        assertEquals(300, picks.count { it == "a" })
        assertEquals(100, picks.count { it == "b" })
        assertTrue(maxRun(picks, "a") <= 3)
        assertEquals(1, maxRun(picks, "b"))
        assertFalse("zero" in picks)
    }

    @Test
    fun randomizedDistributionKeepsSharesNearWeights() {
        val picks = mapOf("a" to 1.0, "b" to 2.0, "c" to 5.0).weightedUniformDistribution().take(8000)
        // Weights 1, 2 and 5 sum to 8, so 8000 picks should give about 1000, 2000 and 5000, each
        // within 80.
        assertEquals(1000.0, picks.count { it == "a" }.toDouble(), 80.0)
        assertEquals(2000.0, picks.count { it == "b" }.toDouble(), 80.0)
        assertEquals(5000.0, picks.count { it == "c" }.toDouble(), 80.0)
    }

    @Test
    fun degenerateWeightsGiveEmptyOrConstantIterators() {
        assertFalse(mapOf("a" to 0.0).weightedUniformDistribution().hasNext())
        // A negative weight is dropped like a zero, so only a is left and it repeats forever.
        assertEquals(listOf("a", "a", "a"), mapOf("a" to 2.0, "b" to -1.0).weightedUniformDistribution().take(3))
    }

    @Test
    fun necklaceGeneratorsAgree() {
        val content = mapOf('a' to 2, 'b' to 2, 'c' to 1)
        // Sets ignore the order and duplicates, so only the generated necklace strings are
        // compared.
        val procedural = fixedContentNecklacesProceduralV1(content).map { it.joinToString("") }.toSet()
        // The functional generators build each necklace back to front.
        val v1 = cyclesV1(content.toList()).map { it.reversed().joinToString("") }.toSet()
        val v2 = cyclesV2(content.toList()).map { it.reversed().joinToString("") }.toSet()
        // 5!/(2!2!1!) = 30 arrangements, 5 rotations each.
        assertEquals(6, procedural.size)
        assertEquals(procedural, v1)
        assertEquals(procedural, v2)
        // Each is the least of its rotations.
        procedural.forEach { s -> assertEquals(s, s.indices.minOf { s.substring(it) + s.substring(0, it) }) }
    }
}
