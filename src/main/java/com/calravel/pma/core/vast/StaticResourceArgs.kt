/*
 * Carries a companion's static resource, click-through, tracking value and optional alt text.
 */
package com.calravel.pma.core.vast

data class StaticResourceArgs(
    val staticResource: String,
    val companionClickThrough: String,
    val altText: String = "",
    val trackingCreativeView: String
)
