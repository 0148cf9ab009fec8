/*
 * Station-and-time key; the private time still counts in equals and hashCode.
 */
package com.calravel.service

import java.util.Date

internal data class ProgramKey(val stationId: Int, private val time: Date?)
