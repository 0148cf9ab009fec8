package com.calravel.news

/**
 * A parent (series, topic, program...) an NPR-style feed item names with nprml:parent.
 */
data class Parent(val type: String?, val id: Long, val title: String)
