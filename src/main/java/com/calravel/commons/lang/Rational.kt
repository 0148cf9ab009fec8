package com.calravel.commons.lang

/**
 * A fraction [numerator] / [denominator], kept exact until it is converted.
 */
class Rational(val numerator: Int, val denominator: Int) {
    init {
        // A zero denominator throws IllegalArgumentException at construction.
        require(denominator != 0) { "Denominator is 0" }
    }

    /**
     * Not reduced: Rational(1, 2).multiply(2) is 2/2.
     */
    fun multiply(factor: Int): Rational = Rational(numerator * factor, denominator)

    /**
     * Not reduced: Rational(1, 2).divide(2) is 1/4.
     */
    fun divide(divisor: Int): Rational = Rational(numerator, denominator * divisor)

    /** Rounded toward zero. */
    fun toInt(): Int = numerator / denominator

    fun toFloat(): Float = numerator.toFloat() / denominator

    fun toDouble(): Double = numerator.toDouble() / denominator

    override fun toString(): String = "$numerator/$denominator"
}
