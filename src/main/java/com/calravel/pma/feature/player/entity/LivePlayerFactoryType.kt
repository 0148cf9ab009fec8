package com.calravel.pma.feature.player.entity

/**
 * Which player implementation plays live streams (chosen on the experimental screen).
 */
enum class LivePlayerFactoryType {
    /**
     * LivePlayerFactoryTypeStorage maps each value to one engine factory.
     */
    EXO,
    SBT,
    SBT_TWEAKED
}
