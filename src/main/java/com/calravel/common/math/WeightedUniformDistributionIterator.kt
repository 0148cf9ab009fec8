/*
 * Produces an endless stream of map keys whose running counts follow each key's share of the total
 * weight. On each next(), it computes every element's shortfall, which is its ideal count at this
 * step minus how often it has been returned so far. It then picks a candidate and refuses a
 * consecutive repeat once the current run would exceed the element's cluster limit. Construction
 * fixes the two strategy fields together: either a deterministic pick of the largest shortfall
 * with a ceiling limit, or an exponentially weighted random pick with a jittered limit.
 */
package com.calravel.common.math

import kotlin.math.ceil
import kotlin.math.exp
import kotlin.math.max
import kotlin.random.Random

internal class WeightedUniformDistributionIterator<T>(
    private val elementWeights: Map<T, Double>,
    randomizeElementSelection: Boolean,
) : Iterator<T> {

    private val weights: DoubleArray

    private val totalWeight: Double

    private val elements: List<T>

    private val elementsNumber: Int

    private val averageClusterSizes: DoubleArray

    private var stepCount: Int = 0

    private val actualClusterSizes: IntArray

    private var currentClusterLength = 0

    private var lastReturnedIndex = -1

    private val canAddWithoutExceedingClusterLimit: (Int) -> Boolean

    private val selectCandidate: (List<IndexedValue<Double>>) -> Int

    init {
        weights = elementWeights.values.toDoubleArray()
        totalWeight = weights.sum()
        elements = elementWeights.keys.toList()
        elementsNumber = elements.size
        // Expected run length of an element relative to the weight of all others, at least 1
        averageClusterSizes = DoubleArray(elementsNumber) { i ->
            val weight = weights[i]
            // With weights 3 and 1 this gives 3.0 and 1.0, because 1/3 is raised to 1.
            max(1.0, weight / (totalWeight - weight))
        }
        actualClusterSizes = IntArray(elementsNumber)

        canAddWithoutExceedingClusterLimit = if (randomizeElementSelection) {
            ::canAddWithoutExceedingLimitRng
        } else {
            ::canAddWithoutExceedingLimitStrict
        }

        selectCandidate = if (randomizeElementSelection) {
            ::selectByShortfallWeight
        } else {
            ::selectMostWanted
        }
    }

    /**
     * The stream never ends, so callers must bound how many items they take.
     */
    override fun hasNext(): Boolean = true

    override fun next(): T {
        stepCount++
        val index = chooseIndexByShortfall()
        actualClusterSizes[index]++
        if (index == lastReturnedIndex) {
            currentClusterLength++
        } else {
            currentClusterLength = 1
        }
        lastReturnedIndex = index
        return elements[index]
    }

    private fun idealCount(i: Int): Double = stepCount * weights[i] / totalWeight
    /**
     * At step 4 with weights 3 and 1, the ideal counts are 3.0 and 1.0, so having returned the
     * first element three times leaves both shortfalls at 0.
     */
    private fun shortfall(i: Int): Double = idealCount(i) - actualClusterSizes[i]

    private fun shortfalls(): List<IndexedValue<Double>> =
        List(elementsNumber) { i -> IndexedValue(i, shortfall(i)) }

    private fun chooseIndexByShortfall(): Int {
        val shortfalls = shortfalls()
        val candidateIndex = selectCandidate(shortfalls)

        if (candidateIndex != lastReturnedIndex) {
            return candidateIndex
        }

        // Consecutive repeat — check if we can allow it
        if (canAddWithoutExceedingClusterLimit(candidateIndex)) {
            return candidateIndex
        }

        // Block repeat: pick next best
        return selectCandidate(shortfalls.filter { it.index != candidateIndex })
    }

    @Suppress("MemberVisibilityCanBePrivate")
    internal fun selectMostWanted(candidates: List<IndexedValue<Double>>): Int =
        candidates.maxWith { a, b -> a.value.compareDouble(b.value) }.index

    @Suppress("MemberVisibilityCanBePrivate")
    internal fun selectByShortfallWeight(candidates: List<IndexedValue<Double>>): Int =
        candidates.weightedRandom(Random) { exp(1.0 * it.value) }.index

    @Suppress("MemberVisibilityCanBePrivate")
    internal fun canAddWithoutExceedingLimitStrict(index: Int): Boolean {
        val limit = ceil(averageClusterSizes[index]).toInt()
        // With a limit of 3, a run of length 2 may grow, but a run of length 3 is blocked.
        return currentClusterLength < limit
    }

    @Suppress("MemberVisibilityCanBePrivate")
    internal fun canAddWithoutExceedingLimitRng(index: Int): Boolean {
        val limit = averageClusterSizes[index]
        // nextDouble is below 1, so with a limit of 1.0 a repeat passes only when it draws exactly
        // 0, while with 2.5 and a run of 2 it passes about half the time.
        return currentClusterLength + Random.nextDouble() <= limit
    }
}

private fun <T> List<T>.weightedRandom(rng: Random, weightFn: (T) -> Double): T {
    val weights = map(weightFn)
    val totalWeight = weights.sum()
    val r = rng.nextDouble() * totalWeight

    var running = 0.0
    weights.forEachIndexed { i, w ->
        running += w
        if (r <= running) return this[i]
    }
    // This covers rounding, where r can exceed the final running sum.
    return last() // fallback
}

private fun Double.compareDouble(that: Double, epsilon: Double = 1e-4): Int {
    val diff = this - that
    return when {
        diff < -epsilon -> -1
        diff > epsilon -> 1
        else -> 0
    }
}
