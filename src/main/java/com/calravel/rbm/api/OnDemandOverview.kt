package com.calravel.rbm.api

import com.calravel.rbm.data.Program

/** What a station offers on demand: its programs, with their segments. */
class OnDemandOverview(private val programs: List<Program>) {
    /**
     * Returns the list the overview was built with.
     */
    fun programs(): List<Program> = programs
}
