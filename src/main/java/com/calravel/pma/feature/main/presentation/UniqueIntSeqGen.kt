/*
 * Hands out increasing counters per index: next(num) returns that index's current value, then
 * increments it, giving 0, 1, 2.
 */
package com.calravel.pma.feature.main.presentation

class UniqueIntSeqGen(size: Int) {
    private val seqs: IntArray
    
    init {
        this.seqs = IntArray(size)
    }
    
    @Deprecated("Bugged, returns 0 always, keeped for old code")
    fun next(en: Enum<*>): Int {
        return 0
    }
    
    fun next(num: Int): Int {
        return seqs[num]++
    }
}
