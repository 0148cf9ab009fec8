/*
 * Holds a program's name, duration and restriction flag, unrestricted by default.
 */
package com.calravel.service

internal data class ProgramSchedule(val name: String?, val duration: Int, val restricted: Boolean = false)
